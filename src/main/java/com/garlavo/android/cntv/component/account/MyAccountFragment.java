/*
 * Account page that builds a tabbed pager from the "account" tab config. onFinishCreateView
 * filters the configured tabs against the current account. initComponent then sets up the pager,
 * and initTabs creates one radio button per kept tab, tagged with its index. Checking a button
 * moves the pager to that index, and selecting a page checks the matching button and scrolls the
 * tab strip to it; both rely on the shared order of mTabs. Each page fragment is created by
 * reflection from the class name of the tab's default page.
 */
package com.garlavo.android.cntv.component.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.account.Account;
import com.garlavo.android.cntv.fragment.CntvBaseFragment;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.ReflectHelper;
import com.garlavo.framework.K;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;
import com.garlavo.framework.application.config.Tab;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAccountFragment extends CntvBaseFragment implements CompoundButton.OnCheckedChangeListener {

    private Account mAccount;

    private ViewPager mViewPager;

    private HorizontalScrollView mScrollView;

    private RadioGroup mTabsContainer;

    /**
     * Tabs kept after filtering; an index here is both a radio button tag and a pager position.
     */
    private ArrayList<Tab> mTabs;

    public MyAccountFragment() {
        super();
    }

    @Override
    protected int getLayout() {
        return R.layout.page_my_account;
    }

    @Override
    protected String getQosPageName() {
        return "AccountPage";
    }

    @Override
    protected void onFinishCreateView(View mainView, Bundle savedInstanceState) {
        mTabs = new ArrayList<>();

        mAccount = CustomData.getCurrentInstance().getAccount();
        ArrayList<Tab> tabs = ConfigManager.getTabs("account");
        boolean isNeedCheck;
        // A tab with null params is dropped. For example, with tab A lacking isNeedCheck and tab B
        // having it true, a non-PPV account keeps only A; a null account is treated the same as a
        // non-PPV one.
        for (Tab tab : tabs) {
            HashMap<String, String> params = tab.getParams();
            if(params != null){
                isNeedCheck = ParseUtil.parseBoolean(params.get("isNeedCheck"));
                // tabs that need a check are shown to PPV accounts only
                if(!isNeedCheck || mAccount != null && mAccount.isPPV())
                    mTabs.add(tab);
            }
        }

        // The pager adapter reads mTabs, so the list must be filled first. initTabs checks the
        // first button, which fires onCheckedChanged and uses mViewPager, so the pager must exist
        // before initTabs runs.
        initComponent(mainView);
        initTabs(mainView);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The tag is the Integer index set in initTabs; unboxing it gives the pager position.
            int checkedIndex = (int) buttonView.getTag();
            mViewPager.setCurrentItem(checkedIndex);
        }
    }

    private void initComponent(View mainView) {
        mViewPager = (ViewPager) mainView.findViewById(R.id.account_pager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Child index equals page position because initTabs empties the container and then
                // adds the buttons in mTabs order.
                RadioButton radioButton = (RadioButton) mTabsContainer.getChildAt(position);
                if (radioButton != null) {
                    radioButton.setChecked(true);
                }
                // Scrolls the strip so that the selected button's left edge sits at the start of
                // the visible area.
                mScrollView.scrollTo(radioButton.getLeft(), 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setAdapter(new SchedulesPagerAdapter());
        mScrollView = (HorizontalScrollView) mainView.findViewById(R.id.account_tabs_scrollview);
    }

    private void initTabs(View mainView) {
        mTabsContainer = (RadioGroup) mainView.findViewById(R.id.account_tabs_container);
        // Removes buttons from any earlier view creation so that child indices start at zero
        // again.
        mTabsContainer.removeAllViews();
        if (mTabs != null) {
            boolean isFirst = false;
            for (int i = 0;i<mTabs.size();i++) {
                RadioButton item = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.item_account_tab, mTabsContainer, false);
                item.setTag(i);
                item.setText(mTabs.get(i).getText());
                item.setOnCheckedChangeListener(this);
                mTabsContainer.addView(item);
                // Only the first button is checked, because the flag becomes true after it.
                // Checking it fires onCheckedChanged, which moves the pager to position 0.
                if (!isFirst) {
                    isFirst = true;
                    item.setChecked(isFirst);
                }
            }
        }
    }

    /**
     * Built on the child fragment manager, so the page fragments belong to this fragment, and
     * off-screen pages can be destroyed with their state saved.
     */
    private class SchedulesPagerAdapter extends FragmentStatePagerAdapter {
        public SchedulesPagerAdapter(){
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Resolves the tab to its default page config, passes the Page as a parcelable
            // argument under the page key, and creates the page's class by name. The created
            // fragment reads that argument back, as MyAccountWebViewFragment does.
            Tab tab = mTabs.get(i);
            Page page = ConfigManager.getPage(tab.getDefaultPage());

            Bundle arguments = new Bundle();
            arguments.putParcelable(Extras.key(K.PARAMS.PAGE), page);

            String className = page.getClassName();

            return ReflectHelper.createFragment(className, arguments);
        }
    }

}
