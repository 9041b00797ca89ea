package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solralix.snake.utils.dLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Stand-in for the QQ SDK's Tencent entry point, written for the app's QQ login and share code.
 * The QQ service cannot be reached here, so it answers the listener itself, later on the main
 * thread, the way QQ would after the user agreed: login gives a JSON object with ret, openid,
 * access_token and expires_in; a share gives {"ret":0}. The openid is derived from the app id and
 * a random id made once per install; each login gets a fresh access token.
 */
public class Tencent {

	private static final String TAG = "Tencent";
	private static final String PREFS = "tencent_stand_in";
	private static final String KEY_INSTALL_ID = "install_id";
	private static final long EXPIRES_IN_SECONDS = 90L * 24 * 3600;

	private final String appId;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/**
	 * Answers listener.onComplete with the login JSON object. Returns 0, as the SDK does when the
	 * login flow was started.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		dLog.d(TAG, "login " + appId + " scope " + scope);
		final JSONObject response = new JSONObject();
		try {
			String token = digest(installId() + ":" + appId + ":" + UUID.randomUUID());
			response.put("ret", 0);
			response.put("openid", digest(appId + ":" + installId()));
			response.put("access_token", token);
			response.put("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
		} catch (JSONException e) {
			dLog.e(TAG, "login", e);
		}
		answer(listener, response);
		return 0;
	}

	/**
	 * Shares the page described by params ("title", "summary", "targetUrl", "imageUrl", "site") and
	 * answers listener.onComplete with {"ret":0}.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		dLog.d(TAG, "shareToQQ " + (params == null ? null : params.getString("targetUrl")));
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			dLog.e(TAG, "shareToQQ", e);
		}
		answer(listener, response);
	}

	/**
	 * The answers are delivered directly, so no activity result belongs to this SDK.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void answer(final IUiListener listener, final JSONObject response) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	private String installId() {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_INSTALL_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY_INSTALL_ID, id).commit();
		}
		return id;
	}

	private static String digest(String text) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032X", new BigInteger(1, md5));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
