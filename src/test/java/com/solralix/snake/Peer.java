package com.solralix.snake;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Another user of the server stand-in, for the jobs that show what others do to the app's user
 * (follow, recommend, write): it signs up with its own social account and calls the API the app
 * calls, through the proxy settings the stand-in set for this JVM.
 */
final class Peer {

	interface Act {
		void run(String appUid) throws Exception;
	}

	final String uid;
	final String nick;
	private final String token;

	Peer(String openid) throws Exception {
		JSONObject me = get("ixingji/snslogin.json?snsid=1&openid=" + openid).optJSONObject("attachment");
		uid = me.optString("uid");
		nick = me.optString("nick");
		token = me.optString("token");
	}

	/** A user already signed in: the app's own, for what it did before the job. */
	Peer(String uid, String token) {
		this.uid = uid;
		this.nick = "";
		this.token = token;
	}

	/** An API call as this user; params are name, value pairs. */
	JSONObject call(String path, String... params) throws Exception {
		StringBuilder query = new StringBuilder(path).append("?uid=").append(uid).append("&token=").append(token);
		for (int i = 0; i + 1 < params.length; i += 2) {
			query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return get(query.toString());
	}

	/**
	 * Acts on its own thread as soon as the app has its account (a guest's, or with loggedIn one
	 * bound to a social account), while the handset runs.
	 */
	Thread when(final boolean loggedIn, final Act act) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < 1000 && !ready(loggedIn); i++) {
						Thread.sleep(20);
					}
					act.run(SolraLixSnakeApp.user.getId());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		t.start();
		return t;
	}

	private static boolean ready(boolean loggedIn) {
		return SolraLixSnakeApp.user.getId().length() > 0 && (!loggedIn || SolraLixSnakeApp.user.hasLogin());
	}

	private static JSONObject get(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example/api/" + pathAndQuery).openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
		} finally {
			c.disconnect();
		}
	}
}
