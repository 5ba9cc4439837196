/*
 * Drives the account area of the main navigation: login or logout controls, the user's nickname
 * and picture, and a drop-down popup with my-account, purchase and logout entries. The constructor
 * finds the views, builds the popup and then calls onAccountChanged to match the current login
 * state, and the host calls onAccountChanged again whenever that state changes. One onClick
 * handles every registered view by its id. Logout and purchase clicks report the change through
 * the account-state broadcast instead of redrawing the views directly.
 */
package com.garlavo.android.cntv.component;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.activity.component.LoginActivity;
import com.garlavo.android.cntv.activity.component.MyAccountActivity;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.account.User;
import com.garlavo.android.cntv.tracker.AnalyticsUtil;
import com.garlavo.android.cntv.util.AccountHelper;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.activity.BaseActivity;
import com.garlavo.framework.application.config.ConfigManager;

public class AccountHolder implements View.OnClickListener {

    private final BaseActivity     mActivity;
    private final ImageView        mUserImage;
    private final TextView         mName;
    private final TextView         mType;
    private final View             mLogin;
    private final View             mLogout;
    private final View             settingsView;
    private PopupWindow            mAccountPopupWindow;
    private View                     mMyAccountView;
    /**
     * Read once per instance; when it is null this class never changes the purchase entry's
     * visibility.
     */
    private final String           productId = ConfigManager.getValue("HisenseProductId");


