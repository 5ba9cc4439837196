package com.garlavo.android.cntv.activity.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.CntvBaseActivity;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.league.Players.Player;
import com.garlavo.android.cntv.tracker.AnalyticsUtil;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.android.nltracking.NLTracking;
import com.garlavo.android.nltracking.js.JSObject;
import com.garlavo.android.nltracking.js.JSTracker;
import com.garlavo.framework.application.config.ConfigManager;

public class LeaguesSelectActivity extends CntvBaseActivity implements View.OnClickListener {

    private Player[] mPlayers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mPlayers = CustomData.getCurrentInstance().getPlayers().getPlayers();

        setContentView(R.layout.page_leagues_select);

        initComponent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with PAGE_STOP in onPause, so each visible span of the page is reported with the
        // same pageName.
        NLTracking.getInstance().trackPage(JSTracker.EventType.PageStartDefault.PAGE_START, new JSObject.JSObjectBuilder()
                .put("pageName", "LeaguesPage")
                .put("productId", null)
                .build());
    }

    @Override
    public void onPause() {
        super.onPause();
        NLTracking.getInstance().trackPage(JSTracker.EventType.PageStopDefault.PAGE_STOP, new JSObject.JSObjectBuilder()
                .put("pageName", "LeaguesPage")
                .put("productId", null)
                .build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_leagues_select_iKnow:
                if (mAnalyticsTracker != null) {
                    mAnalyticsTracker.trackEvent(AnalyticsUtil.getSelectEvent("Leagues I Know"));
                }
                // Example: with players [A, B] and no stored selection, A's id and name are saved
                // at level 1 before leaving. If a selection already exists, it is kept unchanged.
                if (SettingsUtil.getSelectedCategory(this, true) == null && mPlayers != null && mPlayers.length > 0) {
                    final String name = mPlayers[0].getName();
                    final String id = mPlayers[0].getId();
                    SettingsUtil.setSelectedCategory(this, id, name, 1);
                }
                startMainActivity();
                break;
        }
    }

    private void initComponent() {
        findViewById(R.id.page_leagues_select_iKnow).setOnClickListener(this);

        initLeagues();
    }

    private void initLeagues() {
        if (mPlayers != null && mPlayers.length > 0) {
            ViewGroup rootLayout = (ViewGroup) findViewById(R.id.page_leagues_select_leagues);
            // Cleared first, so building the list again does not duplicate rows.
            rootLayout.removeAllViews();

            for (int i = 0; i < mPlayers.length; i++) {
                final String name = mPlayers[i].getName();
                final String id = mPlayers[i].getId();

                // Inflated with attachToRoot false. The row is added to rootLayout only further
                // down, and only for players whose getLeagues() is not null.
                View playerLayout = getInflater().inflate(R.layout.item_page_leagues_select_player, rootLayout, false);
                View iconView = playerLayout.findViewById(R.id.comp_page_leagues_select_player_icon);
                // The leagueId parameter is "home_logo_" followed by the player id. For id "7"
                // that gives "home_logo_7", used with the colour logo template.
                fetchThemedImage(ConfigManager.getValue("leagueColorLogoUrl", null, new String[][] {{ "leagueId", "home_logo_" + mPlayers[i].getId() }}), iconView);
                // The listener captures the final copies of name and id, so each icon saves its
                // own player rather than the last one in the loop.
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAnalyticsTracker != null) {
                            mAnalyticsTracker.trackEvent(AnalyticsUtil.getSelectEvent(name));
                        }
                        SettingsUtil.setSelectedCategory(LeaguesSelectActivity.this, id, name, 1);
                        startMainActivity();
                    }
                });

                if (mPlayers[i] != null && mPlayers[i].getLeagues() != null) {
                    ViewGroup leaguesLayout = (ViewGroup) playerLayout.findViewById(R.id.comp_page_leagues_select_player_leagues);

                    // Adds one row per league; each row saves that league at level 2.
                    for (int j = 0; j < mPlayers[i].getLeagues().length; j++) {
                        final String leaguesName = mPlayers[i].getLeagues()[j].getName();
                        final String leaguesId = mPlayers[i].getLeagues()[j].getId();
                        View leaguesItemLayout = getInflater().inflate(R.layout.item_page_leagues_select_league, leaguesLayout, false);

                        ImageView playerIcon = (ImageView) leaguesItemLayout.findViewById(R.id.comp_page_leagues_select_leagues_icon);
                        // Same id scheme as the player icon, but uses the "leagueLogoUrl"
                        // template.
                        fetchThemedImage(ConfigManager.getValue("leagueLogoUrl", null, new String[][] {{ "leagueId", "home_logo_" + mPlayers[i].getLeagues()[j].getId() }}), playerIcon);

                        TextView playerName = (TextView) leaguesItemLayout.findViewById(R.id.comp_page_leagues_select_leagues_name);
                        playerName.setText(leaguesName);

                        leaguesItemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mAnalyticsTracker != null) {
                                    mAnalyticsTracker.trackEvent(AnalyticsUtil.getSelectEvent(leaguesName));
                                }
                                SettingsUtil.setSelectedCategory(LeaguesSelectActivity.this, leaguesId, leaguesName, 2);
                                startMainActivity();
                            }
                        });
                        leaguesLayout.addView(leaguesItemLayout);
                    }

                    rootLayout.addView(playerLayout);
                }
            }
        }
    }

    /**
     * Launches MainActivity and forwards the Uri this activity was started with, if any. This
     * activity does not call finish itself.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP makes an existing MainActivity instance in the task come to the front,
        // removing the activities above it, including this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent indent = getIntent();
        if (indent != null) {
            intent.setData(indent.getData());
        }
        startActivity(intent);
    }
}
