package com.zaltatia.playerinterface;

import android.media.AudioManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Player-wide state shared by the player screen, its controller and the launching activities.
 */
public class Config {
	public static boolean gIsConnectNetwork;
	public static boolean gIsPrepared;
	public static boolean gIsLoading;
	public static boolean gIsLoaded;
	public static boolean gIsStreamMedia;
	public static String gMovieName;
	public static String gUserName;
	public static String gKey;
	public static String gprogramSeriesId;
	public static String mChannelServer;
	public static String mSecurityLink;
	public static long gMovieDuration;
	public static AudioManager globalAudioManager;
	// Definition name to stream file name; one entry means no definition switching.
	public static Map<String, String> mFileNameMap = new HashMap<String, String>();
}
