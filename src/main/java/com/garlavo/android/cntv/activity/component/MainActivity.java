package com.garlavo.android.cntv.activity.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlavo.android.cntv.C;
import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.bean.game.LinkGame;
import com.garlavo.android.cntv.bean.game.Program;
import com.garlavo.android.cntv.bean.home.HomeDL;
import com.garlavo.android.cntv.bean.video.NewsVideos;
import com.garlavo.android.cntv.component.NavigationComposite;
import com.garlavo.android.cntv.component.account.AccountHolder;
import com.garlavo.android.cntv.fragment.component.ScheduleDetailFragment;
import com.garlavo.android.cntv.fragment.component.content.HomeFragment;
import com.garlavo.android.cntv.fragment.component.content.NewsVideoFragment;
import com.garlavo.android.cntv.fragment.component.content.ProgramListFragment;
import com.garlavo.android.cntv.util.ClientTimestampHelper;
import com.garlavo.android.cntv.util.DeepLinkUtil;
import com.garlavo.android.cntv.util.DeviceUtil;
import com.garlavo.android.cntv.util.FragmentHelper;
import com.garlavo.android.cntv.util.ReceiverHelper;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.android.cntv.widget.MenuLayout;
import com.garlavo.android.cntv.widget.player.CNTVVideoController;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.event.NLTrackingEventParams;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.Page;
import com.garlavo.framework.application.config.Tab;

