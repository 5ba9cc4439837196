// Stand-in for the ysect utils library (not available here): with no address resolver, a page URL is
// taken as the playable address itself, answered in the resolver's JSON form {"V":[{"U":url}]}.
package com.ysect.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUtils {
    public static String getVideoPlay(String url, String type) {
        try {
            return new JSONObject().put("title", "").put("V", new JSONArray().put(new JSONObject().put("U", url))).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
