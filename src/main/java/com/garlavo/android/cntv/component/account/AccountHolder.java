/*
 * Binds the navigation header to the account held by CustomData: user id, service name, expiry
 * text, and a thumbnail loaded in the background. The constructor looks up the views, builds a
 * focusable popup holding a logout entry, and then fills the header once. Tapping the header opens
 * the login screen when nobody is logged in, or shows the popup under the thumbnail otherwise.
 * Logout clears the account and broadcasts the change; the header text itself changes only when
 * onAccountChanged is called. destroy stops the thumbnail task and drops the activity so that a
 * late result does not touch the view.
 */
package com.garlavo.android.cntv.component.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.component.LoginActivity;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.account.Account;
import com.garlavo.android.cntv.bean.account.AccountPackage;
import com.garlavo.android.cntv.bean.account.UserThumb;
import com.garlavo.android.cntv.util.AccountHelper;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.framework.activity.BaseActivity;
import com.garlavo.framework.application.config.ConfigManager;

public class AccountHolder implements View.OnClickListener {

    private BaseActivity mActivity;

    private final ImageView mAccountThumb;
    private final TextView mAccountName;
    private final TextView mAccountType;
    private final TextView mAccountExpire;
    private PopupWindow mAccountPopupWindow;

    /**
     * Placeholder texts for the name and type fields when there is no account.
     */
    private final String CLICK_TO_LOGIN;
    private final String LOGIN_TO_WATCH;

    private UserThumbTask mUserThumbTask;

    @SuppressLint("InflateParams")
    public AccountHolder(BaseActivity activity) {
        mActivity = activity;

        CLICK_TO_LOGIN = activity.getString(R.string.ACCOUNT_CLICK_TO_LOGIN);
        LOGIN_TO_WATCH = activity.getString(R.string.ACCOUNT_CLICK_TO_LOGIN_TIP);

        mAccountThumb = (ImageView) activity.findViewById(R.id.account_thumb);
        mAccountName = (TextView) activity.findViewById(R.id.account_user_name);
        mAccountType = (TextView) activity.findViewById(R.id.account_user_type);
        mAccountExpire = (TextView) activity.findViewById(R.id.account_user_expire);

        activity.findViewById(R.id.main_nav_header).setOnClickListener(this);

        // Inflated without a parent because the popup window, not the activity layout, holds this
        // view.
        View settingsView = activity.getLayoutInflater().inflate(R.layout.comp_account_settings_popup_view, null);
        settingsView.findViewById(R.id.account_popup_view_logout).setOnClickListener(this);

        mAccountPopupWindow = new PopupWindow(activity);
        mAccountPopupWindow.setFocusable(true);
        mAccountPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.common_popup_window_background));
        mAccountPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mAccountPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mAccountPopupWindow.setContentView(settingsView);

        // Fills the header right away so it never shows layout defaults.
        onAccountChanged();
    }

    public void destroy() {
        if (mUserThumbTask != null) {
            mUserThumbTask.destroy();
        }
        mActivity = null;
    }

    @Override
    public void onClick(View v) {
        // Every click first closes an open popup, so choosing logout also hides it.
        if (mAccountPopupWindow != null && mAccountPopupWindow.isShowing()) {
            mAccountPopupWindow.dismiss();
        }

        Context context = v.getContext();
        switch (v.getId()) {
            case R.id.main_nav_header:
                if (!CustomData.getCurrentInstance().hasLogin()) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    // CLEAR_TOP reuses a login activity already in the back stack and removes the
                    // activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (CustomData.getCurrentInstance() != null && CustomData.getCurrentInstance().hasLogin()) {
                    // Drops the popup below the thumbnail, shifted 5 pixels to the left.
                    mAccountPopupWindow.showAsDropDown(mAccountThumb, -5, 0);
                }
                break;
            case R.id.account_popup_view_logout:
                AccountHelper.logOut();
                AccountHelper.setAccount(context, null);
                // The header is not refreshed here; it only changes when onAccountChanged runs.
                mActivity.sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED)));
                break;

            default:
                break;
        }

    }

    /**
     * Does nothing when there is no current CustomData instance.
     */
    public void onAccountChanged() {
        CustomData customData = CustomData.getCurrentInstance();
        if (customData != null) {
            Account account = customData.getAccount();
            boolean hasLogged = account != null;

            AccountPackage accountPkg = hasLogged ? account.getAccountPage() : null;

            String userName = hasLogged ? account.getUserId() : CLICK_TO_LOGIN;
            // Logged in with a package gives the service name, logged in without a package gives
            // "", and logged out gives LOGIN_TO_WATCH.
            String accountId = hasLogged ? accountPkg != null ? accountPkg.getServiceName() : "" : LOGIN_TO_WATCH;
            // Expiry text is empty unless an account with a package exists.
            String expireTime = hasLogged ? accountPkg != null ? accountPkg.getPackageExpireTime(mActivity) : "" : "";

            mAccountName.setText(userName);
            mAccountType.setText(accountId);
            mAccountExpire.setText(expireTime);

            showUserImage(customData);
        }
    }

    private void showUserImage(CustomData customData) {
        // Resetting to the default image first means a previous user's photo is not left showing
        // while loading or after an error.
        mAccountThumb.setImageResource(R.drawable.menu_account_thumb);
        if (mUserThumbTask != null) {
            mUserThumbTask.destroy();
            mUserThumbTask = null;
        }
        // The thumbnail is looked up by getUserName, while the header text shows getUserId.
        if (customData.hasLogin()) {
            String userName = customData.getAccount().getUserName();
            if (!TextUtils.isEmpty(userName)) {
                // Every call stops the previous task and starts a new one. Only the latest is
                // kept, so destroy() stops only that one.
                mUserThumbTask = new UserThumbTask(mActivity.getTaskContext(), userName);
                mUserThumbTask.execute();
            }
        }
    }

    private class UserThumbTask extends Task<String> {

        private String userName;

        public UserThumbTask(TaskContext taskContext, String userName) {
            super(taskContext);
            this.userName = userName;
        }

        @Override
        protected boolean onPreExecute(boolean isCache) {
            return true;
        }

        @Override
        protected String doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // The configured thumbnail URL template gets its userId parameter filled with the user
            // name.
            String url = ConfigManager.getValue("userThumbUrl", null, new String[][]{{"userId", userName}});
            UserThumb userThumb = CommonParser.parse(url, new UserThumb());
            return userThumb.getUserFace();
        }

        @Override
        protected void onError(TaskError taskError, boolean isCache) {
            // do nothing
        }

        @Override
        protected void onPostExecute(String userThumbUrl, boolean isCache) {
            // Null after destroy(), so a result that arrives late is dropped.
            if (mActivity != null) {
                mActivity.fetchThemedImage(userThumbUrl, mAccountThumb);
            }
        }
    }
}
