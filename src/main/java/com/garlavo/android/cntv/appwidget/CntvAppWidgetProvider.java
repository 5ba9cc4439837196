/*
 * Runs a home-screen widget that lists sports entries, each with a row of league shortcuts, and
 * opens the splash activity with the tapped item's id, name and kind. The entry list is cached in
 * static state shared by every widget instance. A background task fills that cache: it first tries
 * a remote league list whose address comes from a layered config feed, and falls back to a bundled
 * JSON asset. Until data arrives the widget shows a loading panel. If loading fails, it shows an
 * offline panel whose retry button broadcasts back to this provider and starts the load again.
 */
package com.garlavo.android.cntv.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.activity.component.SplashActivity;
import com.garlavo.android.cntv.application.CntvApplication;
import com.garlavo.android.cntv.bean.league.Leagues;
import com.garlavo.android.cntv.bean.league.Players.Player;
import com.garlavo.android.cntv.bean.league.Players;
import com.garlavo.android.cntv.util.SimpleHttpDataService;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonConfigParser;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.ContainerConfig;
import com.garlavo.framework.application.config.ContainerConfigParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.util.CharArrayBuffer;
import org.w3c.dom.Element;

/**
 * Every method and field is static because the system may create a new provider instance for each
 * broadcast, so the cache and the running task must outlive any single instance.
 */
public class CntvAppWidgetProvider extends AppWidgetProvider {
    /**
     * Kind codes sent to the splash activity as an extra and as the first character of the click
     * action. TYPE_NONE marks the main enter button, which uses entry zero.
     */
    public static final int TYPE_NONE = 0;

    public static final int TYPE_PLAYER = 1;

    public static final int TYPE_LEAGUE = 2;

    /**
     * Because this is true, every guarded log call below runs.
     */
    private static final boolean DEBUG = true;

    private static final String TAG = "CntvAppWidgetProvider";

    /**
     * Asset read by loadLocalPlayers when the network path yields nothing. It is decoded with
     * DEFAULT_CHARSET.
     */
    private static final String DEFAULT_LEAGUE_FILE = "default_leagues.json";

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Action of the retry broadcast that the offline panel sends to this same provider. It is
     * handled in onReceive.
     */
    private static final String ACTION_APPWIDGET_RETRY = "com.garlavo.android.cntv.appwidget.action.APPWIDGET_RETRY";


    /**
     * Maps a lowercased, trimmed entry or league id to a drawable. An id with no key leaves the
     * image view as the layout defines it.
     */
    private static final Map<String, Integer> ICONS = new HashMap<String, Integer>();

    /**
     * The three arrays are parallel: slot i of each names the container, icon and label of the
     * i-th league in a row. The appwidget_leagues_count resource must not exceed their length of
     * eight, because the render loop indexes them directly.
     */
    private static final int[] LEAGUE_IDS = new int[] {R.id.item_page_appwidget_league_0, R.id.item_page_appwidget_league_1, R.id.item_page_appwidget_league_2, R.id.item_page_appwidget_league_3, R.id.item_page_appwidget_league_4, R.id.item_page_appwidget_league_5, R.id.item_page_appwidget_league_6, R.id.item_page_appwidget_league_7,};

    private static final int[] LEAGUE_ICON_IDS = new int[] {R.id.item_page_appwidget_league_icon_0, R.id.item_page_appwidget_league_icon_1, R.id.item_page_appwidget_league_icon_2, R.id.item_page_appwidget_league_icon_3, R.id.item_page_appwidget_league_icon_4, R.id.item_page_appwidget_league_icon_5, R.id.item_page_appwidget_league_icon_6, R.id.item_page_appwidget_league_icon_7,};

    private static final int[] LEAGUE_NAME_IDS = new int[] {R.id.item_page_appwidget_league_name_0, R.id.item_page_appwidget_league_name_1, R.id.item_page_appwidget_league_name_2, R.id.item_page_appwidget_league_name_3, R.id.item_page_appwidget_league_name_4, R.id.item_page_appwidget_league_name_5, R.id.item_page_appwidget_league_name_6, R.id.item_page_appwidget_league_name_7,};

    /**
     * Keeps at most one load in flight. It is cleared when the task posts a result or an error,
     * and when the last widget is removed.
     */
    private static LeaguesTask sLeaguesTask;

