package com.zaltatia.playerinterface;

import android.content.Context;
import android.content.Intent;

/** Receives the player's headset plug broadcasts. */
public interface OnHeadsetPlugListener {
	void onReceive(Context context, Intent intent);
}
