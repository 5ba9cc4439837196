/*
 * Shows a caller-supplied message in a fixed layout with image views. Back and Home presses are
 * swallowed and outside touches do not cancel it, so neither a key nor a tap dismisses it.
 */
package com.zaltatia.playercontroller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelio.R;

public class DialogNetTips extends Dialog implements View.OnClickListener {

	public TextView textView;
	public ImageView img, yes, cancle;
	/**
	 * 与外部交互数据
	 */
	private Context mcontext;
	private Activity act;

	public DialogNetTips(Context context, String strDisk) {
		super(context, R.style.exitdg);
		mcontext = context;
		setContentView(R.layout.dlg_nettips2);
		img = (ImageView) findViewById(R.id.img);
		textView = (TextView) findViewById(R.id.text);
		textView.setText(strDisk);
		yes = (ImageView) findViewById(R.id.send);
		cancle = (ImageView) findViewById(R.id.cancle);

		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so Back never reaches the Dialog's default cancel
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
