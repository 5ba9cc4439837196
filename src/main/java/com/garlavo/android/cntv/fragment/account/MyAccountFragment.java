/*
 * Builds the account screen as a row of radio-button tabs above a ViewPager, both driven by the
 * tabs configured under "account". Tabs are filtered once, when the view is created, against the
 * account held in CustomData at that moment. Checking a button moves the pager to the button's tag
 * index, and selecting a page checks the matching button and scrolls the row to it, so the two
 * stay in step through the shared index. Each page is a fragment created by class name from the
 * tab's default page config.
 */
package com.garlavo.android.cntv.fragment.account;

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

public class MyAccountFragment extends CntvBaseFragment implements RadioButton.OnCheckedChangeListener{
    private ArrayList<Tab> mTabs;
    private Account mAccount;
    @Override
    protected int getLayout() {
        return R.layout.page_other_login;
    }

    @Override
    protected void onFinishCreateView(View view, Bundle savedInstanceState) {

        mTabs = new ArrayList<>();
        mAccount = CustomData.getCurrentInstance().getAccount();

        ArrayList<Tab> tabs = ConfigManager.getTabs("account");
        for(Tab tab:tabs){
            HashMap<String,String> params = tab.getParams();
            // A tab with null params is not added; otherwise it is kept when isNeedCheck is not
            // true, or when an account exists and is PPV, since && binds tighter than ||.
            if(params != null){
                boolean isNeedCheck = ParseUtil.parseBoolean(params.get("isNeedCheck"));
                if(!isNeedCheck || mAccount != null && mAccount.isPPV()){
                    mTabs.add(tab);
                }
            }
        }
        // initComponent must run first: checking the first button in initTabs fires
        // onCheckedChanged, which uses mViewPager.
        initComponent(view);
        initTabs(view);
    }

    private ViewPager mViewPager;
    private RadioGroup mTabsContainer;
    private HorizontalScrollView mScrollView;
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // The tag is the button's position set in initTabs, which is also the pager index of
            // its tab.
            int checkedIndex = (Integer) buttonView.getTag();
            mViewPager.setCurrentItem(checkedIndex);
        }
    }

    private void initComponent(View view){
        mViewPager = (ViewPager) view.findViewById(R.id.page_other_login_title_panel);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Child index equals page index because buttons are added in tab order; a null
                // button means there is no child at that position.
                RadioButton button = (RadioButton) mTabsContainer.getChildAt(position);
                if (button != null) {
                    button.setChecked(true);
                    mScrollView.scrollTo(button.getLeft(),0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setAdapter(new SchedulesPagerAdapter());

        mScrollView = (HorizontalScrollView) view.findViewById(R.id.account_tabs_container);
    }

    private void initTabs(View view){
        mTabsContainer = (RadioGroup) view.findViewById(R.id.account_pager);
        // Clears buttons from any earlier view so child indexes start again at 0.
        mTabsContainer.removeAllViews();
        if(mTabs != null){
            boolean checked = false;
            for(int i=0;i<mTabs.size();i++){
                RadioButton button = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.hisense_page_videoes,mTabsContainer,false);
                button.setTag(i);
                button.setText(mTabs.get(i).getText());
                button.setOnCheckedChangeListener(this);
                mTabsContainer.addView(button);

                // Only the first button is checked, which through onCheckedChanged moves the pager
                // to page 0.
                if(!checked){
                    checked = true;
                    button.setChecked(checked);
                }
            }
        }

    }
    /**
     * Page count and contents follow mTabs, so the list must be filled before the pager asks the
     * adapter for pages.
     */
    private class SchedulesPagerAdapter extends FragmentStatePagerAdapter {
        public SchedulesPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int i) {
            Tab tab = mTabs.get(i);
            Page page = ConfigManager.getPage(tab.getDefaultPage());
            Bundle arguments = new Bundle();
            arguments.putParcelable(Extras.key(K.PARAMS.PAGE), page);
            String pageClassName = page.getClassName();
            return ReflectHelper.createFragment(pageClassName, arguments);
        }
    }

}
