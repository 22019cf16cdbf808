/*
 * A lazy singleton that builds endpoint URLs under SERVER_NAME and fetches them through
 * RequestByHttpPost, returning the response body as a string. Every method catches any exception
 * and returns an empty string instead, so callers check for "" rather than catching. Each method
 * stores its response in the shared result field before returning it.
 */
package com.video.utils;

import android.util.Log;

public class HttpManager {
	private static HttpManager instance;
	private static String SERVER_NAME = "http://api.example";

	/**
	 * Created on the first call and reused for every later call.
	 */
	public static HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}

		return instance;
	}

	private String result = "";

	/**
	 * Logs the URL, then posts with a null first argument, like the other SERVER_NAME endpoints.
	 */
	public String isUpdate() {
		String updateUrl = SERVER_NAME + "/" + "upvod/flyydlup/gx/tjson";
		Log.e("updateUrl", updateUrl);
		try {
			result = RequestByHttpPost.doPost(null, updateUrl);
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;

	}

	public String getDownloadUrl() {
		String downloadUrl = SERVER_NAME + "/" + "upvod/flyydlup/gx/dwjson";
		try {
			result = RequestByHttpPost.doPost(null, downloadUrl);
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;

	}

	public String getDownloadFlashUrl() {
		String downloadUrl = SERVER_NAME + "/" + "upvod/flyydlup/dst/cjjson";
		try {
			result = RequestByHttpPost.doPost(null, downloadUrl);
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;

	}

	/**
	 * The only method that takes a full URL from the caller, and the only one that uses GET.
	 */
	public String getImageUrl(String imageUrl) {
		try {
			result = RequestByHttpPost.doGet(imageUrl);
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;

	}

	public String getVideoUrl(int index) {
		// The index goes straight into the path: index 3 gives /apk/avi/sp/lm3json.
		String videoUrl = SERVER_NAME + "/" + "apk/avi/sp/lm" + index + "json";
		try {
			// When the helper returns the literal "timeout", a fixed one-item splist JSON with id,
			// title, ico, date and Link fields replaces it, so callers still get parseable data.
			result = RequestByHttpPost.doPost(null, videoUrl);
			// 超时时返回默认数据
			if (result.equals("timeout"))
				result = "{\"splist\":" + "[" + "{" + "\"id\":\"sp1\","
						+ "\"title\":\"京城81号\"," + "\"ico\":" + "\""
						+ "http://img3.douban.com/view/movie_poster_cover/spst/public/p2187047385.jpg"
						+ "\"," + "\"date\":\"2014/10/31\"," + "\"Link\":"
						+ "\"" + "http://203.0.113.10:8080/apk/jjsp/1.mp4"
						+ "\"" + "" + "}" + "]" + "}";
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;

	}

	public String getTVInfo() {
		String getTVinfoUrl = SERVER_NAME + "/" + "upvod/flyydlup/dst/dstjson";
		try {
			result = RequestByHttpPost.doPost(null, getTVinfoUrl);
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;

	}

	public String getAppStoreInfo() {
		String infoUrl = SERVER_NAME + "/" + "upvod/flyydlup/pf/pfjson";
		try {
			result = RequestByHttpPost.doPost(null, infoUrl);
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;

	}
}
