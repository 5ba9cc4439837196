/*
 * Reads an intent's data URI: a host of game or channel, in any letter case, marks a deep link,
 * game alone marks a game link, and the id query parameter gives the target id.
 */
package com.garlavo.android.cntv.util;

import android.content.Intent;
import android.net.Uri;

/**
 * Helpers for reading deep link intents.
 */

public class DeepLinkUtil {

  public static boolean isDeepLinkIntent(Intent intent) {
    boolean isDeepLink = false;
    Uri data = intent.getData();
    if (data != null) {
      String host = data.getHost();
      if ("game".equalsIgnoreCase(host) || "channel".equalsIgnoreCase(host)) {
        isDeepLink = true;
      }
    }
    return isDeepLink;
  }

  public static boolean isDeepLinkToGame(Intent intent) {
    boolean isDeepLinkToGame = false;
    Uri data = intent.getData();
    if (data != null) {
      String host = data.getHost();
      isDeepLinkToGame = "game".equalsIgnoreCase(host);
    }
    return isDeepLinkToGame;
  }

  /**
   * Null when the intent has no data URI or no id parameter.
   */
  public static String parseDeepLinkId(Intent intent) {
    String id = null;
    Uri data = intent.getData();
    if (data != null) {
      id = data.getQueryParameter("id");
    }
    return id;
  }
}
