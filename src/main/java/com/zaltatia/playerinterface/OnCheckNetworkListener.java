package com.zaltatia.playerinterface;

import android.content.Context;
import android.content.Intent;

/** Takes over the player's connectivity broadcasts. */
public interface OnCheckNetworkListener {
	void onReceive(Context context, Intent intent);

	void setNetwork();

	boolean checkNetworkState();

	void isNetworkAvailable();
}
