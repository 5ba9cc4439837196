/*
 * Drives an ad strip. Construction puts a default image into the AdView; when an ad URL is
 * configured, a background task then fetches an ad feed filtered by a player id and adds one
 * clickable image per ad. When the user closes the container, that choice is recorded in
 * CustomData so later openAd calls keep it hidden. The second constructor has no container, so
 * openAd and closeAd do nothing for that holder.
 */
package com.garlavo.android.cntv.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.account.Account;
import com.garlavo.android.cntv.bean.ad.Ad;
import com.garlavo.android.cntv.bean.ad.AdRoller;
import com.garlavo.android.cntv.bean.league.Leagues;
import com.garlavo.android.cntv.bean.league.Players.Player;
import com.garlavo.android.cntv.bean.league.Players;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.android.cntv.widget.AdView;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class AdHolder {

	private Activity mActivity;
	private TaskContext mTaskContext;
	private ImageTaskContext mImageTaskContext;
	private View mAdContainer;
	private AdView mAdView;

	public AdHolder(Activity activity, TaskContext taskContext,
			ImageTaskContext imageTaskContext, RelativeLayout viewContainer) {
		mActivity = activity;
		mTaskContext = taskContext;
		mImageTaskContext = imageTaskContext;
		mAdContainer = viewContainer
				.findViewById(R.id.comp_base_content_ad_container);
		mAdView = (AdView) viewContainer.findViewById(R.id.comp_base_content_ad);
		View closeBtn = viewContainer
				.findViewById(R.id.comp_base_content_ad_close);
		initAdComponent(closeBtn);
	}

	public AdHolder(Activity activity, TaskContext taskContext,
			ImageTaskContext imageTaskContext, AdView adView) {
		mActivity = activity;
		mTaskContext = taskContext;
		mImageTaskContext = imageTaskContext;
		mAdView = adView;
		initAdComponent(null);
	}

	/**
	 * Ads show only when the isShowAd config value parses as true and either there is no account
	 * or the account is a trial user.
	 */
	public static boolean isShowAd() {
		if (ParseUtil.parseBoolean(ConfigManager.getValue("isShowAd"))) {
			Account account = CustomData.getCurrentInstance().getAccount();
			return account == null || account.isTrialUser();
		}
		return false;
	}

	/**
	 * Does nothing once the user has closed ads, so a user-closed strip stays hidden on later
	 * calls.
	 */
	public void openAd() {
		if (mAdContainer != null
				&& !CustomData.getCurrentInstance().isUserClosedAds()) {
			mAdContainer.setVisibility(View.VISIBLE);
			CustomData.getCurrentInstance().setClosedAdsFlag(false);
		}
	}

	/**
	 * userClosed is true only from the close button, so other closes hide the strip without
	 * blocking later openAd calls; the ad view is destroyed either way.
	 */
	public void closeAd(boolean userClosed) {
		if (mAdContainer != null) {
			mAdContainer.setVisibility(View.GONE);
			if (userClosed)
				CustomData.getCurrentInstance().setClosedAdsFlag(true);
			mAdView.destroy();
		}
	}

	public void destroy() {
		if (mAdView != null)
			mAdView.destroy();
	}

	/**
	 * The default image is added first so the view shows something before the remote feed arrives,
	 * or if it never does. The feed task runs only when adUrl is configured.
	 */
	private void resetAds() {
		if (mAdView != null) {
			ImageView iv = new ImageView(mActivity);
			iv.setImageResource(R.drawable.page_sidebar_base_bottom_ad);
			mAdView.addDefaultAdView(iv);
		}
		if (!TextUtils.isEmpty(ConfigManager.getValue("adUrl")))
			new LoadAdTask().execute();
	}

	private void initAdComponent(View closeView) {
		if (closeView != null)
			closeView
					.setOnClickListener(new android.view.View.OnClickListener() {

						public void onClick(View v) {
							closeAd(true);
						}
					});
		resetAds();
	}

	/**
	 * Each ad's duration is stored as its image view's tag, and its image loads asynchronously
	 * into the view after the view is added.
	 */
	private void showAds(Ad adArray[]) {
		if (adArray != null && mAdView != null) {
			for (int i = 0; i < adArray.length; i++) {
				ImageView iv = new ImageView(mActivity);
				final Ad ad = adArray[i];
				iv.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						String str = ad.getLink();
						if (!TextUtils.isEmpty(str))
							try {
								mActivity.startActivity(new Intent(
										"android.intent.action.VIEW", Uri
												.parse(str)));
							} catch (Exception e) {
								return;
							}
					}
				});
				iv.setTag(Integer.valueOf(ad.getDuration()));
				mAdView.addAdView(iv);
				ImageFetcher.getPersistentFetcher().execute(
						ImageTask.obtain(mImageTaskContext, ad.getImage(), iv));
			}
		}
	}

	/**
	 * Fetches the ad feed off the main thread and passes the parsed ads to showAds. Errors are
	 * ignored, so a failed load leaves only the default image.
	 */
	private class LoadAdTask extends Task<Ad[]> {

		private String mPlayerParam[];

		protected boolean onPreExecute(boolean fromCache) {
			return true;
		}

		/**
		 * Picks the playerId query pair. A selected category of type 1 supplies its own id as the
		 * player id; otherwise the first player whose leagues include the selected category id is
		 * used. With no match, mPlayerParam stays null.
		 */
		public LoadAdTask() {
			super(mTaskContext);
			SettingsUtil.CategorySettings categorySettings = SettingsUtil.getSelectedCategory(
					mActivity, false);
			if (categorySettings.type == 1) {
				mPlayerParam = (new String[] { "playerId", categorySettings.id });
				return;
			}
			Players players = CustomData.getCurrentInstance().getPlayers();
			if (players == null || players.getPlayers() == null)
				return;
			Player playerArray[] = players.getPlayers();
			for (Player player : playerArray) {
				if (player.getLeagues() != null) {
					Leagues leaguesArray[] = player.getLeagues();
					for (Leagues leagues : leaguesArray)
						if (leagues.getId().equals(categorySettings.id)) {
							mPlayerParam = (new String[] { "playerId",
									player.getId() });
							return;
						}

				}
				if (mPlayerParam != null)
					return;
			}
		}

		/**
		 * Resolves adFeedUrl with the playerId pair as its parameter. Any exception is swallowed,
		 * so this returns whatever AdRoller holds, possibly nothing, instead of reporting an
		 * error.
		 */
		protected Ad[] doInBackground()
				throws NotFoundException, ConnectionException,
				ParserException {
			AdRoller adRoller = new AdRoller();
			try {
				String url = ConfigManager.getValue("adFeedUrl", null,
						(new String[][] { mPlayerParam }));
				CommonParser.parse(url, adRoller);
			} catch (Exception e) {
			}
			return adRoller.getAd();
		}

		protected void onError(TaskError taskerror, boolean fromCache) {
		}

		protected void onPostExecute(Ad adArray[], boolean fromCache) {
			showAds(adArray);
		}

	}

}
