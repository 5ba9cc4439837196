/*
 * Runs the account login screen, which supports three ways of signing in. Typed credentials go to
 * CCTVLoginTask; when its response carries a non-zero error type, it hands the same credentials to
 * GarlavoLoginTask through the shared mLoginParams list. The QQ, Kaixin and Renren buttons open a
 * LoginDialog. That dialog's returned code is put in mLoginParams and posted to mHandler, which
 * starts GarlavoLoginTask on the main thread. A WeChat code given through the arguments drives
 * WeiXinLoginTask's chain of HTTP calls. Every successful path stores the account, broadcasts an
 * account-state change, and finishes the activity with RESULT_SUCCESS. All tasks share one lazily
 * built progress dialog.
 */
package com.garlavo.android.cntv.fragment.component;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.component.BrowserActivity;
import com.garlavo.android.cntv.bean.account.Account;
import com.garlavo.android.cntv.bean.account.ResponseResult;
import com.garlavo.android.cntv.component.LoginDialog;
import com.garlavo.android.cntv.util.AccountHelper;
import com.garlavo.android.cntv.util.CheckUtil;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.fragment.BaseFragment;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录页面
 *
 */
public class LoginFragment extends CNTVBaseTrackingFragment implements View.OnClickListener {

    /**
     * tag
     */
    private static final String TAG = "LoginFragment";

    /**
     * user name extra
     */
    private static final String EXTRA_USER_NAME = "LoginFragment.extra.username";

    /**
     * password extra
     */
    private static final String EXTRA_PASSWORD = "LoginFragment.extra.password";

    /**
     * extra weixin
     */
    private static final String EXTRA_WEIXIN_CODE = "LoginFragment.extra.weixin.code";

    /**
     * Client id passed to LoginDialog listeners for QQ, Kaixin and Renren logins; it is sent to
     * the server as the "clientId" parameter.
     */
    private static final String QQ_CLIENT_ID = "YOUR_QQ_CLIENT_ID";

    /**
     * Result code set on the hosting activity just before it finishes after a successful login.
     */
    private static final int RESULT_SUCCESS = 0x0065;

    private CCTVLoginTask mCCTVLoginTask;

    private IWXAPI mWXAPI;

    /**
     * Request parameters shared by the third-party dialog callback and requestGarlavoLogin; each
     * of them clears the list before refilling it, and GarlavoLoginTask reads it in the
     * background.
     */
    private List<NameValuePair> mLoginParams = new ArrayList<NameValuePair>();

    private LoginDialog mOtherPlantFormLoginDialog;

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private String mUserName;
    private String mPassWord;

    /**
     * Created in onViewCreated; receives the redirect key from the dialog callback and starts
     * GarlavoLoginTask with it.
     */
    private Handler mHandler;

    /**
     * implemented by the hosting activity to switch between login and register
     */
    public interface LoginActivitySupport {

        void showRegister();

        void showLogin();

    }

    private GarlavoLoginTask mGarlavoLoginTask;
    private ProgressDialog mProgressDialog;

    private WeiXinLoginTask mWeiXinLoginTask;

    public LoginFragment() {
    }

