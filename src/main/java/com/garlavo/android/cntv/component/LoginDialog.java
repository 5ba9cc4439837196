/*
 * Shows a full-window dialog whose WebView loads the given URL with JavaScript on, and waits for
 * the page to report a sign-in through the bridge object's loginSuccess. That call starts a
 * CCTVLoginTask on the main thread. The task clears the stored account and exchanges the ticket
 * through AccountHelper.login, then checks login and subscription with the returned session id. It
 * then either stores the account, broadcasts an account-state change and tells the listener, or
 * shows an error alert. The WebViewClient shows and hides a loading dialog around page loads and
 * passes load errors to the listener before dismissing. stop and destroy set mDialogStop so later
 * page events leave that loading dialog alone; destroy also clears form data, history and every
 * cookie.
 */
package com.garlavo.android.cntv.component;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.account.Account;
import com.garlavo.android.cntv.bean.account.ResponseResult;
import com.garlavo.android.cntv.util.AccountHelper;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.event.NLTrackingPageParams;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;

import java.util.HashMap;

public class LoginDialog extends BaseDialog {

    public static final String CODE = "code";

    public static final String CLIENT_ID = "clientId";

    /**
     * Maps server error code strings to string resource ids; doInBackground uses it to show a
     * localized text in place of the server's own message.
     */
    private static final HashMap<String, Integer> ERROR_CODE_MAP = AccountHelper.newAccountErrorCode();

    private Context mContext;

    private LoginDialogListener mListener;

    private String mUrl;

    private WebView mWebView;

    private ProgressDialog mLoadingDialog;

    private ProgressDialog mProgressDialog;

    /**
     * Set to true by stop() and destroy() and never reset in this class; once true, onPageStarted
     * and onPageFinished no longer show or dismiss mLoadingDialog.
     */
    private boolean mDialogStop;

    /**
     * The task most recently started from the JavaScript bridge; destroy only drops this
     * reference.
     */
    private CCTVLoginTask mLoginTask;

    /**
     * When non-null, onStart and onStop send START and STOP page tracking events under this name;
     * when null, nothing is tracked.
     */
    private String mQosPageName;

    public LoginDialog(Context context, String url, String qosPageName, LoginDialogListener listener) {
        super(context, R.style.account_login_dialog);
        mContext = context;
        mUrl = url;
        mQosPageName = qosPageName;
        mListener = listener;
    }

    @Override
    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is added, so it has to come before the
        // addContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Created once per onCreate; LoginWebViewClient shows it when a page starts and dismisses
        // it when the page finishes.
        mLoadingDialog = new ProgressDialog(getContext());
        mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoadingDialog.setMessage(getContext().getString(R.string.loading_msg));

        final View content = getLayoutInflater().inflate(R.layout.page_other_login, null);