public class MainActivity extends CntvBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, NavigationComposite.NavigationCallback,
        HomeFragment.Callback, MenuLayout.Callback, ScheduleDetailFragment.Callback,
        ProgramListFragment.Callback, CNTVVideoController.Callback, NewsVideoFragment.Callback {

    public static final int REQUEST_CODE_CALENDAR = 101;

    private DrawerLayout mDrawerLayout;
    private NavigationComposite mNavigationComposite;
    private MenuLayout mMenuLayout;
    private TextView mPageTitle;
    private ClientTimestampHelper mClientTimestampHelper;
    private AccountHolder mAccountHolder ;

    /**
     * All four callbacks are empty, so adding this listener in initComponent changes no drawer
     * behaviour.
     */
    private DrawerLayout.DrawerListener mDrawerLayoutListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }

    };
    /**
     * Registered in onCreate before initComponent assigns mAccountHolder, which is why that field
     * is null-checked here.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAccountHolder != null) {
                mAccountHolder.onAccountChanged();
            }
            mMenuLayout.notifyTabsChanged();

            // Track login success.
            if (CustomData.getCurrentInstance().hasLogin()) {
                NLTrackingEventParams params = new NLTrackingEventParams();
                params.setTrackAction("loginSuccess");
                NLTracking.getInstance().track(params);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ReceiverHelper.registerAccountChanged(this, mBroadcastReceiver);
        // update() runs at creation and stop() runs in onDestroy, so the helper's work spans the
        // activity's lifetime.
        mClientTimestampHelper = new ClientTimestampHelper("clientTimestamp",
                "clientTimestampFrequency");
        mClientTimestampHelper.update();
        // Must exist before linkToTab and deepLinkToDetails below, which both call into it.
        mNavigationComposite = new NavigationComposite(this, this);
        initComponent();
        // Restores the tab id that onFragmentChanged saved the last time a fragment was shown.
        linkToTab(SettingsUtil.getSelectTab(this));
        // After the restore, so a channel link's tab is not replaced. Later links arrive through
        // onNewIntent.
        deepLinkToDetails(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        deepLinkToDetails(intent);
    }

    @Override
    public void onBackPressed() {
        // NavigationComposite gets the first chance at back, for example to pop a stacked page;
        // only when it returns false does the activity's default back run.
        if (!mNavigationComposite.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The helper is stopped and the receiver unregistered before super.onDestroy, so neither
        // outlives the activity.
        mClientTimestampHelper.stop();
        ReceiverHelper.unregister(this, mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Toggles the start drawer from the title bar collapse button.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsUtil.setDisplayScores(this, isChecked);
        // The setting is saved before the broadcast, so any receiver that reads it gets the new
        // value.
        sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_SCORE_CHANGED)));
    }

    @Override
    public void onMenuSelected(Tab tab) {
        // Toggles the drawer in the same way as onClick, so a selection made in the open drawer
        // closes it.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }

         // A tab with no matching page shows nothing; pages that FragmentHelper treats as primary
         // replace the tab content, and all others are shown through showPage.
         Page page = C.CNTVPage.getPage(this, tab);
         if (page != null) {
             if (FragmentHelper.isPrimaryFragment(page)) {
                 mNavigationComposite.showPrimaryFragment(page);
             } else {
                 mNavigationComposite.showPage(page);
             }
         }
    }

    @Override
    public void onFragmentChanged(Page page) {
        // Keeps the title and the saved tab id in step with what NavigationComposite displays, and
        // onCreate restores that id on the next launch.
        mPageTitle.setText(page.getName());
        SettingsUtil.setSelectedTab(this, page.getId());
    }

    @Override
    public void onDLItemClick(HomeDL.Dl dl) {
        // A channel link selects the channel tab in the menu and shows it; game links open details
        // and program links open the player; other kinds of link, or null details, do nothing.
        if(dl.isChannelLink()){
            mMenuLayout.setSelectTab(C.CNTVPage.CHANNEL);
            mNavigationComposite.showPrimaryFragment(C.CNTVPage.getPage(this, C.CNTVPage.CHANNEL));
        }else {
            if(dl.getDetails() != null ){
                IDetails iDetails = dl.getDetails();
                if(dl.isGameLink()){
                    showDetails(iDetails);
                }else if(dl.isProgramLink()){
                    // The cast depends on program links carrying Program details.
                    watchProgram((Program) iDetails);
                }
            }
        }
    }

    @Override
    public void showPage(String id) {
        mNavigationComposite.showPage(C.CNTVPage.getPage(this, id));
    }

    @Override
    public void showDetails(IDetails details) {
        mNavigationComposite.showContentDetails(details);
    }

    @Override
    public void linkToTab(String id, String... linkIds) {
        // setSelectTab returns null for an unknown id, and then nothing is shown; the link ids
        // become fragment arguments, so a channel deep link with id "42" reaches the channel
        // fragment as linkToTab(CHANNEL, "42").
        Tab tab = mMenuLayout.setSelectTab(id);
        if (tab != null) {
            Page page = C.CNTVPage.getPage(this, tab);
            mNavigationComposite.showPrimaryFragment(page, FragmentHelper.newArguments(linkIds));
        }
    }

    @Override
    public void watchVideos(NewsVideos.NewsVideo video) {
        // Both watch methods push the player page, with the video or program packed as its
        // arguments.
        mNavigationComposite.showPage(C.CNTVPage.getPage(this, C.CNTVPage.PLAYER), FragmentHelper.newArguments(video));
    }

    @Override
    public void watchProgram(Program program) {
        mNavigationComposite.showPage(C.CNTVPage.getPage(this, C.CNTVPage.PLAYER), FragmentHelper.newArguments(program));
    }

    /**
     * @param lock true, locked
     *             false, unlocked
     */
    public void lockDrawerLayout(boolean lock) {
        // Locked keeps the start drawer closed and blocks opening it; unlocked restores normal
        // opening.
        mDrawerLayout.setDrawerLockMode(lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
    }

    private void initComponent() {
        mAccountHolder = new AccountHolder(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
        mDrawerLayout.addDrawerListener(mDrawerLayoutListener);
        mMenuLayout = (MenuLayout) findViewById(R.id.menu_layout);
        mMenuLayout.setMenuSelectedListener(this);
        mPageTitle = (TextView) findViewById(R.id.page_title);
        View menuCollapseButton = findViewById(R.id.main_title_bar_collapse);
        menuCollapseButton.setOnClickListener(this);
        SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.main_title_score_switch);
        // Checked state is set before the listener is attached, so restoring the saved value does
        // not fire onCheckedChanged or its broadcast.
        switchCompat.setChecked(SettingsUtil.isDisplayScores(this));
        switchCompat.setOnCheckedChangeListener(this);
        TextView version = (TextView) findViewById(R.id.main_nav_version_text);
        version.setText(getString(R.string.APP_VERSION, DeviceUtil.getAppVersionName(this)));
    }

    /**
     * A game link whose serialized LinkGame carries a game opens its details; a game link without
     * one falls back to the schedules tab with the parsed id; any other deep link opens the
     * channel tab with that id.
     */
    private void deepLinkToDetails(Intent intent) {
        if(DeepLinkUtil.isDeepLinkIntent(intent)){
            String id = DeepLinkUtil.parseDeepLinkId(intent);
            if(DeepLinkUtil.isDeepLinkToGame(intent)){
                LinkGame linkGame = (LinkGame) intent.getSerializableExtra(Extras.key(K.EXTRA.DEEP_LINK_OBJ));
                if(linkGame != null && linkGame.getGame() != null){
                    showDetails(linkGame.getGame());
                }else {
                    linkToTab(C.CNTVPage.SCHEDULES, id);
                }
            }else{
                linkToTab(C.CNTVPage.CHANNEL, id);
            }
        }
        // Data is cleared whether or not a link was handled, so the intent no longer carries its
        // URI after this call.
        intent.setData(null);
    }

}
