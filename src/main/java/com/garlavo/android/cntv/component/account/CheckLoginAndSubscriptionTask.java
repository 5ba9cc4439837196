/*
 * Rechecks a passport in the background and stores the resulting account in CustomData. The
 * account is cleared before the check starts and again on cancel, so other code sees a logged-out
 * state during the check. Any exception from the check yields null, which is stored as no account.
 * The callback runs only after the account has been stored.
 */
package com.garlavo.android.cntv.component.account;

import android.os.AsyncTask;

import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.account.Account;
import com.garlavo.android.cntv.util.AccountHelper;

public class CheckLoginAndSubscriptionTask extends AsyncTask<Void, Void, Account> {
    
    public interface Callback {
        public void onPostExecute();
    }
    
    private Callback mCallback;
    /**
     * Captured when the task is built, so this instance is written even if the current CustomData
     * changes later.
     */
    private final CustomData customData = CustomData.getCurrentInstance();
    private String mPassport;
    
    public CheckLoginAndSubscriptionTask(String passport) {
        mPassport = passport;
    }
    
    public void setCallback(Callback callback) {
        mCallback = callback;
    }
    
    @Override
    protected void onPreExecute() {
        resetLoginAccount();
    }

    @Override
    protected Account doInBackground(Void... params) {
        Account account = null;
        try {
            account = AccountHelper.checkLoginAndSubscription(mPassport);
        } catch (Exception e) {
            // The exception is printed and the task falls through to a null account.
            e.printStackTrace();
        }
        return account;
    }
    
    @Override
    protected void onCancelled() {
        resetLoginAccount();
    }

    @Override
    protected void onPostExecute(Account account) {
        customData.setAccount(account);
        if (mCallback != null) {
            mCallback.onPostExecute();
        }
    }

    private void resetLoginAccount() {
        customData.setAccount(null);
    }
}