        // The back button tells the listener the login was cancelled before the dialog closes.
        content.findViewById(R.id.page_other_login_title_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancel();
                dismiss();
            }
        });
        // The layout holds both a WebView and a login container; this dialog uses only the
        // WebView.
        content.findViewById(R.id.page_other_login_webview).setVisibility(View.VISIBLE);
        content.findViewById(R.id.login_cctv_container).setVisibility(View.GONE);

        mWebView = (WebView) content.findViewById(R.id.page_other_login_webview);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Page JavaScript reaches WebAppInterface through the global object nlcntv, for example
        // nlcntv.loginSuccess(ticket).
        mWebView.addJavascriptInterface(new WebAppInterface(), "nlcntv");

        mWebView.setWebViewClient(new LoginWebViewClient());
        mWebView.loadUrl(mUrl);

        addContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // On non-phone devices the window is stretched to fill the screen; on phones the size from
        // the dialog style stays.
        if (!DeviceUtil.isPhone(getContext())) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mQosPageName != null) {
            NLTracking.getInstance().track(NLTrackingPageParams.newInstance("START", mQosPageName));
        }
    }

    @Override
    protected void onStop() {
        // The STOP event is tracked before super.onStop, the reverse of the order used in onStart.
        if (mQosPageName != null) {
            NLTracking.getInstance().track(NLTrackingPageParams.newInstance("STOP", mQosPageName));
        }

        super.onStop();
    }

    /**
     * Halts the current page load and blocks further loading-dialog handling, but does not dismiss
     * this dialog.
     */
    public void stop() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }

        mDialogStop = true;
    }

    public void destroy() {
        if (mWebView != null) {
            mWebView.clearFormData();
            mWebView.clearHistory();
            mWebView = null;

            // createInstance must run before CookieSyncManager.getInstance() can be used for sync;
            // removing every cookie means the next login page opens without earlier session
            // cookies. This runs only while mWebView is non-null, so a second destroy() skips it.
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }

        if (mLoginTask != null) {
            mLoginTask = null;
        }

        mDialogStop = true;
    }

    /**
     * Lazily builds one non-cancelable dialog that is reused by every login task; later calls only
     * change its message.
     */
    private ProgressDialog getProgressDialog(String title) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(title);

        return mProgressDialog;
    }

    /**
     * The title varies by caller, but the message is always the fixed offline text.
     */
    private void showNetworkError(String title) {
        this.showError(title, mContext.getString(R.string.APP_OFF_LINE_ERROR));
    }

    /**
     * Builds and shows an alert whose single OK button only closes it.
     */
    private void showError(String title, String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setNegativeButton(R.string.ALERT_DIALOG_BUTTON_OK, null);
        alertBuilder.show();
    }

    /**
     * Shows a fixed success toast and then calls the listener's onSuccess; this dialog is not
     * dismissed here.
     */
    private void showSuccess(Account account, int title) {
        Toast.makeText(mContext, R.string.ACCOUNT_MSG_LOGIN_SUCCESS, Toast.LENGTH_SHORT).show();

        mListener.onSuccess();
    }

    public final class WebAppInterface {

        @JavascriptInterface
        public void loginFailed() {
        }

        @JavascriptInterface
        public void loginSuccess(final String ticket) {
            // The bridge calls in on its own thread, so the task starts on the main thread, where
            // its progress dialog is shown. Each success call replaces mLoginTask with a new task.
            // The ticket is passed to AccountHelper.login unchanged.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mLoginTask = new CCTVLoginTask(ticket);
                    mLoginTask.execute();
                }
            });
        }

    }

    /**
     * Runs one login attempt for the ticket given by the page, using this dialog's task context,
     * progress dialog and listener.
     */
    private class CCTVLoginTask extends Task<Account> {

        /**
         * Set by doInBackground when the server reports a failure; onError shows it as the alert
         * message.
         */
        private String mErrMsg;

        private String mTicket;

        public CCTVLoginTask(String ticket) {
            super(LoginDialog.this.getTaskContext());
            mTicket = ticket;
        }

        @Override
        protected boolean onPreExecute(boolean refreshing) {
            // Clears any stored account before the attempt, so a failed login does not leave an
            // earlier account in place.
            AccountHelper.setAccount(mContext, null);

            getProgressDialog(mContext.getString(R.string.ACCOUNT_LOGINING_LOGIN)).show();

            return true;
        }

        @Override
        protected Account doInBackground() throws NotFoundException, ConnectionException, ParserException {
            Account account = null;

            // Branches are checked in order. If the error type is not OK, the server's errMsg is
            // kept. If there is an error code, its mapped localized string is used, else the
            // server message, else a generic text. If a user is present, the session id is checked
            // for login and subscription. Otherwise a generic failure is set. For example, errType
            // "0" with an error code found in ERROR_CODE_MAP yields that map entry's string. An
            // account is returned only from the user branch.
            ResponseResult result = AccountHelper.login(mTicket);

            if (!isErrorTypeOK(result)) {
                mErrMsg = result.getErrMsg();
            } else if (result.getError() != null && !TextUtils.isEmpty(result.getError().getCode())) {
                String code = result.getError().getCode();
                String msg = !TextUtils.isEmpty(result.getError().getMessage()) ? result.getError().getMessage() : mContext
                        .getString(R.string.ACCOUNT_LOGINING_FAILED_MSG);

                mErrMsg = ERROR_CODE_MAP.containsKey(code) ? mContext.getString(ERROR_CODE_MAP.get(code)) : msg;
            } else if (result.getUser() != null) {
                String passport = result.getSession().getId();
                account = AccountHelper.checkLoginAndSubscription(passport);
            } else {
                mErrMsg = mContext.getString(R.string.ACCOUNT_LOGINING_FAILED_MSG);
            }

            return account;
        }

        /**
         * Treats a null error type or "0" as no error; for example "1" returns false and makes
         * doInBackground take the first branch.
         */
        boolean isErrorTypeOK(ResponseResult result) {
            final String errType = result.getErrType();

            return (errType == null || "0".equalsIgnoreCase(errType));
        }

        @Override
        protected void onError(TaskError error, boolean refreshing) {
            // Dismisses the progress dialog first, then clears the stored account again before
            // showing the alert.
            onEndTask();
            AccountHelper.setAccount(mContext, null);
            // Connection errors get the fixed offline message; any other error shows mErrMsg,
            // which stays null unless doInBackground set it.
            if (error == TaskError.CONNECTION_ERROR) {
                showNetworkError(mContext.getString(R.string.ACCOUNT_MSG_LOGIN_FAILED));
            } else {
                showError(mContext.getString(R.string.ACCOUNT_MSG_LOGIN_FAILED), mErrMsg);
            }
        }

        @Override
        protected void onPostExecute(Account account, boolean refreshing) {
            onEndTask();

            // An account carrying a non-empty code counts as a refusal from the login and
            // subscription check: its message is shown and nothing is stored. Otherwise the
            // account is stored, receivers are told the account state changed, and success is
            // reported.
            if (account != null && !TextUtils.isEmpty(account.getCode())) {
                showError(mContext.getString(R.string.ACCOUNT_MSG_LOGIN_FAILED), account.getMessage());
            } else {
                AccountHelper.setAccount(mContext, account);
                mContext.sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED)));
                showSuccess(account, R.string.ACCOUNT_MSG_LOGIN_SUCCESS);
            }

        }

        /**
         * Only dismisses the shared progress dialog, if one was created.
         */
        private void onEndTask() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    private class LoginWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mListener.onError(new DialogError(description, errorCode, failingUrl));
            LoginDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The loading dialog is shown only while this dialog is on screen. The try/catch
            // swallows failures from show(), such as a window that is no longer valid.
            if (mLoadingDialog != null && !mDialogStop && isShowing()) {
                try {
                    mLoadingDialog.show();
                } catch (Exception e) {
                    // nop
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Unlike onPageStarted, this does not check isShowing(), so a finish event after this
            // dialog closed still dismisses the loading dialog.
            if (mLoadingDialog != null && !mDialogStop) {
                try {
                    mLoadingDialog.dismiss();
                } catch (Exception e) {
                    // nop
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler stops the load of any page with a certificate error.
            handler.cancel();
        }
    }

    /**
     * Carries a WebView load error to the listener: the description becomes the Throwable message,
     * alongside the error code and failing URL.
     */
    public class DialogError extends Throwable {

        private static final long serialVersionUID = 1L;

        private int mErrorCode;

        private String mFailingUrl;

        public DialogError(String message, int errorCode, String failingUrl) {
            super(message);
            mErrorCode = errorCode;
            mFailingUrl = failingUrl;
        }

        int getErrorCode() {
            return mErrorCode;
        }

        String getFailingUrl() {
            return mFailingUrl;
        }
    }

    /**
     * This dialog calls onSuccess after a successful login, onError when a page fails to load, and
     * onCancel from the back button.
     */
    public interface LoginDialogListener {

        void onComplete(Bundle values);

        void onSuccess();

        void onError(DialogError e);

        void onWeiboException(Exception e);

        void onCancel();

    }
}
