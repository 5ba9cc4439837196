/*
 * Parses JSON replies into a VideoUrl holding title, duration, a play URL and an MP4 download URL.
 * getUrl and getMp4Url read result.vlist, keep the URL seen for each of the vtypes 1080P, 720P,
 * 640P and 450P, and rank them; they differ only in which vtypes may supply the play URL. Both
 * return null on missing fields, an empty list or any JSON error. getTrueUrl instead reads a flat
 * object whose V array gives duration and URL.
 */
package com.zaltatia.playercontroller;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUrl {
	public String timestamp; // 视频时常
	public String title; // 视频title
	public String vurl; // 视频url
	public String mp4DownloadUrl; // mp4下载url

	/**
	 * 从接口返回的json中提取视频地址
	 */
	public static VideoUrl getUrl(JSONObject response) {
		if (response == null) {
			return null;
		}
		JSONObject jb = null;
		try {
			jb = response.getJSONObject("result");
			if (jb == null) {
				return null;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		VideoUrl temp = new VideoUrl();

		temp.timestamp = jb.optString("timestamp");
		temp.title = jb.optString("title");

		JSONArray ja;
		try {
			ja = jb.getJSONArray("vlist");
			if (ja != null && ja.length() > 0) {
				String m3u81080="",m3u8720p="",mp41080p="",mp4720p="";
				// vtype is compared case-insensitively and other vtypes are ignored; when two
				// entries share a vtype, the later one wins.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject data = ja.getJSONObject(i);
					if (data.optString("vtype").equalsIgnoreCase("1080P")) {
						m3u81080 = data.optString("vurl");
					} else if (data.optString("vtype").equalsIgnoreCase("720P")) {
						m3u8720p = data.optString("vurl");
					}else if (data.optString("vtype").equalsIgnoreCase("640P")) {
						mp41080p = data.optString("vurl");
					}else if (data.optString("vtype").equalsIgnoreCase("450P")) {
						mp4720p = data.optString("vurl");
					}
				}
				// Play URL ranking is 1080P, 720P, 640P, 450P; e.g. vlist [720P→A, 450P→B] gives
				// vurl A and mp4DownloadUrl B.
				if (!TextUtils.isEmpty(m3u81080)) {
					temp.vurl = m3u81080;
				}else if (!TextUtils.isEmpty(m3u8720p)) {
					temp.vurl = m3u8720p;
				} else if(!TextUtils.isEmpty(mp41080p)){
					temp.vurl = mp41080p;
				}else if(!TextUtils.isEmpty(mp4720p)){
					temp.vurl = mp4720p;
				}else {
					temp.vurl = "";
				}
				// The download URL comes only from a 640P or 450P entry, and is empty if neither
				// is present.
				if(!TextUtils.isEmpty(mp41080p)){
					temp.mp4DownloadUrl=mp41080p;
				}else if(!TextUtils.isEmpty(mp4720p)){
					temp.mp4DownloadUrl=mp4720p;
				}else{
					temp.mp4DownloadUrl="";
				}
				// When no known vtype supplied a URL, the first entry's vurl is used; if that is
				// still empty the whole result is null.
				if(TextUtils.isEmpty(temp.vurl)){
					temp.vurl=ja.getJSONObject(0).optString("vurl");
				}
				if(TextUtils.isEmpty(temp.vurl)){
					return null;
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return temp;
	}
	/**
	 * Reads a top-level title and the first element of V, taking duration into timestamp and U
	 * into vurl. If V is missing or empty, vurl and timestamp stay null but the object is still
	 * returned.
	 */
	public static VideoUrl getTrueUrl(String json){
		Log.e("video",json);
		JSONObject jb = null;
		try {
			jb = new JSONObject(json);
			if (jb == null) {
				return null;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		VideoUrl temp = new VideoUrl();
		temp.title = jb.optString("title");
		JSONArray ja = jb.optJSONArray("V");
		if (ja != null && ja.length() > 0) {
			try {
				temp.timestamp = ja.getJSONObject(0).optString("duration");
				temp.vurl = ja.getJSONObject(0).optString("U");
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		// mp4DownloadUrl is filled from thumb, not from a video entry.
		temp.mp4DownloadUrl=jb.optString("thumb");
		return temp;
	}

	/**
	 * 从接口返回的json中提取mp4视频地址
	 */
	public static VideoUrl getMp4Url(JSONObject response) {
		if (response == null) {
			return null;
		}
		JSONObject jb = null;
		try {
			jb = response.getJSONObject("result");
			if (jb == null) {
				return null;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		VideoUrl temp = new VideoUrl();

		temp.timestamp = jb.optString("timestamp");
		temp.title = jb.optString("title");

		JSONArray ja;
		try {
			ja = jb.getJSONArray("vlist");
			if (ja != null && ja.length() > 0) {
				String m3u81080="",m3u8720p="",mp41080p="",mp4720p="";
				for (int i = 0; i < ja.length(); i++) {
					JSONObject data = ja.getJSONObject(i);
					if (data.optString("vtype").equalsIgnoreCase("1080P")) {
						m3u81080 = data.optString("vurl");
					} else if (data.optString("vtype").equalsIgnoreCase("720P")) {
						m3u8720p = data.optString("vurl");
					}else if (data.optString("vtype").equalsIgnoreCase("640P")) {
						mp41080p = data.optString("vurl");
					}else if (data.optString("vtype").equalsIgnoreCase("450P")) {
						mp4720p = data.optString("vurl");
					}
				}
				// Unlike getUrl, only 640P or 450P may supply the play URL, so [720P→A, 450P→B]
				// gives vurl B. A 1080P or 720P URL can appear only through the first-entry
				// fallback below.
				if (!TextUtils.isEmpty(mp41080p)) {
					temp.vurl = mp41080p;
				} else if(!TextUtils.isEmpty(mp4720p)){
					temp.vurl = mp4720p;
				}else {
					temp.vurl = "";
				}
				if(!TextUtils.isEmpty(mp41080p)){
					temp.mp4DownloadUrl=mp41080p;
				}else if(!TextUtils.isEmpty(mp4720p)){
					temp.mp4DownloadUrl=mp4720p;
				}else{
					temp.mp4DownloadUrl="";
				}
				if(TextUtils.isEmpty(temp.vurl)){
					temp.vurl=ja.getJSONObject(0).optString("vurl");
				}
				if(TextUtils.isEmpty(temp.vurl)){
					return null;
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return temp;
	}
}
