package com.solralix.snake;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.snake.entity.AdminInfo;
import com.solralix.snake.fragments.HomepageFragment;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.LoginHelper;
import com.solralix.snake.utils.dLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

/**
 * Base of the screens that sign in with, or bind, a QQ, Sina or Renren account. The sign-in
 * itself gives an openid and an access token (QQ through the Tencent SDK; Sina and Renren, which
 * have no SDK here, after the user confirms in a dialog). The app's server then logs in with
 * them, or binds them to the signed-in user, and the subclass hears loginOk or bindOk.
 */
public class LoginableActivity extends AnalyticBaseFragmentActivity {

	private static final String TAG = "LoginableActivity";

	/** Logs in with a social account; answers the account as the guest registration does. */
	private static final String URL_SNS_LOGIN = Constants.BASE_URL + "ixingji/snslogin.json";
	/** Binds a social account to the signed-in user. */
	private static final String URL_SNS_BIND = Constants.BASE_URL + "ixingji/ising/bindsns.json";

	private static final String QQ_APPID = "YOUR_QQ_APP_ID";
	private static final String QQ_SCOPE = "all";

	/** Account types, the codes of SolraLixSnakeApp.setBind. */
	private static final int TYPE_SINA = 0;
	private static final int TYPE_QQ = 1;
	private static final int TYPE_RENREN = 2;

	private Tencent tencent;
	private final Object mRequestGroup = new Object();
	private boolean loggedIn;

	protected View.OnClickListener qqLogin(final boolean bind) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tencent == null) {
					tencent = Tencent.createInstance(QQ_APPID, getApplicationContext());
				}
				tencent.login(LoginableActivity.this, QQ_SCOPE, new SnsListener(TYPE_QQ, bind));
			}
		};
	}

	protected View.OnClickListener sinaLogin(boolean bind) {
		return confirmLogin(TYPE_SINA, R.string.sinalogin, bind);
	}

	protected View.OnClickListener renrenLogin(boolean bind) {
		return confirmLogin(TYPE_RENREN, R.string.renrenlogin, bind);
	}

	/**
	 * The app's login is done: the account becomes the current one and is saved, and screens
	 * showing the account reload. The login screen then closes and runs what LoginHelper parked
	 * for after the login. snsid is the share channel of the account: 1 Sina, 2 Renren, 4 QQ.
	 */
	protected void loginOk(int snsid, AdminInfo admin) {
		loggedIn = true;
		SolraLixSnakeApp.user = admin;
		SolraLixSnakeApp.saveAccount(SolraLixSnakeApp.accountsp, admin);
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(
				new Intent(HomepageFragment.LOGIN_ACTION));
		if (isLoginScreen()) {
			View.OnClickListener l = LoginHelper.pendingOnLogin;
			LoginHelper.pendingOnLogin = null;
			LoginHelper.pendingOnLoginFailed = null;
			finish();
			if (l != null) {
				l.onClick(null);
			}
		}
	}

	/**
	 * The account of the given type (0 Sina, 1 QQ, 2 Renren) is now bound to the user; the flag
	 * has already been stored through SolraLixSnakeApp.setBind.
	 */
	protected void bindOk(int type) {
		dLog.d(TAG, "bound " + type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SolraLixSnakeApp.queue.cancelAll(mRequestGroup);
		// The parked callbacks belong to the login screen; leaving it without a login drops them
		// and tells the caller through errl.
		if (isLoginScreen() && !loggedIn) {
			View.OnClickListener errl = LoginHelper.pendingOnLoginFailed;
			LoginHelper.pendingOnLogin = null;
			LoginHelper.pendingOnLoginFailed = null;
			if (errl != null) {
				errl.onClick(null);
			}
		}
	}

	/** LoginHelper opens LoginActivity; the other subclasses log in without leaving. */
	private boolean isLoginScreen() {
		return this instanceof LoginActivity;
	}

	/**
	 * Stands in for the Sina and Renren sign-in services, which no registry serves: after OK the
	 * device id is the openid.
	 */
	private View.OnClickListener confirmLogin(final int type, final int titleRes, final boolean bind) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final SnsListener listener = new SnsListener(type, bind);
				new AlertDialog.Builder(LoginableActivity.this).setTitle(titleRes)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								JSONObject response = new JSONObject();
								try {
									response.put("openid", deviceId());
									response.put("access_token", "");
								} catch (JSONException e) {
									dLog.e(TAG, "sign-in answer", e);
								}
								listener.onComplete(response);
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								listener.onCancel();
							}
						}).show();
			}
		};
	}

	/** The device id, or when the phone gives none, one made once for this install. */
	private String deviceId() {
		String id = SolraLixSnakeApp.imsi;
		if (id == null || id.length() == 0) {
			SharedPreferences sp = getSharedPreferences("sns", MODE_PRIVATE);
			id = sp.getString("device", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				sp.edit().putString("device", id).commit();
			}
		}
		return id;
	}

	/** Share channel of an account type, as the share screens number them. */
	private static int snsidOf(int type) {
		switch (type) {
		case TYPE_SINA:
			return AdminInfo.SNSID_SINA;
		case TYPE_RENREN:
			return AdminInfo.SNSID_RENREN;
		default:
			return AdminInfo.SNSID_TENGXUN;
		}
	}

	private class SnsListener implements IUiListener {
		private final int type;
		private final boolean bind;

		SnsListener(int type, boolean bind) {
			this.type = type;
			this.bind = bind;
		}

		@Override
		public void onComplete(Object response) {
			JSONObject json = response instanceof JSONObject ? (JSONObject) response : null;
			if (json == null || json.optString("openid").length() == 0) {
				dLog.e(TAG, "sign-in gave no openid: " + response);
				failed();
				return;
			}
			serverLogin(type, bind, json.optString("openid"), json.optString("access_token"));
		}

		@Override
		public void onError(UiError error) {
			dLog.e(TAG, "sign-in failed: " + error);
			failed();
		}

		@Override
		public void onCancel() {
			dLog.d(TAG, "sign-in cancelled");
		}
	}

	private void serverLogin(final int type, final boolean bind, String openid, String accessToken) {
		final int snsid = snsidOf(type);
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("snsid", String.valueOf(AdminInfo.getServerSNSID(snsid)));
		paras.put("openid", openid);
		paras.put("accesstoken", accessToken);
		paras.put("uid", SolraLixSnakeApp.user.getId());
		paras.put("token", SolraLixSnakeApp.user.getToke());
		paras.put("imsi", SolraLixSnakeApp.imsi == null ? "" : SolraLixSnakeApp.imsi);
		paras.put("pid", Constants.PID);
		String url = Constants.buildURL(paras, bind ? URL_SNS_BIND : URL_SNS_LOGIN);
		dLog.d(Constants.URL_TAG, url);
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						JSONObject account = null;
						try {
							JSONObject json = new JSONObject(response);
							if (json.optInt("status") == Constants.REQUESTOK) {
								account = json.optJSONObject("attachment");
							}
						} catch (JSONException e) {
							dLog.e(TAG, "login answer unreadable", e);
						}
						if (account == null) {
							failed();
						} else if (bind) {
							SolraLixSnakeApp.app.setBind(type, true);
							bindOk(type);
						} else {
							AdminInfo admin = new AdminInfo();
							AdminInfo.fromLoginJson(admin, account);
							loginOk(snsid, admin);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dLog.e(TAG, "login request failed: " + error);
						failed();
					}
				});
		request.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(request);
	}

	private void failed() {
		Toast.makeText(SolraLixSnakeApp.app, R.string.loginfail, Toast.LENGTH_SHORT).show();
	}
}