    /**
     * Shared lifecycle scope for the task. It is created when the first widget appears and
     * destroyed when the last one goes.
     */
    private static final TaskContext sTaskContext = new TaskContext();

    /**
     * Cached entry list. While it stays non-null, tryUpdateRemoteViews never starts another load.
     * Only resetPlayers or the first successful task sets it.
     */
    private static Player[] sPlayers;

    static {
        ICONS.put("football", R.drawable.home_logo_football);
        ICONS.put("basketball", R.drawable.home_logo_basketball);
        ICONS.put("tennis", R.drawable.home_logo_tennis);
        ICONS.put("billiards", R.drawable.home_logo_billiards);

        ICONS.put("afc", R.drawable.home_logo_afc);
        ICONS.put("atp", R.drawable.home_logo_atp);
        ICONS.put("australianopen", R.drawable.home_logo_australianopen);
        ICONS.put("bundesliga", R.drawable.home_logo_bundesliga);
        ICONS.put("cba", R.drawable.home_logo_cba);
        ICONS.put("chinaopen", R.drawable.home_logo_chinaopen);
        ICONS.put("csl", R.drawable.home_logo_csl);
        ICONS.put("frenchopen", R.drawable.home_logo_frenchopen);
        ICONS.put("lfp", R.drawable.home_logo_lfp);
        ICONS.put("nba", R.drawable.home_logo_nba);
        ICONS.put("seriea", R.drawable.home_logo_seriea);
        ICONS.put("uefa", R.drawable.home_logo_uefa);
        ICONS.put("usopen", R.drawable.home_logo_usopen);
        ICONS.put("wimbledon", R.drawable.home_logo_wimbledon);
        ICONS.put("wta", R.drawable.home_logo_wta);
        ICONS.put("fothers", R.drawable.home_logo_fothers);
        ICONS.put("bothers", R.drawable.home_logo_bothers);
        ICONS.put("tothers", R.drawable.home_logo_tothers);
        ICONS.put("americanpocket", R.drawable.home_logo_americanpocket);
        ICONS.put("asiancup", R.drawable.home_logo_asiancup);
        ICONS.put("sidepocket", R.drawable.home_logo_sidepocket);
        ICONS.put("snooker", R.drawable.home_logo_snooker);

        ICONS.put("nhl", R.drawable.home_logo_nhl);
        ICONS.put("hockey", R.drawable.home_logo_hockey);
    }

    /**
     * 此方法接收两个参数（appWidgetManager , appWidgetIds）。appWidgetManager就是用来更新Widget的，appWidgetIds则是Widget的id数组。
     * 注意，每次Widget有变化就会调用此方法用于更新。比如更改Widget大小 ；用户每次“触摸”此Widget，都会改变可用的Bundle选项，
     * 所以都会被调用到。同样的，此方法也是Widget第一次被创建时调用，所以，这样2者就使用此方法了。
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // tryUpdateRemoteViews returns true only when it has just started a load. A false result
        // with a cache means the widget can render now. A false result without a cache means a
        // task is already running, so the loading panel is shown.
        if (!tryUpdateRemoteViews(context) && sPlayers != null) {
            if (DEBUG) log("onUpdate", "update immediately.");
            appWidgetManager.updateAppWidget(appWidgetIds, updateRemoteViews(context, sPlayers));
        } else {
            if (DEBUG) log("onUpdate", "show loadding.");
            appWidgetManager.updateAppWidget(appWidgetIds, updateRemoteViews(context, true));
        }
    }

    /**
     * 当Widget第一次被创建时候调用，也就是如果你把Widget创建了好几个实体，只有第一个创建时调用。
     */
    @Override
    public void onEnabled(Context context) {
        if (DEBUG) log("onEnabled", "try update.");
        sTaskContext.create();
        tryUpdateRemoteViews(context);
    }

    /**
     * 当最后一个Widget被删除时候被调用
     */
    @Override
    public void onDisabled(Context context) {
        if (DEBUG) log("onDisabled", "destroy task.");
        if (sLeaguesTask != null) {
            sLeaguesTask.destroy();
            sLeaguesTask = null;
        }
        sTaskContext.destroy();
    }

