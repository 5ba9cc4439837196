/*
 * Routes navigation for a FragmentActivity. Primary pages replace the fragment in the content
 * container, other pages start an activity chosen by page id, and content details open in their
 * own activity. mCurrentPage holds the last primary page, so showing it again without arguments
 * skips the replacement; the callback hears of each replacement. The title-bar calendar button is
 * visible only for pages whose "calendar" param is true. Clicking it opens CalendarActivity with
 * the schedule fragment's current date. Back handling asks the shown fragment first, then pops the
 * back stack.
 */
package com.garlavo.android.cntv.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.garlavo.android.cntv.C;
import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.component.AccountActivity;
import com.garlavo.android.cntv.activity.component.CalendarActivity;
import com.garlavo.android.cntv.activity.component.ContentDetailsActivity;
import com.garlavo.android.cntv.activity.component.LoginActivity;
import com.garlavo.android.cntv.activity.component.PurchaseActivity;
import com.garlavo.android.cntv.activity.component.SinglePageActivity;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.android.cntv.fragment.component.content.SchedulesContentFragment;
import com.garlavo.android.cntv.util.ConstantValue;
import com.garlavo.android.cntv.util.FragmentHelper;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.Page;

public class NavigationComposite implements View.OnClickListener {
    private FragmentActivity mActivity;
    private FragmentManager mFragmentManager;
    /**
     * Last primary page shown; compared by reference, so an equal but distinct Page object still
     * causes a replacement.
     */
    private Page mCurrentPage;
    private NavigationCallback mNavigationCallback;
    private View mCalendarView;

    public NavigationComposite(FragmentActivity activity, NavigationCallback callback) {
        mActivity = activity;
        mNavigationCallback = callback;
        mFragmentManager = mActivity.getSupportFragmentManager();

        // The activity must already have a layout with the calendar view; otherwise findViewById
        // returns null and setOnClickListener throws.
        mCalendarView = activity.findViewById(R.id.main_title_bar_calendar);
        mCalendarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Clicks do nothing unless the content container holds a SchedulesContentFragment.
        Fragment scheduleFrag = mFragmentManager.findFragmentById(R.id.page_content_container);
        if (scheduleFrag != null && scheduleFrag instanceof SchedulesContentFragment) {
            int[] cals = ((SchedulesContentFragment) scheduleFrag).getCurrentDate();
            Intent intent = new Intent(mActivity, CalendarActivity.class);
            intent.putExtra(ConstantValue.CALENDAR_ARRAY, cals);
            // The chosen date comes back to the activity's onActivityResult under request code
            // 101, so the activity must handle that code.
            mActivity.startActivityForResult(intent, 101);
        }

    }

    public boolean onBackPressed() {
        boolean result = false;
        // Every fragment in the container must be a CntvBaseFragment, or the cast throws. The
        // fragment gets the first chance to handle back; otherwise the back stack is popped.
        // Returns false when neither applies.
        CntvBaseFragment baseFragment = (CntvBaseFragment) mFragmentManager.findFragmentById(R.id.page_content_container);
        if (baseFragment == null || !baseFragment.onBackPressed()) {
            if (mFragmentManager.getBackStackEntryCount() > 0) {
                mFragmentManager.popBackStack();
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    public void showPrimaryFragment(Page page) {
        showPrimaryFragment(page, null);
    }

    /**
     * A null page does nothing. A non-primary page is handed to showPage. For a primary page, the
     * fragment is replaced when the page differs from mCurrentPage or arguments are given. For
     * example, showing the current page again with null arguments replaces nothing and only
     * updates the calendar button. A passed-in Bundle gets the PAGE key added to it.
     */
    public void showPrimaryFragment(Page page, Bundle arguments) {
        if (page != null) {
            if (FragmentHelper.isPrimaryFragment(page)) {
                if (mCurrentPage != page || arguments != null) {
                    mCurrentPage = page;
                    if (arguments == null) {
                        arguments = new Bundle();
                    }

                    arguments.putParcelable(Extras.key(K.EXTRA.PAGE), page);

                    // commit() runs the replacement later rather than at once, and throws if
                    // called after the activity has saved its state.
                    mFragmentManager.beginTransaction().replace(R.id.page_content_container, page.createFragment(arguments)).commit();

                    if (mNavigationCallback != null) {
                        mNavigationCallback.onFragmentChanged(page);
                    }
                }

                // Runs even when no replacement happened, so the calendar button always matches
                // the requested primary page.
                mCalendarView.setVisibility(isCalendarFragment(page) ? View.VISIBLE : View.GONE);
            } else {
                showPage(page);
            }
        }
    }

    /**
     * Only a "calendar" param that Boolean.parseBoolean accepts, such as "true" or "TRUE", returns
     * true; a missing, empty or other value returns false.
     */
    private boolean isCalendarFragment(Page page) {
        if ((page != null) && (page.getParams() != null)) {
            String value = page.getParams().get("calendar");

            if (!TextUtils.isEmpty(value)) {
                return Boolean.parseBoolean(value);
            }
        }

        return false;
    }

    public void showContentDetails(IDetails details) {
        Intent intent = new Intent(mActivity, ContentDetailsActivity.class);
        intent.putExtra(Extras.key(K.EXTRA.DETAIL_OBJECT), details);
        // The details' page reference is resolved to a Page through C.CNTVPage.getPage and sent
        // with the details object.
        intent.putExtra(Extras.key(K.EXTRA.PAGE), C.CNTVPage.getPage(mActivity, details.getPage()));

        mActivity.startActivity(intent);
    }

    public void showPage(Page page) {
        showPage(page, null);
    }

    /**
     * A null page throws on getId(); an empty id starts nothing. The bundle's extras are copied
     * first, so the PAGE extra set after them overrides any same key. Login, account and purchase
     * ids get their own activities; every other id opens SinglePageActivity.
     */
    public void showPage(Page page, Bundle bundle) {
        String pageID = page.getId();

        if (!TextUtils.isEmpty(pageID)) {
            Intent intent = new Intent();

            if (bundle != null) {
                intent.putExtras(bundle);
            }

            intent.putExtra(Extras.key(K.EXTRA.PAGE), page);

            if (pageID.equals(C.CNTVPage.ACCOUNT_LOGIN)) {
                intent.setClass(mActivity, LoginActivity.class);
            } else if (pageID.equals(C.CNTVPage.ACCOUNT)) {
                intent.setClass(mActivity, AccountActivity.class);
            } else if (pageID.equals(C.CNTVPage.ACCOUNT_PURCHASE)) {
                intent.setClass(mActivity, PurchaseActivity.class);
            } else {
                intent.setClass(mActivity, SinglePageActivity.class);
            }

            mActivity.startActivity(intent);
        }
    }

    /**
     * Told of each primary fragment replacement with the page now shown.
     */
    public interface NavigationCallback {
        public void onFragmentChanged(Page page);
    }

}
