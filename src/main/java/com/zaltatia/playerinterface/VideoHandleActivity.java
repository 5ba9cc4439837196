/*
 * Acts as a short-lived launcher for the stereo movie player. It shows an animated loading image,
 * copies the channel and programme details from its launching intent into Config's static fields,
 * then starts MoviePlayerGLActivity with the given URL and finishes itself. It also registers as
 * the ForcetvPlay listener, so a play event can start the player with the URL that event carries.
 * The Config fields are written before the player is started.
 */
package com.zaltatia.playerinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.forcetech.ForcetvEvent;
import com.forcetech.ForcetvPlay;
import com.forcetech.OnForceTvPlayListener;

public class VideoHandleActivity extends Activity implements OnForceTvPlayListener {
	private static final String TAG_DEFINITION = "MDGDefinitionChange";
	private WebView mWebView;
	ForcetvPlay mForcePlayer;

	public enum DefinitionsType {
		Normal_High_Super,
		Normal_High,
		High_Super,
		Normal_Super,
		One_Definition
	}

	private Utils.DefinitionMode mDefaultDefinitionMode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Layout and view are looked up by resource name at runtime, so renaming either resource
		// fails only when this activity runs.
		setContentView(getResources().getIdentifier("videourlhandleactivity",
                "layout", getPackageName()));
		mWebView = (WebView) findViewById(getResources().getIdentifier(
				"webViewvdieourlhandle", "id", getPackageName()));
		mDefaultDefinitionMode=Utils.DefinitionMode.Normal_Definition;
		if (Build.VERSION.SDK_INT >= 11) {
			// setLayerType exists only from API 11, hence the version check.
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Transparent background behind the loading animation.
		mWebView.setBackgroundColor(0);
		WebSettings settings = mWebView.getSettings();
                // From API 19 the page is fitted to the view width through wide viewport and
                // overview mode; older versions turn off zoom and use single-column layout
                // instead.
                if (Build.VERSION.SDK_INT >= 19) {
                    settings.setUseWideViewPort(true);
                    settings.setLoadWithOverviewMode(true);
                } else {
                    settings.setSupportZoom (false);
                    settings.setLayoutAlgorithm (WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                }
		mWebView.loadUrl("file:///android_asset/mdgloading.gif");

		// OnPlayEvent below receives events from the shared ForcetvPlay instance through this
		// registration.
		mForcePlayer = ForcetvPlay.getInstance();
		mForcePlayer.setOnBangTvPlayListener(this);

		Intent channelIntent = getIntent();
		// getExtras() returns null when the intent has no extras, so this activity has to be
		// started with them.
		Bundle bundle = channelIntent.getExtras();
        String httpurl = bundle.getString("httpurl");

        Config.mChannelServer = bundle.getString("server");
        Config.mSecurityLink = bundle.getString("link");
        Config.gMovieName = bundle.getString("name");
		Config.gUserName = bundle.getString("username");
		Config.gKey=bundle.getString("key");
		Config.gprogramSeriesId=bundle.getString("programSeriesId");
		// Duration defaults to 0 when the extra is absent.
		Config.gMovieDuration=bundle.getLong("duration",0);

		Intent i;
		i = new Intent(this, MoviePlayerGLActivity.class);
		Bundle b = new Bundle();
		b.putString("httpurl", httpurl);
        // A direct launch always reports definition change as unsupported.
        boolean isSupportDefinitionChange = false;
		b.putBoolean("isSupportDefinitionChange",isSupportDefinitionChange);
		i.putExtras(b);
		startActivity(i);
		// Finishing right after startActivity removes this activity from the back stack, so Back
		// from the player does not come here.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void OnPlayEvent(ForcetvEvent event) {
		Log.e(TAG_DEFINITION,"get event "+event.getAction());
		// Only action 1 starts the player; any other action is just logged.
		if (event.getAction() == 1) {
            Intent i;
        	i = new Intent(this, MoviePlayerGLActivity.class);
			Bundle b = new Bundle();
			b.putString("httpurl",event.getPlayurl());
            boolean isSupportDefinitionChange;
            // Switching is offered unless Config.mFileNameMap holds exactly one entry, so an empty
            // map also counts as supported.
            if(Config.mFileNameMap.size()==1)
            {
            	isSupportDefinitionChange=false;
            }
            else
            {
            	isSupportDefinitionChange=true;
            }
			b.putBoolean("isSupportDefinitionChange",isSupportDefinitionChange);
			i.putExtras(b);
			startActivity(i);
			finish();
		}
	}
}
