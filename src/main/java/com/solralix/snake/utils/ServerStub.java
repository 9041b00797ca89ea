package com.solralix.snake.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Synchronous requests for background threads. A GET sends the URL as built; a POST sends the
 * URL's query, or the given parameters, as a form body. The JVM's proxy and trust settings apply,
 * for http and https alike. Every failure answers null.
 */
public class ServerStub {
	private static final String TAG = "ServerStub";
	private static final int TIMEOUT = 30 * 1000;

	public static String buildURL(HashMap<String, String> params, String url) {
		return Constants.buildURL(params, url);
	}

	public static JSONObject JSONRequest(String url, boolean get) {
		return JSONRequest(url, get, false);
	}

	public static JSONObject JSONRequest(String url, boolean get, boolean gzip) {
		return toJSON(StringRequest(url, get, gzip));
	}

	/**
	 * The parameters are built into the URL, then sent as JSONRequest(url, get, gzip) does;
	 * cached answers are not kept, so the first flag changes nothing.
	 */
	public static JSONObject getJSON(boolean cached, String url, HashMap<String, String> params,
			boolean get, boolean gzip) {
		return JSONRequest(buildURL(params, url), get, gzip);
	}

	public static String StringRequest(String url, boolean get, boolean gzip) {
		HttpURLConnection conn = null;
		try {
			String target = url;
			String body = null;
			int q = url.indexOf('?');
			if (!get && q > 0) {
				target = url.substring(0, q);
				body = url.substring(q + 1);
			}
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (gzip) {
				conn.setRequestProperty("Accept-Encoding", "gzip");
			}
			if (!get) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write((body == null ? "" : body).getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				dLog.e(TAG, "http " + conn.getResponseCode() + " " + target);
				return null;
			}
			InputStream in = conn.getInputStream();
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			dLog.e(TAG, "request failed " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static JSONObject toJSON(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			dLog.e(TAG, "not json: " + text);
			return null;
		}
	}
}