    public AccountHolder(BaseActivity activity) {

        mActivity = activity;
        mLogin = activity.findViewById(R.id.main_nav_account_login);
        mLogout = activity.findViewById(R.id.main_nav_account_logout);
        mUserImage = (ImageView) activity.findViewById(R.id.main_nav_account_user_image);
        mName = (TextView) activity.findViewById(R.id.main_nav_account_user_name);
        mType = (TextView) activity.findViewById(R.id.main_nav_account_user_type);
        mLogin.setOnClickListener(this);
        mLogout.setOnClickListener(this);

        mUserImage.setOnClickListener(this);

        // Focusable, so the popup takes key and touch focus while it is shown.
        mAccountPopupWindow = new PopupWindow(activity);
        mAccountPopupWindow.setFocusable(true);
        mAccountPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.common_popup_window_background));
        // Inflated without a parent, so the content root's own layout parameters are not applied;
        // the popup size is set to wrap content below instead.
        settingsView = activity.getLayoutInflater().inflate(R.layout.comp_account_settings_popup_view, null);

        mMyAccountView = settingsView.findViewById(R.id.account_popup_view_my_account);
        // The my-account entry may be missing from the inflated layout, so its listener is set
        // only when the view is found.
        if (mMyAccountView != null) {
            mMyAccountView.setOnClickListener(this);
        }
        // On a non-phone device with a product id, the purchase entry is shown only for an account
        // without a subscription; in every other case the layout's own visibility stays.
        if (productId != null &&!DeviceUtil.isPhone(activity)){
            if (CustomData.getCurrentInstance().getAccount() != null && !CustomData.getCurrentInstance().getAccount().hasSubscription()) {
                settingsView.findViewById(R.id.account_popup_view_purchase).setVisibility(View.VISIBLE);
            }
        }
        // Listeners are attached even while the purchase entry is hidden, so showing it later
        // needs no extra wiring.
        settingsView.findViewById(R.id.account_popup_view_purchase).setOnClickListener(this);
        settingsView.findViewById(R.id.account_popup_view_logout).setOnClickListener(this);

        mAccountPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mAccountPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mAccountPopupWindow.setContentView(settingsView);

        // Brings the labels, buttons and picture in line with the current state once every view
        // has been set up.
        onAccountChanged();
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        switch (view.getId()) {
            // The popup entries close the popup as part of handling the click, so the drop-down
            // does not stay over the new screen or state.
            case R.id.account_popup_view_my_account:
                if (mAccountPopupWindow.isShowing()) {
                    mAccountPopupWindow.dismiss();
                }
                // A RadioButton entry is unchecked so it does not stay selected the next time the
                // popup opens.
                if (view instanceof RadioButton) {
                    ((RadioButton) view).setChecked(false);
                }
                mActivity.startActivity(new Intent(mActivity, MyAccountActivity.class));
                // This case casts the host to CntvBaseActivity, so it requires that type; tracking
                // is skipped when no tracker is set.
                if (((CntvBaseActivity) mActivity).mAnalyticsTracker != null) {
                    ((CntvBaseActivity) mActivity).mAnalyticsTracker.trackEvent(AnalyticsUtil.getSelectEvent("My Account"));
                }
                break;
            case R.id.account_popup_view_purchase:
                // The purchase entry does no purchase work here; it only sends the account-state
                // broadcast and closes the popup.
                mActivity.sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED)));
                if (mAccountPopupWindow.isShowing()) {
                    mAccountPopupWindow.dismiss();
                }
                break;
            case R.id.account_popup_view_logout:
                // The session is ended and the stored account cleared before the broadcast, so
                // receivers that call onAccountChanged see the logged-out state.
                AccountHelper.logOut();
                AccountHelper.setAccount(context, null);
                mActivity.sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED)));
                if (mAccountPopupWindow.isShowing()) {
                    mAccountPopupWindow.dismiss();
                }
                if (view instanceof RadioButton) {
                    ((RadioButton) view).setChecked(false);
                }
                break;
            case R.id.main_nav_account_user_image:
                // The picture toggles the popup only for a logged-in user; for a guest the click
                // does nothing.
                if (CustomData.getCurrentInstance() != null && CustomData.getCurrentInstance().hasLogin()) {
                    if (mAccountPopupWindow.isShowing()) {
                        mAccountPopupWindow.dismiss();
                    } else {
                        // Anchored below the picture and shifted 5 pixels to the left.
                        mAccountPopupWindow.showAsDropDown(mUserImage, -5, 0);
                    }
                }
                break;
            case R.id.main_nav_account_login:
                Intent intent = new Intent(context, LoginActivity.class);
                // CLEAR_TOP closes any activities above an existing LoginActivity in the task, so
                // login screens do not pile up.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                break;
            case R.id.main_nav_account_logout:
                // Same logout steps as the popup entry, with no popup to close.
                AccountHelper.logOut();
                AccountHelper.setAccount(context, null);
                mActivity.sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED)));
                break;
        }
    }

    /**
     * Does nothing when there is no current CustomData instance.
     */
    public void onAccountChanged() {
        final CustomData info = CustomData.getCurrentInstance();
        if (info != null) {
            if (info.hasLogin()) {
                mName.setVisibility(View.VISIBLE);
                mType.setVisibility(View.VISIBLE);
                mLogin.setVisibility(View.GONE);
                mLogout.setVisibility(View.VISIBLE);
                // Relies on a logged-in state always having a non-null account.
                mName.setText(info.getAccount().getNickName());

            } else {
                mName.setVisibility(View.GONE);
                mType.setVisibility(View.GONE);
                mLogin.setVisibility(View.VISIBLE);
                mLogout.setVisibility(View.GONE);
            }
            showUserImage(info);
            // Unlike the constructor, this branch also hides the purchase entry again when the
            // account is gone or already has a subscription.
            if (productId != null && !DeviceUtil.isPhone(mActivity)) {
                if (info.getAccount() != null && !info.getAccount().hasSubscription()) {
                    settingsView.findViewById(R.id.account_popup_view_purchase).setVisibility(View.VISIBLE);
                } else {
                    settingsView.findViewById(R.id.account_popup_view_purchase).setVisibility(View.GONE);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void showUserImage(CustomData info) {
        // Stays null for a guest or for an account without a user, which leads to the default
        // picture.
        String userProfile = null;
        if (info.hasLogin()) {
            User user = info.getAccount().getUser();
            if (user != null) {
                userProfile = user.getProfile();
            }
        }
        // isEmpty treats both a null and an empty profile as missing.
        if (!TextUtils.isEmpty(userProfile)) {
            showProfileImage(userProfile);
        } else {
            showDefaultUserImage();
        }
    }

    private void showProfileImage(String userImageProfile) {
        // Loading is left to the host activity's fetchThemedImage, with mUserImage as the target.
        mActivity.fetchThemedImage(userImageProfile, mUserImage);
    }

    @SuppressWarnings("deprecation")
    private void showDefaultUserImage() {
        mUserImage.setImageResource(R.drawable.m_to_live_state_tablet);

    }
}
