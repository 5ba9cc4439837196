/*
 * Runs an Alipay payment off the main thread and reports the outcome through a callback on the
 * handler's thread. pay stores the product id and callback, URL-decodes the order string, runs
 * PayTask on a new thread, and posts the raw result to mHandler. mHandler parses the result and
 * decides success from the signature check plus the status code. The parser, decoder and verifier
 * must be set before pay is called. getPurchaseSuccessUrl reads the product id from the last pay
 * call.
 */
package com.garlavo.android.cntv.component.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.garlavo.android.cntv.component.account.CheckLoginAndSubscriptionTask;
import com.garlavo.android.cntv.component.purchase.sign.PurchaseSignVerifier;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.framework.application.config.ConfigManager;

@SuppressLint("HandlerLeak")
public class PurchaseProvider {
    
    private PurchaseSignVerifier mPurchaseSignVerifier;
    
    private static final int RQF_PAY = 1;
    private static final String POST_PURCHASE_SUCCESS = "0";
    
    private String mProductId;
    /**
     * One callback slot: a second pay call replaces it, and the handler reads it only when the
     * result message arrives.
     */
    private PayCallback aliPayCallback;
    private PurchaseResultParser mResultParser;
    private PurchaseRequestProcess mRequestProcess;
    
    public interface PayCallback {
        void onOrderSuccess(String msg);
        void onOrderFailed(String msg);
    }
    
    /**
     * Created without a looper, so it binds to the thread that builds the provider; that thread
     * needs a Looper, and callbacks run on it.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case RQF_PAY: {
                    // The parser is reused, so an item missing from this response keeps its value
                    // from an earlier parse.
                    mResultParser.parse((String)msg.obj);
                    int statusStatus = mResultParser.getResultStatus();
                    String result = mResultParser.getResult();
                    if(isOrderSuccess(statusStatus, result)) {
                        aliPayCallback.onOrderSuccess(mResultParser.getMemo());
                    }
                    else {
                        aliPayCallback.onOrderFailed(mResultParser.getMemo());
                    }
                    break;
                }
                default:
                    break;
            }
        };
        
        private boolean isOrderSuccess(int statusStatus, String result) {
            // Both conditions must hold. A valid signature with status 8000 counts as success,
            // while status 6001 fails even if the signature is valid, and status 9000 fails if
            // verification fails.
            return mPurchaseSignVerifier.verify(result) && (statusStatus == PurchaseResultParser.ALI_PAY_RESULT_STATUS_SUCCESS || statusStatus == PurchaseResultParser.ALI_PAY_RESULT_STATUS_PROCESSING);
        }
    };


    public void recurringPay(Activity activity, String alipayWalletUrl) {
        final String housFormat = "alipays://platformapi/startapp?appId=20000067&url=";

        // The wallet URL is appended as is, without encoding, after "url=".
        String alipayHousUrl = housFormat + alipayWalletUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse(alipayHousUrl);
        intent.setData(uri);
        activity.startActivity(intent);
    }
    

    public void pay(final Activity activity, final String orderInfo, String productId, PayCallback callback) {
        mProductId = productId;
        aliPayCallback = callback;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // The order info arrives URL-encoded; decode returns null only when UTF-8 is
                // unsupported.
                String decodedOrderInfo = mRequestProcess.decode(orderInfo);
                // PayTask.pay blocks until the payment flow finishes, which is why it runs on its
                // own thread.
                String result = alipay.pay(decodedOrderInfo, true);

                Message msg = new Message();
                msg.what = RQF_PAY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void setPayResultParser(PurchaseResultParser resultParser) {
        mResultParser = resultParser;
    }

    public void setPurchaseRequestProcesser(PurchaseRequestProcess purchaseRequestProcess) {
        mRequestProcess = purchaseRequestProcess;
    }


    public void setPurchaseSignVerifier(PurchaseSignVerifier purchaseSignVerifier) {
        mPurchaseSignVerifier = purchaseSignVerifier;
    }


    public boolean isPostPurchaseSuccess(String requestId) {
        // Only the exact string "0" counts; null gives false.
        return POST_PURCHASE_SUCCESS.equals(requestId);
    }

    public void loginThenFinish(final Activity activity) {
        String passport = SettingsUtil.getPassport(activity);
        // The task clears the stored account before checking, then finishes the activity once the
        // recheck has stored its result, even if that result is null.
        CheckLoginAndSubscriptionTask reCheckTask = new CheckLoginAndSubscriptionTask(passport);
        reCheckTask.setCallback(new CheckLoginAndSubscriptionTask.Callback() {
            @Override
            public void onPostExecute() {
                activity.finish();
            }
        });

        reCheckTask.execute();
    }
    
    public String getPurchaseServiceUrl() {
        return ConfigManager.getValue("payService");
    }
    
    public String getPurchaseSuccessUrl() {
        // Product id from the most recent pay call, or null if pay was never called.
        return ConfigManager.getValue("paySuccessUrl", null, new String[][]{{"productId", mProductId}});
    }

}
