/*
 * Shows a screen with a text field and a play button. An empty field plays a built-in HLS test
 * address at once. Any other input goes to VideoUtils.getVideoPlay on a worker thread, and the
 * result is parsed by VideoUrl.getTrueUrl and handed to PlayTools.startPlay. Pressing back
 * finishes the activity and ends the whole process.
 */
package com.calbelio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.zaltatia.playercontroller.PlayTools;
import com.zaltatia.playercontroller.VideoUrl;
import com.calbelio.R;
import com.ysect.utils.VideoUtils;

public class MainActivity extends Activity{

	private Button play;
	private EditText et;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_loading);
		play = (Button) findViewById(R.id.play);
		et = (EditText) findViewById(R.id.et);

		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Trimming makes input of only spaces count as empty, so it falls through to the
				// default address.
				String url = et.getText().toString().trim();
				if (TextUtils.isEmpty(url)){
					// 未输入地址时播放默认测试地址
					String path = "http://play.videohost.example/123454441/3/72/e6/6a/hls/d8792df6e5879c30df066013da2e43da_4.m3u8?duration=549\\u0026owner=123454441\\u0026path=%2F123454441%2F3%2F72%2Fe6%2F6a%2Fhls%2Fd8792df6e5879c30df066013da2e43da_4.m3u8\\u0026quality=1080P\\u0026sign=YOUR_SIGNATURE\\u0026timestamp=1469175806\\u0026title=Demo%E5%B9%BF%E5%91%8A2.mp4\\u0026vid=372e66a64e4811e6af2506d96dcff49f\\u0026\\u0026para1=yyy\\u0026para2=xxx";
					// The last argument is 2, the same value that resolved addresses without
					// ".mp4" get in requestTrueAddress.
					PlayTools.startPlay(MainActivity.this,"测试地址",path ,2);
				}else{
					requestTrueAddress(url);
				}

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down action of the back key is handled here; all other keys and the up action
		// go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			int i = android.os.Process.myPid();
			android.os.Process.killProcess(i);
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 请求真实视频地址并播放
	 */
	public void requestTrueAddress(final String playURL) {
		Log.e("video" ,"requestTrueAddress");
		// Empty input does nothing; the click handler already filters it, so this check only
		// matters for other callers.
		if (!TextUtils.isEmpty(playURL)) {
			Log.e("video" ,playURL);
			// A new thread is started on every call, so repeated clicks run separate lookups side
			// by side.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String vinfo = VideoUtils.getVideoPlay(playURL, "real");
					Log.e("video" ,vinfo);
					final VideoUrl videoUrl = VideoUrl.getTrueUrl(vinfo);

					// A null result or an empty vurl ends the thread without playing anything.
					if (videoUrl != null && !TextUtils.isEmpty(videoUrl.vurl)) {
						Log.e("video" ,videoUrl.vurl);
						// Any address containing ".mp4" anywhere, including in its query string,
						// gets 3; every other address gets 2.
						if (videoUrl.vurl.contains(".mp4")){
							PlayTools.startPlay(MainActivity.this, "测试地址", videoUrl.vurl, 3);
						}else{
							PlayTools.startPlay(MainActivity.this, "测试地址", videoUrl.vurl, 2);
						}
					}
				}
			}).start();
		}
	}
}
