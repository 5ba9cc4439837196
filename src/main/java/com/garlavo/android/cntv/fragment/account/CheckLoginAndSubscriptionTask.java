/*
 * Checks a passport's login and subscription state off the main thread and stores the resulting
 * account in the shared CustomData instance. The stored account is cleared before the check starts
 * and again on cancellation, so readers see null until a result arrives; onPostExecute then stores
 * the result and notifies the optional callback.
 */
package com.garlavo.android.cntv.fragment.account;

import android.os.AsyncTask;

import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.account.Account;
import com.garlavo.android.cntv.util.AccountHelper;

public class CheckLoginAndSubscriptionTask extends AsyncTask<Void,Void,Account> {
    private final CustomData customData = CustomData.getCurrentInstance();
    private Callback mCallback;
    private String mPassport;
    public CheckLoginAndSubscriptionTask(String passport){
        mPassport = passport;
    }

    public void setCallback( Callback callback){
        mCallback = callback;
    }
    @Override
    protected void onPreExecute(){
        resetLoginAccount();
    }
    @Override
    protected Account doInBackground(Void... params) {
        Account account = null;
        // Any exception from the helper is caught here, so a failed check ends as a null account
        // stored in CustomData instead of an error.
        try {
            account = AccountHelper.checkLoginAndSubscription(mPassport);
        }catch (Exception e){
            e.printStackTrace();
        }
        return account;
    }

    @Override
    protected void onCancelled() {
       resetLoginAccount();
    }
    @Override
    protected void onPostExecute(Account account){

        customData.setAccount(account);
        if(mCallback != null){
            mCallback.onPostExecute();
        }
    }

    private void resetLoginAccount(){
        customData.setAccount(null);
    }
    public static interface Callback{
        void onPostExecute();
    }
}
