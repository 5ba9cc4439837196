/*
 * Stores and reads values in the private preferences file named player. The typed accessor is
 * chosen from the runtime type: an Integer value or default goes through the int calls, and
 * everything else goes through strings.
 */
package com.zaltatia.playerinterface;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved playback positions. The default passed to get decides the stored type: Integer, else
 * String.
 */
public class SPUtils {
	private static final String FILE_NAME = "player";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			// Any value that is not an Integer, including null, is stored as its String.valueOf
			// text, so null is saved as the text null.
			editor.putString(key, String.valueOf(value));
		}
		editor.apply();
	}

	/**
	 * The default must have the type the key was stored with. If it does not, the preferences
	 * getter throws ClassCastException.
	 */
	public static Object get(Context context, String key, Object defaultValue) {
		if (defaultValue instanceof Integer) {
			return sp(context).getInt(key, (Integer) defaultValue);
		}
		return sp(context).getString(key, defaultValue == null ? null : defaultValue.toString());
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).apply();
	}
}