    /**
     * Builds a fragment that starts WeiXinLoginTask with the given WeChat authorization code as
     * soon as its view is created.
     */
    public static LoginFragment newInstance(String weiXinCode) {
        LoginFragment LoginFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_WEIXIN_CODE, weiXinCode);
        LoginFragment.setArguments(args);
        return LoginFragment;
    }

    /**
     * Builds a fragment that fills in both fields and submits them immediately; this happens only
     * when both values are non-empty.
     */
    public static LoginFragment newInstance(String userName, String password) {
        LoginFragment LoginFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_USER_NAME, userName);
        args.putString(EXTRA_PASSWORD, password);
        LoginFragment.setArguments(args);
        return LoginFragment;
    }

    @Override
    protected String getPageName() {
        return "LoginPage";
    }

    @Override
    protected int getLayout() {
        return R.layout.page_login;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before the arguments below are applied, because the credential
        // branch writes into the EditText fields.
        initComponent(view);

        // Runs on the main thread; msg.obj is the redirect key from requestOtherPlatformLogin and
        // becomes the URL key of a new GarlavoLoginTask. Messages without an object are ignored.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (msg.obj != null) {
                    mGarlavoLoginTask = new GarlavoLoginTask(msg.obj.toString());
                    mGarlavoLoginTask.execute();
                }
            }
        };
        if (getArguments() != null) {
            String weiXinCode = getArguments().getString(EXTRA_WEIXIN_CODE);
            if (!TextUtils.isEmpty(weiXinCode)) {
                // Stops any earlier WeChat task before replacing it, so only one runs at a time.
                if (mWeiXinLoginTask != null) {
                    mWeiXinLoginTask.destroy();
                }
                mWeiXinLoginTask = new WeiXinLoginTask(weiXinCode);
                mWeiXinLoginTask.execute();
            }
            String userName = getArguments().getString(EXTRA_USER_NAME);
            String password = getArguments().getString(EXTRA_PASSWORD);
            // Both values are required; for example, a username with an empty password skips
            // auto-login and leaves the form for the user.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                mUserNameEditText.setText(userName);
                mPasswordEditText.setText(password);
                requestLogin();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                requestBack();
                break;
            case R.id.page_login_weixin:
                loginWeiXin();
                break;
            case R.id.page_login_qq:
                // The three third-party buttons share one flow and differ only in the URL from
                // AccountHelper and the page name passed to the dialog.
                String qqLoginUrl = AccountHelper.getQQLoginUrl();
                requestOtherPlatformLogin(qqLoginUrl, "login_callback", QQ_CLIENT_ID, "OtherLoginPage: QQ");
                break;
            case R.id.page_login_kaixin:
                String kaixinLoginUrl = AccountHelper.getKaixinLoginUrl();
                requestOtherPlatformLogin(kaixinLoginUrl, "login_callback", QQ_CLIENT_ID,
                        "OtherLoginPage: KaiXin");
                break;
            case R.id.page_login_renren:
                String renrenLoginUrl = AccountHelper.getRenrenLoginUrl();
                requestOtherPlatformLogin(renrenLoginUrl, "login_callback", QQ_CLIENT_ID,
                        "OtherLoginPage: RenRen");
                break;
            case R.id.page_login:
                requestLogin();
                break;
            case R.id.page_register:
                requestRegister();
                break;
            case R.id.page_protocol:
                // Opens the terms page whose URL comes from the "tos" config value; the title
                // argument is empty.
                BrowserActivity.newInstance(getActivity(), "", ConfigManager.getValue("tos"));
                break;
            default:
                break;
        }
    }

    private void loginWeiXin() {

        // The WeChat API handle is created on first use and reused on later clicks.
        if (null == mWXAPI) {
            mWXAPI = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WEIXIN_APP_ID", false);
        }

        // Without the WeChat app there is nothing to send the request to, so the user is told and
        // nothing else happens.
        if (!mWXAPI.isWXAppInstalled()) {
            Toast.makeText(getActivity(), R.string.ACCOUNT_MSG_WEIXN_NOT_INSTALLED, Toast.LENGTH_LONG).show();
            return;
        }

        mWXAPI.registerApp("YOUR_WEIXIN_APP_ID");
        final SendAuth.Req req = new SendAuth.Req();
        // Asks WeChat for user-info scope; the state string is returned with the authorization so
        // the reply can be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = "cntv_weixin";
        mWXAPI.sendReq(req);
        // The activity closes right after the request is sent; this page does not wait for
        // WeChat's answer.
        getActivity().finish();
    }

    private void requestBack() {

        // Delegates to the activity's own back handling instead of popping this fragment directly.
        getActivity().onBackPressed();

    }

    private void requestRegister() {
        ((LoginActivitySupport) getActivity()).showRegister();
    }

    /**
     * 请求登录
     * <p/>
     */
    private void requestLogin() {
        // The username is trimmed; a blank value puts an error on the field, moves focus to it,
        // and stops the login.
        mUserName = mUserNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mUserName)) {
            mUserNameEditText.setError(mUserNameEditText.getContext().getString(R.string.LOGIN_REQUIRE_USERNAME));
            mUserNameEditText.requestFocus();
            return;
        }

        // The username is saved before the password is checked, so it is pre-filled next time even
        // if this attempt stops at the password.
        SettingsUtil.setUserName(getContext(), mUserName);

        // CheckUtil.checkPassword yields an empty or null value when the field fails its checks;
        // TextUtils.isEmpty covers both and stops the login.
        mPassWord = CheckUtil.checkPassword(mPasswordEditText);
        if (TextUtils.isEmpty(mPassWord)) {
            return;
        }
        // The username is URL-encoded once here; requestGarlavoLogin encodes the raw mUserName
        // again on its own.
        mCCTVLoginTask = new CCTVLoginTask(URLEncoder.encode(mUserName), mPassWord);
        mCCTVLoginTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mOtherPlantFormLoginDialog != null) {
            // Halts the third-party login dialog's work while the page is not visible.
            mOtherPlantFormLoginDialog.stop();
        }
    }

    @Override
    public void onDestroyView() {
        // Everything that can still call back into the views is released before
        // super.onDestroyView: the shared parameter list, the third-party dialog, all three tasks,
        // and the progress dialog.
        if (mLoginParams != null) {
            mLoginParams.clear();
            mLoginParams = null;
        }
        if (mOtherPlantFormLoginDialog != null) {
            mOtherPlantFormLoginDialog.destroy();
        }
        if (mCCTVLoginTask != null) {
            mCCTVLoginTask.destroy();
            mCCTVLoginTask = null;
        }
        if (mGarlavoLoginTask != null) {
            mGarlavoLoginTask.destroy();
            mGarlavoLoginTask = null;
        }
        if (mWeiXinLoginTask != null) {
            mWeiXinLoginTask.destroy();
            mWeiXinLoginTask = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * init component
     *
     */
    private void initComponent(View view) {

        bindViewClickListener(view, R.id.back, this);

        bindViewClickListener(view, R.id.page_login_weixin, this);
        bindViewClickListener(view, R.id.page_login_qq, this);
        bindViewClickListener(view, R.id.page_login_renren, this);
        bindViewClickListener(view, R.id.page_login_kaixin, this);
        bindViewClickListener(view, R.id.page_login, this);
        bindViewClickListener(view, R.id.page_register, this);
        bindViewClickListener(view, R.id.page_protocol, this);

        // Pre-fills the last saved username; when one exists, focus goes to the password field so
        // the user only types the password.
        String userName = SettingsUtil.getUserName(getContext());

        mUserNameEditText = (EditText) view.findViewById(R.id.page_login_account_name);
        mUserNameEditText.setText(userName);

        mPasswordEditText = (EditText) view.findViewById(R.id.page_login_account_secret);
        if (!TextUtils.isEmpty(userName)) {
            mPasswordEditText.requestFocus();
        }
        // Any editor action on the password field, such as the keyboard's done key, submits the
        // form; returning false lets the default IME handling continue.
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                requestLogin();
                return false;
            }
        });
    }

    /**
     * Buttons missing from the layout are skipped, so a layout may omit any of the login options.
     */
    private void bindViewClickListener(View rootView, int id, View.OnClickListener l) {
        View view = rootView.findViewById(id);
        if (view != null) {
            view.setOnClickListener(l);
        }
    }

    private void requestOtherPlatformLogin(String loginUrl, final String redirectUrlKey, final String clientId,
                                           final String qosPageName) {
        // Clears parameters left over from an earlier attempt before a new dialog can add "code"
        // and "clientId".
        mLoginParams.clear();

        mOtherPlantFormLoginDialog = new LoginDialog(getActivity(), loginUrl, qosPageName,
                new LoginDialog.LoginDialogListener() {

                    @Override
                    public void onComplete(Bundle values) {
                        // Fills mLoginParams with the returned code and client id, then posts the
                        // redirect key to mHandler. The Garlavo login is therefore started by the
                        // handler rather than directly from this callback.
                        mLoginParams.add(new BasicNameValuePair("code", values.getString("code")));
                        mLoginParams.add(new BasicNameValuePair("clientId", clientId));
                        Message ms = new Message();
                        ms.obj = redirectUrlKey;
                        mHandler.sendMessage(ms);
                    }

                    @Override
                    public void onSuccess() {
                        // A dialog that finishes the login on its own closes and ends the page
                        // without calling any task.
                        mOtherPlantFormLoginDialog.dismiss();
                        loginSuccess();
                    }

                    @Override
                    public void onError(LoginDialog.DialogError e) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onWeiboException(Exception e) {
                    }
                });
        mOtherPlantFormLoginDialog.show();

    }

    /**
     * Hides the shared progress dialog but keeps it for reuse; onDestroyView releases it.
     */
    private void onEndProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Fallback path taken from CCTVLoginTask's background thread: it drops the CCTV task and
     * reuses the raw mUserName and mPassWord fields, not the task's copies.
     */
    private void requestGarlavoLogin() {
        mLoginParams.clear();
        if (mCCTVLoginTask != null) {
            mCCTVLoginTask.destroy();
            mCCTVLoginTask = null;
        }

        mLoginParams.add(new BasicNameValuePair("username", URLEncoder.encode(mUserName)));
        mLoginParams.add(new BasicNameValuePair("password", mPassWord));
        // The "loginUrl" string is the key handed to AccountHelper.login; the third-party path
        // passes "login_callback" instead.
        mGarlavoLoginTask = new GarlavoLoginTask("loginUrl");
        mGarlavoLoginTask.execute();
    }

    /**
     * Logs in with whatever mLoginParams holds, so it serves both the credential fallback and the
     * third-party dialog. It does not show the progress dialog itself.
     */
    private class GarlavoLoginTask extends BaseFragment.BaseTask<Account> {

        private String mLoginUrl;

        private String mErrorMessage;

        public GarlavoLoginTask(String loginUrl) {
            mLoginUrl = loginUrl;
        }

        @Override
        protected boolean validate(Account result) { // no account: onError shows the message
            return result != null;
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            return true;
        }

        @Override
        protected Account doInBackground() throws NotFoundException, ConnectionException, ParserException {

            // The response is checked in order: an error with a non-empty code fails the task;
            // then a user object is required; then the session id is used to fetch the full
            // account with its subscription state.
            ResponseResult loginResponse = AccountHelper.login(mLoginParams, mLoginUrl);

            if (loginResponse.getError() != null) {
                String errorCode = loginResponse.getError().getCode();
                if (!TextUtils.isEmpty(errorCode)) {
                    String errMsg = loginResponse.getError().getMessage();
                    // Message choice: a mapped error code wins over the server text, the server
                    // text wins over the generic message. For example, a code absent from
                    // ERROR_CODE_MAP with an empty message yields ACCOUNT_LOGINING_FAILED_MSG.
                    mErrorMessage = TextUtils.isEmpty(errMsg) ? getString(R.string.ACCOUNT_LOGINING_FAILED_MSG)
                            : errMsg;
                    if (ERROR_CODE_MAP.containsKey(errorCode)) {
                        mErrorMessage = getString(ERROR_CODE_MAP.get(errorCode));
                    }

                    return null;
                }
            }

            if (loginResponse.getUser() != null) {
                // The session id serves as the passport for checkLoginAndSubscription, whose
                // Account becomes the task result.
                String passport = loginResponse.getSession().getId();
                Account accountInfo = AccountHelper.checkLoginAndSubscription(passport);
                return accountInfo;
            } else {
                mErrorMessage = getString(R.string.ACCOUNT_LOGINING_FAILED_MSG);
            }

            return null;
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh) {
            onEndProgress();
            // Any stored account is cleared on failure; a connection error gets the offline text,
            // and any other error shows the message collected in doInBackground.
            AccountHelper.setAccount(getActivity(), null);
            if (error == TaskError.CONNECTION_ERROR) {
                showNetworkError(getString(R.string.ACCOUNT_MSG_LOGIN_FAILED));
            } else {
                showError(getString(R.string.ACCOUNT_MSG_LOGIN_FAILED), mErrorMessage);
            }
        }

        @Override
        protected void onPostExecute(Account result, boolean isRefresh) {
            onEndProgress();

            // An account whose code is empty counts as a success; a non-empty code means the
            // server refused, and its message is shown instead.
            if (result == null || TextUtils.isEmpty(result.getCode())) {
                AccountHelper.setAccount(getActivity(), result);
                // Tells other components that the stored account changed, before this page closes.
                getActivity().sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED)));
                loginSuccess();
            } else {
                showError(getString(R.string.ACCOUNT_MSG_LOGIN_FAILED), result.getMessage());
            }
        }
    }

    private void showNetworkError(String title) {
        showError(title, getString(R.string.APP_OFF_LINE_ERROR));
    }

    /**
     * Reply of the first WeChat step; WeiXinLoginTask requires errorCode "0" and then requests
     * url.
     */
    private static class WeiXinOauthResponse implements CommonParser.IJSONObject {

        private String errorCode;

        private String errorMsg;

        private String url;

    }

    /**
     * Reply of the second WeChat step; only errorCode is checked, and toString formats all fields
     * on one line.
     */
    private static class WeiXinLoginResponse implements CommonParser.IJSONObject {

        private String errorCode;

        private String errorMsg;

        private String unionid;

        private String openid;

        private String user_seq_id;

        private String timestamp;

        @Override
        public String toString() {
            return "errorCode:" + errorCode + ", errorMsg:" + errorMsg + ", unionid:" + unionid + ", openid" + openid
                    + ", user_seq_id:" + user_seq_id + ", timestamp:" + timestamp;
        }

    }

    /**
     * The dialog has a single OK button that only dismisses it.
     */
    private void showError(String title, String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        alertBuilder.setNegativeButton(R.string.ALERT_DIALOG_BUTTON_OK, null);
        alertBuilder.show();
    }

    /**
     * Shows a short success toast, then ends the activity with RESULT_SUCCESS so the caller can
     * tell that the login went through.
     */
    private void loginSuccess() {
        Toast.makeText(getActivity(), R.string.ACCOUNT_MSG_LOGIN_SUCCESS, Toast.LENGTH_SHORT).show();

        getActivity().setResult(RESULT_SUCCESS);
        getActivity().finish();
    }

    /**
     * Maps server error codes to string resource ids; all three tasks use it to replace the server
     * message with a local one.
     */
    private static final HashMap<String, Integer> ERROR_CODE_MAP = AccountHelper.newAccountErrorCode();

    /**
     * Primary username and password login. A non-zero error type hands off to requestGarlavoLogin;
     * other failures are reported here.
     */
    private class CCTVLoginTask extends Task<Account> {

        private String mUserName;

        private String mPassword;
        private String mErrMsg;

        public CCTVLoginTask(String userName, String password) {
            // Uses the fragment's task context, unlike the BaseTask-based tasks, which use their
            // default constructor.
            super(getTaskContext());

            mUserName = userName;
            mPassword = password;

        }

        @Override
        protected boolean validate(Account result) { // no account: onError shows the message
            return result != null;
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            // Clears the stored account before the request, so a failed attempt leaves no stale
            // login behind.
            AccountHelper.setAccount(getActivity(), null);
            getProgressDialog(getActivity().getString(R.string.ACCOUNT_LOGINING_LOGIN)).show();
            return true;

        }

        @Override
        protected Account doInBackground() throws NotFoundException, ConnectionException, ParserException {

            ResponseResult loginResponse = AccountHelper.login(mUserName, mPassword);

            // A non-zero error type is not shown to the user: the message is kept and the Garlavo
            // login is started with the same credentials, while this task returns null.
            if (!isErrorTypeOK(loginResponse)) {
                mErrMsg = loginResponse.getErrMsg();
                requestGarlavoLogin();
                return null;
            }

            // Same error-code, user and session steps as GarlavoLoginTask, writing into mErrMsg.
            if (loginResponse.getError() != null) {
                String errorCode = loginResponse.getError().getCode();
                if (!TextUtils.isEmpty(errorCode)) {
                    String errMsg = loginResponse.getError().getMessage();
                    mErrMsg = TextUtils.isEmpty(errMsg) ? getString(R.string.ACCOUNT_LOGINING_FAILED_MSG) : errMsg;
                    if (ERROR_CODE_MAP.containsKey(errorCode)) {
                        mErrMsg = getString(ERROR_CODE_MAP.get(errorCode));
                    }
                    return null;
                }
            }

            if (loginResponse.getUser() != null) {
                String passport = loginResponse.getSession().getId();
                Account accountInfo = AccountHelper.checkLoginAndSubscription(passport);
                return accountInfo;
            } else {
                mErrMsg = getString(R.string.ACCOUNT_LOGINING_FAILED_MSG);
            }

            return null;
        }

        /**
         * True for a missing type or "0"; for example, "1" returns false and triggers the fallback
         * login.
         */
        boolean isErrorTypeOK(ResponseResult response) {
            String type = response.getErrType();
            return type == null || (type != null && "0".equalsIgnoreCase(type));
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh) {
            onEndProgress();

            AccountHelper.setAccount(getActivity(), null);
            if (error == TaskError.CONNECTION_ERROR) {
                showNetworkError(getString(R.string.ACCOUNT_MSG_LOGIN_FAILED));
            } else {
                showError(getString(R.string.ACCOUNT_MSG_LOGIN_FAILED), mErrMsg);
            }
        }

        @Override
        protected void onPostExecute(Account result, boolean isRefresh) {

            onEndProgress();

            // Same success rule as the other tasks: the account is stored, the change is broadcast
            // and the page closes unless the result carries a code.
            if (result == null || TextUtils.isEmpty(result.getCode())) {
                AccountHelper.setAccount(getActivity(), result);
                getActivity().sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED)));
                loginSuccess();
            } else {
                showError(getString(R.string.ACCOUNT_MSG_LOGIN_FAILED), result.getMessage());
            }
        }

    }

    /**
     * Creates one non-cancelable dialog on first use and only replaces its message on later calls,
     * so all tasks share the same instance.
     */
    private ProgressDialog getProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(msg);
        return mProgressDialog;
    }

    /**
     * Turns a WeChat authorization code into an account through a fixed chain of requests; any
     * failed step ends the chain with a short step name in mErrMsg.
     */
    private class WeiXinLoginTask extends BaseFragment.BaseTask<Account> {

        private String mWeiXinCode;

        private String mErrMsg;

        public WeiXinLoginTask(String weiXinCode) {
            super();
            mWeiXinCode = weiXinCode;
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            AccountHelper.setAccount(getActivity(), null);
            getProgressDialog(getString(R.string.ACCOUNT_LOGINING_LOGIN)).show();
            return true;
        }

        @Override
        protected Account doInBackground() throws NotFoundException, ConnectionException, ParserException {

            // Step 1: the OAuth URL built from the code must answer with errorCode "0", and its
            // url field is requested next.
            HttpDataTask weiXinOauthTask = getHttpDataTask(AccountHelper.getWeiXinOauthUrl(mWeiXinCode));

            WeiXinOauthResponse weiXinOauthResponse = CommonParser.parse(weiXinOauthTask, new WeiXinOauthResponse());
            if (!"0".equals(weiXinOauthResponse.errorCode)) {

                mErrMsg = "getWeiXinOauth";

                return null;

            }

            HttpDataTask weiXinLoginTask = getHttpDataTask(weiXinOauthResponse.url);

            // Step 2: the login reply must also have errorCode "0"; its other fields are not read
            // here.
            WeiXinLoginResponse weiXinLoginResponse = CommonParser.parse(weiXinLoginTask, new WeiXinLoginResponse());

            if (!"0".equals(weiXinLoginResponse.errorCode)) {

                mErrMsg = "weiXinLogin";

                return null;

            }

            ResponseResult ticketResponse = new ResponseResult();
            // Step 3: fetch a ticket. The error type is read from the object passed in, while the
            // ticket is read from the returned one; the type must be "0", compared ignoring case.
            ResponseResult getTicketResponse = AccountHelper.getCNTVTicket(ticketResponse);

            if (!"0".equalsIgnoreCase(ticketResponse.getErrType())) {
                mErrMsg = "getCNTVTicket";
                return null;
            }

            // Step 4: log in with the ticket, then apply the same error-type, error-code, user and
            // session checks as the credential login.
            ResponseResult loginResponse = AccountHelper.login(getTicketResponse.getTicket());

            // Unlike CCTVLoginTask, a non-zero error type here has no fallback and fails the task
            // with the server message.
            if (!isErrorTypeOK(loginResponse)) {
                mErrMsg = loginResponse.getErrMsg();
                return null;
            }

            if (loginResponse.getError() != null) {
                String errorCode = loginResponse.getError().getCode();
                if (!TextUtils.isEmpty(errorCode)) {
                    String errMsg = loginResponse.getError().getMessage();
                    mErrMsg = TextUtils.isEmpty(errMsg) ? getString(R.string.ACCOUNT_LOGINING_FAILED_MSG) : errMsg;
                    if (ERROR_CODE_MAP.containsKey(errorCode)) {
                        mErrMsg = getString(ERROR_CODE_MAP.get(errorCode));
                    }
                    return null;
                }
            }

            if (loginResponse.getUser() != null) {

                String passport = loginResponse.getSession().getId();

                Account accountInfo = AccountHelper.checkLoginAndSubscription(passport);

                return accountInfo;

            } else {

                mErrMsg = getString(R.string.ACCOUNT_LOGINING_FAILED_MSG);

            }

            return null;

        }

        /**
         * Same rule as CCTVLoginTask.isErrorTypeOK: a null type or "0" passes.
         */
        boolean isErrorTypeOK(ResponseResult loginResponse) {
            String type = loginResponse.getErrType();
            return (type == null || (type != null && "0".equalsIgnoreCase(type)));
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh) {
            // Hides the shared progress dialog; onEndTask performs the same step as the fragment's
            // onEndProgress.
            onEndTask();

            AccountHelper.setAccount(getActivity(), null);
            if (error == TaskError.CONNECTION_ERROR) {
                showNetworkError(getString(R.string.ACCOUNT_MSG_LOGIN_FAILED));
            } else {
                showError(getString(R.string.ACCOUNT_MSG_LOGIN_FAILED), mErrMsg);
            }
        }

        @Override
        protected void onPostExecute(Account result, boolean isRefresh) {
            onEndTask();

            // An empty account code counts as a success, and a non-empty one shows the account's
            // message, as in the other tasks.
            if (result == null || TextUtils.isEmpty(result.getCode())) {
                AccountHelper.setAccount(getActivity(), result);

                getActivity().sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED)));
                loginSuccess();

            } else {

                showError(getString(R.string.ACCOUNT_MSG_LOGIN_FAILED), result.getMessage());

            }

        }

        private void onEndTask() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }

        /**
         * Builds a request for the WeChat steps with a fixed client User-Agent and a Referer taken
         * from the "locServer" config value.
         */
        private HttpDataTask getHttpDataTask(String uri) {
            HttpDataTask httpTask = HttpDataTask.obtain();
            Header[] headers = new Header[]{
                    new BasicHeader("User-Agent",
                            "CNTV_APP_CLIENT-VIPSports-Android"),
                    new BasicHeader("Referer", ConfigManager.getValue("locServer"))
            };
            httpTask.requestHeaders = headers;
            httpTask.uri = uri;
            Log.d(TAG, "WeiXinLoginTask.getHttpDataTask:" + uri);
            // The response is always fetched from the network and never served from cache, since
            // each authorization code is used once per request chain.
            httpTask.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
            httpTask.requestMode = HttpDataTask.RequestMode.AUTO;
            return httpTask;
        }

    }

}