    /**
     * Logs the instance because the system may build a fresh provider object for each broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DEBUG) log("onReceive", "current(" + this.toString() + ")");
        // The superclass call dispatches the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled before the custom action is checked.
        super.onReceive(context, intent);
        // Retry clicks arrive here. The result is pushed to every widget of this provider, not to
        // a given id list.
        if (ACTION_APPWIDGET_RETRY.equals(intent.getAction())) {
            if (!tryUpdateRemoteViews(context) && sPlayers != null) {
                if (DEBUG) log("onReceive", "update immediately.");
                final AppWidgetManager manager = AppWidgetManager.getInstance(context);
                manager.updateAppWidget(new ComponentName(context, CntvAppWidgetProvider.class), updateRemoteViews(context, sPlayers));
            } else {
                if (DEBUG) log("onReceive", "show loadding.");
                final AppWidgetManager manager = AppWidgetManager.getInstance(context);
                manager.updateAppWidget(new ComponentName(context, CntvAppWidgetProvider.class), updateRemoteViews(context, true));
            }
        }
    }

    /**
     * Lets other code replace the cache and redraw at once. players must be non-null and
     * non-empty, because rendering reads index 0 unconditionally.
     */
    public static void resetPlayers(final Context context, final Player[] players) {
        sPlayers = players;
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(new ComponentName(context, CntvAppWidgetProvider.class), updateRemoteViews(context, players));
    }

    /**
     * Examples: with no cache and no task, a task is created and true is returned. With no cache
     * and a running task, false is returned. With a cache, false is returned and nothing starts.
     */
    private static boolean tryUpdateRemoteViews(final Context context) {
        boolean result = false;
        if (sPlayers == null) {
            if (sLeaguesTask != null) {
                if (sLeaguesTask.isTaskRunning()) {
                    return result;
                } else {
                    // A finished task is destroyed before it is replaced, so its old scope is
                    // released.
                    sLeaguesTask.destroy();
                }
            }

            sLeaguesTask = new LeaguesTask(sTaskContext, context);
            sLeaguesTask.execute();
            result = true;
        }
        return result;
    }

    /**
     * Loads the entry list off the main thread. It holds the context weakly so a pending load does
     * not keep it alive.
     */
    private static class LeaguesTask extends Task<Player[]> {
        private final WeakReference<Context> mContextReference;

        public LeaguesTask(final TaskContext context, final Context applicationContext) {
            super(context);
            mContextReference = new WeakReference<Context>(applicationContext);
        }

        @Override
        protected boolean onPreExecute(final boolean refreshing) {
            return true;
        }

