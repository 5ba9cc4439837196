/*
 * A phone-number registration screen that collects a mobile number, a password entered twice, an
 * image captcha, an SMS code and a terms-of-service checkbox. When the activity is created it
 * loads the captcha image through IdentifyingCodeService and keeps that service's cookies. Asking
 * for an SMS code checks the number and captcha, then runs FetchMessageCodeTask, which sends those
 * cookies and starts a 180-second countdown that hides the "get message" control. Submitting runs
 * every field check in order, fills mRegisterList and runs RegisterTask, which posts to the
 * register URL. A "success" reply ends the activity with result code 100. Other replies are mapped
 * to messages through ERROR_CODE_MAP.
 */
package com.garlavo.android.cntv.fragment.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.component.BrowserActivity;
import com.garlavo.android.cntv.util.AccountHelper;
import com.garlavo.android.cntv.util.IdentifyingCodeService;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.event.NLTrackingEventParams;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class RegisterFragment extends CNTVBaseTrackingFragment implements	View.OnClickListener {

	/**
	 * Image captcha endpoint; fetchVerifyImage loads it both on start and whenever the captcha
	 * image is tapped.
	 */
	private static final String VERIFICATION_CODE_URL = "http://reg.broadcaster.example/simple/verificationCode.action";

	private EditText mPhoneNumberView;

	private EditText mPasswordView;

	private EditText mPasswordVerifyView;

	private EditText mVerifyCodeView;

	private EditText mVerifyMessageCodeView;

	private ImageView mVerifyImageView;

	private CheckBox mAgreeTermOfService;

	private String mPhoneNumber;

	private String mPassword;

	private String mVerifyCode;

	private View mGetMessageCode;

	private String mMessageCode;

	private TextView mMessageCodeCount;

	/**
	 * Cookies from the captcha service. FetchMessageCodeTask sends them with the SMS request, and
	 * the captcha typed by the user is checked against that same session.
	 */
	private List<Cookie> mCookies;

	/**
	 * Created in onActivityCreated and used to drive the one-second countdown on the main thread.
	 */
	private Handler mHandler;

	private RegisterTask mRegisterTask;

    private static final String REGISTER_REQUEST_URL = "https://reg.broadcaster.example/regist/mobileRegist.do";

	/**
	 * Form body for RegisterTask. fetchRegister rebuilds it on every valid submit, so repeated
	 * submits never add extra pairs.
	 */
	private List<NameValuePair> mRegisterList = new ArrayList<NameValuePair>();

    /**
     * Holds the countdown that is running. Count reposts this field rather than itself, so
     * clearing the field and removing its callbacks stops the loop.
     */
    private Runnable mCountRunnable;

    private final static String METHOD = "saveMobileRegisterM";

    private ProgressDialog mProgressDialog;

    private FetchMessageCodeTask mFetchMessageCodeTask;

    /**
     * Maps server reply codes to string resource ids. Both tasks use it to turn a reply into a
     * user-facing message.
     */
    private static final HashMap<String, Integer> ERROR_CODE_MAP = AccountHelper.newAccountErrorCode();

	@Override
	protected int getLayout() {
		return R.layout.page_register;
	}

    @Override
    protected String getPageName() {
        return "RegisterPage";
    }

    @Override
	protected void onFinishCreateView(View root, Bundle savedInstanceState) {
		super.onFinishCreateView(root, savedInstanceState);

		root.findViewById(R.id.back).setOnClickListener(this);

		mPhoneNumberView = (EditText) root.findViewById(R.id.page_register_cell_phone_number);
        mPhoneNumberView.requestFocus();

		mPasswordView = (EditText) root.findViewById(R.id.page_register_password);
		mPasswordVerifyView = (EditText) root.findViewById(R.id.page_register_password_verify);
		mVerifyCodeView = (EditText) root.findViewById(R.id.page_register_verification_code);
		mVerifyMessageCodeView = (EditText) root.findViewById(R.id.page_register_cell_phone_verification_code);
		mVerifyImageView = (ImageView) root.findViewById(R.id.page_register_verification_view);
		mVerifyImageView.setOnClickListener(this);

		mGetMessageCode = root.findViewById(R.id.page_register_get_message);
		mMessageCodeCount = (TextView) root.findViewById(R.id.page_register_get_message_count);

		mAgreeTermOfService = (CheckBox) root.findViewById(R.id.comp_register_check_agree);

		bindViewListener(root, R.id.page_register_password_verify, this);
		bindViewListener(root, R.id.page_protocol, this);
		bindViewListener(root, R.id.page_register_get_message, this);
		bindViewListener(root, R.id.page_register_term_of_service, this);
		bindViewListener(root, R.id.page_register_submit, this);
	}

	/**
	 * Null-safe click binding: if the id is not in the inflated layout, nothing happens.
	 */
	private void bindViewListener(View root, int id, View.OnClickListener listener){
		View  temp = root.findViewById(id);
		if(temp != null){
			temp.setOnClickListener(listener);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The handler and cookie list are set up here, before the first captcha fetch, because the
		// countdown and the SMS task both need them.
		super.onActivityCreated(savedInstanceState);

		mHandler = new Handler();

		mCookies = new ArrayList<Cookie>();

		fetchVerifyImage();
	}

	@Override
	public void onDestroyView() {
		// Stops the countdown so it does not post or update views after they are gone, and
		// dismisses any progress dialog.
		if (mHandler != null && mCountRunnable != null) {
			mHandler.removeCallbacks(mCountRunnable);
			mCountRunnable = null;
		}
		onEndProgress();
		super.onDestroyView();
	}

    /**
     * Starts an async captcha download and shows the bitmap when it completes. Start and failure
     * are ignored, so on failure the previous image stays.
     */
    private void fetchVerifyImage() {
        IdentifyingCodeService service = IdentifyingCodeService.getInstance();

        service.getIdentifyingCodeAsync(VERIFICATION_CODE_URL, new IdentifyingCodeService.Callback() {
            @Override
            public void onFetchingStarted() {
            }

            @Override
            public void onFetchingFailed() {
            }

            @Override
            public void onFetchingCompleted(Bitmap bitmap) {
                mVerifyImageView.setImageBitmap(bitmap);
            }
        });

        // Reads the service's cookie list right after starting the fetch, not inside the callback.
        mCookies = service.getCookies();
    }

	@Override
	public void onClick(View view) {
		// Only the ids listed here react to clicks; any other bound view does nothing.
		switch (view.getId()){
			case R.id.back:
				requestBack();
				break;
			case R.id.page_protocol:
				// Opens the "tos" config URL inside the app's own browser, whereas
				// fetchTermOfService hands the same URL to an external viewer.
				BrowserActivity.newInstance(getActivity(), "", ConfigManager.getValue("tos"));
				break;
			case R.id.page_register_verification_view:
				fetchVerifyImage();
				break;
			case R.id.page_register_get_message:
				fetchMessageCode();
				break;
			case R.id.page_register_term_of_service:
				fetchTermOfService(); 
				break;
			case R.id.page_register_submit:
				fetchRegister();
				break;
		}
	}

	private void requestBack() {
		final Activity activity = getActivity();
		activity.onBackPressed();

	}
    
    /**
     * Checks run left to right and stop at the first failure, so only one field shows an error at
     * a time. checkPasswordVerification must come after checkPassword, because it compares against
     * the mPassword value that checkPassword stores.
     */
    private void fetchRegister() {
    	if(checkCellPhoneNumber()
    			&& checkPassword()
    			&& checkPasswordVerification()
    			&& checkVerificationCode()
    			&& checkMessageVerificationCode()
    			&& isCheckBoxSelected()
    			){
    			// Cleared first so the body holds exactly one copy of each pair.
    			mRegisterList.clear();
    			mRegisterList.add(new BasicNameValuePair("method", METHOD));
    			mRegisterList.add(new BasicNameValuePair("mobile", mPhoneNumber));
    			// Only the SMS code is sent as verfiCode; the image captcha is only checked for
    			// being non-empty on this path.
    			mRegisterList.add(new BasicNameValuePair("verfiCode", mMessageCode));
    			mRegisterList.add(new BasicNameValuePair("passWd", mPassword));
    			mRegisterList.add(new BasicNameValuePair("verfiCodeType", "1"));
                mRegisterList.add(new BasicNameValuePair("addons", ConfigManager.getValue("locServer")));
    			// Any earlier registration task is destroyed before a new one starts, so one
    			// submit is in flight per fragment.
    			if(mRegisterTask != null){
                    mRegisterTask.destroy();
                    mRegisterTask = null;
                }
                mRegisterTask = new RegisterTask();
                mRegisterTask.execute();
    		}
    	
    }
    /**
     * Unlike the text checks, a failure here shows a dialog instead of a field error.
     */
    private boolean isCheckBoxSelected(){
       boolean result = false;
	   if(mAgreeTermOfService != null && mAgreeTermOfService.isChecked()) 
	   {  
		   result = true; 
	   }  
	   else
	   {
		   showError(getString(R.string.ALERT_DIALOG_TITLE_ALERT), getString(R.string.ACCOUNT_REGISTER_NOT_SELECT_TERM_OF_SERVICE));
	   }
	   return result;
	}
    
    private boolean checkCellPhoneNumber(){
    	boolean result = false;
    	// Trimmed before the check and stored, because fetchRegister and fetchMessageCode send
    	// this stored value.
    	mPhoneNumber = mPhoneNumberView.getText().toString().trim();
    	if(TextUtils.isEmpty(mPhoneNumber)){
    		mPhoneNumberView.setError(getString(R.string.REGISTER_REQUIRE_CELL_PHONE_NUMBER));
    		mPhoneNumberView.requestFocus();
    	}else if(!isMobileNumber()){
    		mPhoneNumberView.setError(getString(R.string.REGISTER_REQUIRE_CELL_PHONE_NUMBER_INCORRECT));
    		mPhoneNumberView.requestFocus();
    	}else{
    		result = true;
    	}
    	return result;
    }
    
    /**
     * Accepts an optional "0" or "86" prefix, then one of these prefixes: 13x, 15x (except 154),
     * 18x, 145 or 147, then eight digits. For example, "13812345678" and "8613812345678" match,
     * but "+8613812345678" and "15412345678" do not.
     */
    private boolean isMobileNumber( )
    {
        String regex = "^(0|86)?(13[0-9]|15[012356789]|18[0-9]|14[57])[0-9]{8}$";
        Pattern p = Pattern.compile( regex );
        Matcher m = p.matcher( mPhoneNumber );
        return m.matches();
     }
    
    private boolean checkPassword(){
    	boolean result = false;
    	mPassword = mPasswordView.getText().toString().trim();
    	if(TextUtils.isEmpty(mPassword)){
    		mPasswordView.setError(getString(R.string.REGISTER_REQUIRE_PASSWORD_NUMBER));
    		mPasswordView.requestFocus();
    	}else if(mPassword.length()<6){
    		mPasswordView.setError(getString(R.string.REGISTER_REQUIRE_PASSWORD_NUMBER_REQUIRE));
    		mPasswordView.requestFocus();
    	}else{
    		result = true;
    	}
    	return result;
    }
    
    private boolean  checkPasswordVerification(){
    	boolean result = false;
    	String mPassWordVerify =  mPasswordVerifyView.getText().toString().trim();
    	// An empty confirmation or any mismatch with the trimmed password shows the same error.
    	if(!TextUtils.isEmpty(mPassWordVerify)&&mPassword.equals(mPassWordVerify)){
    		result = true;
		}else{
			mPasswordVerifyView.setError(getString(R.string.REGISTER_REQUIRE_PASSWORD_NUMBER_VERIFICATION));
    		mPasswordVerifyView.requestFocus();
		}
		return result;
    }
    
    private boolean checkVerificationCode(){
    	boolean result = false;
    	mVerifyCode = mVerifyCodeView.getText().toString().trim();
    	if(TextUtils.isEmpty(mVerifyCode)){
    		mVerifyCodeView.setError(getString(R.string.REGISTER_REQUIRE_VERIFICATION_NUMBER));
    		mVerifyCodeView.requestFocus();
    	}else{
    		result = true;
    	}
    	return result;
    }
    
    private boolean checkMessageVerificationCode(){
    	boolean result = false;
        mMessageCode = mVerifyMessageCodeView.getText().toString().trim();
        if(TextUtils.isEmpty(mMessageCode)){
        	// Uses the same error text as the image captcha check.
        	mVerifyMessageCodeView.setError(getString(R.string.REGISTER_REQUIRE_VERIFICATION_NUMBER));
        	mVerifyMessageCodeView.requestFocus();
        }else{
        	result = true;
        }
    	return result;
    }
    
    /**
     * If "tos" is empty nothing happens. Any exception from startActivity, such as having no app
     * to handle the URL, is swallowed.
     */
    private void fetchTermOfService(){
    	final String tos = ConfigManager.getValue("tos");
    	if(!TextUtils.isEmpty(tos)){
    		try{
    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tos)));
    		}catch (Exception e){
    		}
    	}
    }
    
    /**
     * The SMS request needs a valid phone number and a non-empty captcha; the password fields are
     * not checked here.
     */
    private void fetchMessageCode(){
    	if(checkCellPhoneNumber()
    			&& checkVerificationCode()){
    		// Asks ConfigManager for the "fetchMessageCodeUrl" entry, passing the phone number and
    		// captcha as named values. If no URL comes back, no request is made.
    		final String fetchMessageCodeUrl = ConfigManager.getValue("fetchMessageCodeUrl", null
                    , new String[]{"mobileNumber", mPhoneNumber}
    				, new String[]{"verificationCode", mVerifyCode});
    		if(!TextUtils.isEmpty(fetchMessageCodeUrl))
    		{
    			// Any previous SMS task is destroyed so that at most one runs at a time.
    			if(mFetchMessageCodeTask != null)
    			{
    				mFetchMessageCodeTask.destroy();
    				mFetchMessageCodeTask = null;
    			}
    			mFetchMessageCodeTask = new FetchMessageCodeTask(fetchMessageCodeUrl);
    			mFetchMessageCodeTask.execute();
    		}
    	}
    }
    
    /**
     * Restores the "get message" control, hides the counter and stops the countdown. It is safe to
     * call when no countdown is running.
     */
    private void showSendMessageView(){
		if(mGetMessageCode != null){
			mGetMessageCode.setVisibility(View.VISIBLE);
		}
		if(mMessageCodeCount != null){
			mMessageCodeCount.setVisibility(View.GONE);
		}
        if (mCountRunnable != null)
        {
            mHandler.removeCallbacks(mCountRunnable);
            mCountRunnable = null;
        }
	}
    
    public void refreshVerifAndClearEdit(){
    	//刷新验证码
    	fetchVerifyImage();
    	//清空验证码输入框焦点
    	mVerifyCodeView.setText("");
    	mVerifyCodeView.requestFocus();
    }
    
    /**
     * Hides the request control and starts counting down from 180 at once.
     */
    private void showCountView(){

		if(mGetMessageCode != null){
			mGetMessageCode.setVisibility(View.GONE);
		}
		if(mMessageCodeCount != null){
			mMessageCodeCount.setVisibility(View.VISIBLE);
		}

        mCountRunnable = new Count(180);
		mHandler.post(mCountRunnable);
	}
    
    private class Count implements Runnable {
    	private int iCountTime;
    	public Count(int countTime){
    		iCountTime = countTime;
    	}
		@Override
		public void run() {
			if(mMessageCodeCount != null){
				mMessageCodeCount.setText(String.valueOf(iCountTime--));
			}
			if(iCountTime == 0){
				showSendMessageView();
			}else{
				mHandler.postDelayed(mCountRunnable, 1000);
			}
		}
		
	}
    
	/**
	 * Creates one non-cancelable dialog the first time and reuses it, updating only the message.
	 * onEndProgress clears it, so the next call builds a new one.
	 */
	private ProgressDialog getProgressDialog(String tips) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getContext());
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(tips);
		return mProgressDialog;
	}
	
	private void onEndProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void showNetworkError(String title) {
		showError(title, getString(R.string.APP_OFF_LINE_ERROR));
	}

	/**
	 * The OK button has no listener, so it only closes the dialog.
	 */
	private void showError(String title, String content) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		dialog.setTitle(title);
		dialog.setMessage(content);
		dialog.setNegativeButton(R.string.ALERT_DIALOG_BUTTON_OK, null);
		dialog.show();
	}
	
    private class FetchMessageCodeTask extends BaseTask<String>{
		
		private String iErrorMes;
		
		//获取验证码REST URL
		private String iFetchMessageCodeUrl;
		
		public FetchMessageCodeTask(String fetchMessageCodeUrl){
			super();
			this.iFetchMessageCodeUrl = fetchMessageCodeUrl;
		}

		@Override
		protected boolean onPreExecute(boolean refresh) {
			showCountView();
			return true;
		}
		
		@Override
		protected String doInBackground()
				throws NotFoundException, ConnectionException, ParserException {
			// The captcha cookies are registered with HttpDataService, and each one is also sent
			// as a header with the cookie's name and value.
			HttpDataService.addCookies(mCookies);
			HttpDataTask task = HttpDataTask.obtain(iFetchMessageCodeUrl, true);
			final int count = mCookies.size();
			Header[] headers = new Header[count];
			for (int i = 0; i < count; i++) {
				headers[i] = new BasicHeader(mCookies.get(i).getName(), mCookies.get(i).getValue());
			}
            task.requestHeaders = headers;
			return HttpDataService.getRemoteData(task);
		}

		@Override
		protected void onError(TaskError error, boolean refresh) {
			// Connection failures show the offline message. Every error path brings the request
			// control back.
			if (error == TaskError.CONNECTION_ERROR) {
				showNetworkError(getString(R.string.ACCOUNT_MSG_REGISTER_GET_VERIFICATION_FAILED));
			} else {
				if (iErrorMes != null) {
					showError(getString(R.string.ACCOUNT_MSG_REGISTER_GET_VERIFICATION_FAILED), iErrorMes);
				}
			}
			showSendMessageView();
		}

		@Override
		protected void onPostExecute(String result, boolean refresh) {
			if(iErrorMes != null){
				showError(getString(R.string.ACCOUNT_MSG_REGISTER_GET_VERIFICATION_FAILED), iErrorMes);
				showSendMessageView();
				refreshVerifAndClearEdit();
			}else{
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(getContext(), R.string.REGISTER_REQUIRE_VERIFICATION_CODE_RESULT_EMPTY, Toast.LENGTH_SHORT).show();
					showSendMessageView();
					refreshVerifAndClearEdit();
				} else {
					// A trimmed, case-insensitive "success" keeps the countdown running. Any other
					// reply is looked up in ERROR_CODE_MAP, falling back to the empty-result
					// message, and also restores the control and loads a fresh captcha.
					if("success".equalsIgnoreCase(result.trim())){
						Toast.makeText(getContext(), R.string.ACCOUNT_MSG_REGISTER_GET_VERIFICATION_SUCCESS, Toast.LENGTH_SHORT).show();
					}else{
						Integer resId = ERROR_CODE_MAP.get(result.trim());
						if(resId == null) resId = R.string.REGISTER_REQUIRE_VERIFICATION_CODE_RESULT_EMPTY;
						Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
						showSendMessageView();
						refreshVerifAndClearEdit();
					}
				}
			}
		}
	
	}
    /*
     * 注册
     */
    private class RegisterTask extends BaseTask<String> {

        private String iErrorMes;

        @Override
        protected boolean onPreExecute(boolean refresh) {
            // Stops any SMS countdown and shows a blocking progress dialog while the registration
            // request runs.
            showSendMessageView();
            getProgressDialog(getString(R.string.ACCOUNT_REGISTER_REGISTING)).show();
            return true;
        }

        @Override
        protected String doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // READ_NETWORK_ONLY skips any cached reply, so each submit reaches the server.
            HttpDataTask task = HttpDataTask.obtain(REGISTER_REQUEST_URL, mRegisterList, HttpDataTask.CacheMode.READ_NETWORK_ONLY);
            Header[] headers = new Header[] {
                    new BasicHeader("User-Agent", "BROADCASTER_APP_CLIENT-VIPSports-Android"),
                    new BasicHeader("Referer", ConfigManager.getValue("locServer"))
            };
            task.requestHeaders = headers;

            String result = HttpDataService.getRemoteData(task);
            if(result != null) {
                // The reply is trimmed, and when it is a known error code its message is resolved
                // here, off the main thread, for use in onError or onPostExecute.
                result = result.trim();
                iErrorMes = ERROR_CODE_MAP.containsKey(result) ? getString(ERROR_CODE_MAP.get(result)) : null;
            }

            return result;
        }

        @Override
        protected void onError(TaskError error, boolean refresh) {
            // The dialog is dismissed first on every error. Non-connection errors show a message
            // only if a known error code was resolved.
            onEndProgress();
            if (error == TaskError.CONNECTION_ERROR) {
                showNetworkError(getString(R.string.ACCOUNT_REGISTER_REGISTING_RESULT_FAILED));
            } else {
                if(iErrorMes != null){
                    showError(getString(R.string.ACCOUNT_REGISTER_REGISTING_RESULT_FAILED), iErrorMes);
                }
            }
        }

        @Override
        protected void onPostExecute(String result, boolean refresh){
            onEndProgress();

            // An empty reply shows a toast. A non-empty reply shows the mapped error, if any, and
            // then checks for success.
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(getContext(), R.string.REGISTER_REQUIRE_REGISTER_CODE_RESULT_EMPTY, Toast.LENGTH_SHORT).show();
            } else {
                if (iErrorMes != null) {
                    showError(getString(R.string.ACCOUNT_REGISTER_REGISTING_RESULT_FAILED), iErrorMes);
                }

                // On a case-insensitive "success" a tracking event is sent. The activity then
                // returns result code 100 with the phone number and password as "userName" and
                // "password" extras, and finishes.
                if ("success".equalsIgnoreCase(result)) {
                    Toast.makeText(getContext(), R.string.ACCOUNT_REGISTER_REGISTING_RESULT_SUCESS, Toast.LENGTH_SHORT).show();
                    NLTrackingEventParams nlTrackParams = new NLTrackingEventParams();
                    nlTrackParams.setTrackAction("registerSuccess");
                    NLTracking.getInstance().track(nlTrackParams);
                    final Intent intent = new Intent();
                    intent.putExtra("userName", mPhoneNumber);
                    intent.putExtra("password", mPassword);
                    getActivity().setResult(100, intent);
                    getActivity().finish();
                }
            }

        }
    }
}