        @Override
        protected Player[] doInBackground() throws NotFoundException, ConnectionException, ParserException {
            // If the context has been collected, null is returned. onPostExecute then skips the
            // redraw.
            final Context context = mContextReference.get();
            if (context == null) {
                return null;
            }

            // Any exception from the network path is only printed, so the asset fallback still
            // runs.
            Player[] result = null;
            try {
                result = loadNetworkPlayers(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The asset is also used when the network path returns null, not only when it throws.
            if (result == null) {
                try {
                    result = loadLocalPlayers(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onError(final TaskError taskError, final boolean refreshing) {
            if (DEBUG) log("Task", "error.");
            // Clearing the field lets the next retry or update start a new task instead of seeing
            // a stale one.
            sLeaguesTask = null;
            final Context context = mContextReference.get();
            if (context != null) {
                if (DEBUG) log("Task", "error with context.");
                final AppWidgetManager manager = AppWidgetManager.getInstance(context);
                // false selects the offline panel, which has the retry button.
                manager.updateAppWidget(new ComponentName(context, CntvAppWidgetProvider.class), updateRemoteViews(context, false));
            }
        }

        @Override
        protected void onPostExecute(final Player[] players, final boolean refreshing) {
            if (DEBUG) log("Task", "success.");
            sLeaguesTask = null;
            // A list pushed through resetPlayers while the task ran takes precedence, and the
            // task's result is discarded.
            if (sPlayers == null) {
                sPlayers = players;
                final Context context = mContextReference.get();
                if (context != null) {
                    if (DEBUG) log("Task", "success with context.");
                    final AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    // A null result leaves the cache empty and shows the offline panel, so a retry
                    // will start a fresh load.
                    manager.updateAppWidget(new ComponentName(context, CntvAppWidgetProvider.class), players != null ? updateRemoteViews(context, players) : updateRemoteViews(context, false));
                }
            }
        }

        /**
         * Parses the bundled container config for configFeedUrl, then fetches that feed and merges
         * its params over the defaults. It then downloads and parses the list at leaguesUrl. Any
         * missing step returns null.
         */
        private Player[] loadNetworkPlayers(final Context context) throws Exception {
            ContainerConfig config = new ContainerConfig();
            new ContainerConfigParser(context).parse(CntvApplication.getDefaultConfig(context), config);
            final HashMap<String, String> params = config.getParams();
            if (params == null) {
                return null;
            }

            String url = ConfigManager.getValue("configFeedUrl", params);
            if (TextUtils.isEmpty(url)) {
                return null;
            }

            // The device id is passed only to the first feed lookup, where it selects an olist
            // address.
            final String did = DeviceUtil.getDeviceId(context);
            final CommonConfigParser.CommonConfig commonConfig = parseConfig(url, did);
            if (commonConfig == null) {
                return null;
            }

            final HashMap<String, String> configParams = commonConfig.getParams();
            if (configParams == null) {
                return null;
            }

            // Merging overwrites keys the defaults already hold, so a leaguesUrl from the remote
            // feed wins over the bundled one.
            params.putAll(configParams);

            final String leaguesData = SimpleHttpDataService.getRemoteData(ConfigManager.getValue("leaguesUrl", params));
            final Players players = CommonParser.parseFromString(leaguesData, new Players());
            if (players == null) {
                return null;
            }

            Player[] result = players.getPlayers();
            // An empty array is turned into null so doInBackground falls back to the asset.
            if (result == null || result.length == 0) {
                result = null;
            }

            return result;
        }

        /**
         * Reads the whole asset as text in 1024-char chunks into a buffer that starts at 4096
         * chars and grows as needed, then parses it. The reader is closed in finally whether
         * parsing succeeds or throws.
         */
        private Player[] loadLocalPlayers(final Context context) throws Exception {
            Player[] result = null;
            Reader reader = null;
            try {
                reader = new InputStreamReader(context.getAssets().open(DEFAULT_LEAGUE_FILE), DEFAULT_CHARSET);
                CharArrayBuffer buffer = new CharArrayBuffer(4 * 1024);
                char[] tmp = new char[1024];
                int length;
                while ((length = reader.read(tmp)) != -1) {
                    buffer.append(tmp, 0, length);
                }

                Players players = CommonParser.parseFromString(buffer.toString(), new Players());
                result = players.getPlayers();

                // An empty list is reported as null, so onPostExecute shows the offline panel
                // rather than an empty widget.
                if (result == null || result.length <= 0) {
                    result = null;
                }
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        /**
         * Loads the config feed; if it points to an olist url, that one is followed instead.
         */
        private static CommonConfigParser.CommonConfig parseConfig(final String url, final String did) throws ConnectionException, ParserException, NotFoundException {
            final Element element = DOMParser.parseFromXml(SimpleHttpDataService.getRemoteData(url)).getDocumentElement();
            final String olistUrl = CommonConfigParser.parseOlistUrl(element, did);
            final CommonConfigParser.CommonConfig config;
            if (olistUrl != null) {
                config = parseConfig(olistUrl, null);
            } else {
                config = new CommonConfigParser.CommonConfig();
                CommonConfigParser.parseParams(element, config);
            }
            return config;
        }
    }

    /**
     * 创建RemoteViews，并进行预设
     */
    private static RemoteViews updateRemoteViews(final Context context, final Player[] players) {
        final String packageName = context.getPackageName();
        final RemoteViews views = new RemoteViews(packageName, R.layout.page_appwidget);
        // Content panel shown, loading and offline panel hidden.
        toogleState(views, false);
        final Player allPlayer = players[0];
        setOnClickPendingIntent(context, views, R.id.appwidget_enter, allPlayer.getId(), allPlayer.getName(), TYPE_NONE);

        final int playersCount = context.getResources().getInteger(R.integer.appwidget_player_count);
        final int leaguesCount = context.getResources().getInteger(R.integer.appwidget_leagues_count);
        // Rows are rebuilt from nothing on each render, so repeated updates do not stack duplicate
        // rows.
        views.removeAllViews(R.id.appwidget_players);
        for (int playerIndex = 1; playerIndex < players.length && playerIndex <= playersCount; playerIndex++) {
            final Player player = players[playerIndex];
            final RemoteViews rowViews = new RemoteViews(packageName, R.layout.item_page_appwidget_row);
            views.addView(R.id.appwidget_players, rowViews);
            final String playerId = player.getId();
            setImageViewResource(rowViews, R.id.item_page_appwidget_player_icon, playerId);
            setOnClickPendingIntent(context, rowViews, R.id.item_page_appwidget_player_icon, playerId, player.getName(), TYPE_PLAYER);
            final Leagues[] leaguesArray = player.getLeagues();
            // An entry with no leagues still gets its row and icon, but no league slots are
            // filled.
            if (leaguesArray == null || leaguesArray.length == 0) {
                continue;
            }

            // Each row is capped by both the entry's league count and the leaguesCount resource.
            // For example, 6 leagues with a cap of 4 fill slots 0 to 3.
            for (int leagueIndex = 0; leagueIndex < leaguesArray.length && leagueIndex < leaguesCount; leagueIndex++) {
                final Leagues league = leaguesArray[leagueIndex];
                final String leagueId = league.getId();
                // Only the slots that receive a league are made visible here.
                rowViews.setViewVisibility(LEAGUE_IDS[leagueIndex], View.VISIBLE);
                rowViews.setTextViewText(LEAGUE_NAME_IDS[leagueIndex], league.getName());
                setImageViewResource(rowViews, LEAGUE_ICON_IDS[leagueIndex], leagueId);
                setOnClickPendingIntent(context, rowViews, LEAGUE_IDS[leagueIndex], leagueId, league.getName(), TYPE_LEAGUE);
            }
        }
        return views;
    }

    /**
     * true gives the loading text with no retry button. false gives the offline text plus a retry
     * button.
     */
    private static RemoteViews updateRemoteViews(final Context context, final boolean loadding) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.page_appwidget);
        toogleState(views, true);
        views.setTextViewText(R.id.appwidget_state_text, context.getString(loadding ? R.string.APPWIDGET_LOADING : R.string.APPWIDGET_OFFLINE));
        if (loadding) {
            views.setViewVisibility(R.id.appwidget_state_retry, View.GONE);
        } else {
            views.setViewVisibility(R.id.appwidget_state_retry, View.VISIBLE);
            final Intent intent = new Intent(context, CntvAppWidgetProvider.class);
            intent.setAction(ACTION_APPWIDGET_RETRY);
            // The explicit component makes the broadcast reach only this provider, where onReceive
            // matches the retry action.
            views.setOnClickPendingIntent(R.id.appwidget_state_retry, PendingIntent.getBroadcast(context, 0, intent, 0));
        }
        return views;
    }

    /**
     * true shows the loading or offline panel and hides the content. false does the reverse.
     */
    private static void toogleState(final RemoteViews views, final boolean forState) {
        if (forState) {
            views.setViewVisibility(R.id.appwidget_content, View.GONE);
            views.setViewVisibility(R.id.appwidget_state, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.appwidget_content, View.VISIBLE);
            views.setViewVisibility(R.id.appwidget_state, View.GONE);
        }
    }

    /**
     * The id is trimmed and lowercased with Locale.ROOT before lookup, so " NBA " matches the
     * "nba" key in ICONS whatever the device locale.
     */
    private static void setImageViewResource(final RemoteViews views, final int viewId, final String apiID) {
        if (views == null || apiID == null) {
            return;
        }
        final Integer icon = ICONS.get(apiID.trim().toLowerCase(Locale.ROOT));
        if (icon != null) {
            views.setImageViewResource(viewId, icon);
        }
    }

    /**
     * All click intents share request code 0 and flags 0. PendingIntent matching ignores extras,
     * so the unique action is what keeps each button's extras apart. For example, kind 2, id "nba"
     * and name "NBA" give the action "2nbaNBA".
     */
    private static void setOnClickPendingIntent(final Context context, final RemoteViews views, final int viewId, final String id, final String name, final int type) {
        final Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed because the activity is started from outside any activity. CLEAR_TOP
        // drops activities above an existing splash instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(String.valueOf(type) + id + name);
        intent.putExtra(Extras.key(K.APPWIDGET.FROM_APPWIDGET), true);
        intent.putExtra(Extras.key(K.APPWIDGET.ID), id);
        intent.putExtra(Extras.key(K.APPWIDGET.NAME), name);
        intent.putExtra(Extras.key(K.APPWIDGET.TYPE), type);
        views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, 0, intent, 0));
    }

    /**
     * The DEBUG check is repeated here, so any direct call is still silenced when DEBUG is off.
     */
    private static void log(String method, String message) {
        if (DEBUG) {
            Log.d(TAG, method + ": " + message);
        }
    }

}
