/*
 * Holds the process-wide state in static fields and sets it up once when the process starts: proxy
 * settings, screen metrics, the local database, the Volley queue, a three-thread pool, the device
 * id and the saved account. When no account is saved, it registers a guest in the background.
 * saveAccount and loadAccount move the account to and from two preference files. getInitSquare and
 * getUpdate send Volley requests whose answers either fill in the catalogue version, level titles
 * and addresses or offer an update, and RegTask swaps in a newly registered guest. saveAccount,
 * loadAccount, getInitSquare and getUpdate read app or queue, so they must not run before onCreate
 * has set them.
 */
package com.solralix.snake;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solralix.snake.entity.AdminInfo;
import com.solralix.snake.entity.GameModel;
import com.solralix.snake.entity.LevelModel;
import com.solralix.snake.entity.Notice;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.NotifyTool;
import com.solralix.snake.utils.ServerStub;
import com.solralix.snake.utils.dLog;

/**
 * The process-wide state: the signed-in account, the request queue, screen metrics, the song
 * catalogue's versions and the addresses the start-up request hands out.
 */
public class SolraLixSnakeApp extends Application {
	private static final String TAG = "SolraLixSnakeApp";
	private static final String URL_INIT = Constants.BASE_URL + "ixingji/sing/init.json";

	/**
	 * Set first in onCreate, because loadAccount and saveAccount reach the preference files
	 * through it and onCreate calls loadAccount a few steps later.
	 */
	public static SolraLixSnakeApp app;
	/**
	 * Starts as an empty account so it is never null before onCreate replaces it with the saved
	 * one; RegTask replaces it again after a successful guest registration.
	 */
	public static AdminInfo user = new AdminInfo();
	public static SharedPreferences accountsp;
	public static RequestQueue queue;
	public static ExecutorService executorService;
	public static int screenwidth;
	public static int screenheight;
	public static float scalex;
	/**
	 * dbversion is the catalogue version saved under "version" in the "idb" preferences, 0 when
	 * none is saved; newdbversion starts equal to it and parseInit only ever raises it, so a value
	 * above dbversion means the server reported a newer catalogue.
	 */
	public static int dbversion;
	public static int newdbversion;
	/**
	 * Maps a level number to its title model; parseInit fills it, replacing entries level by
	 * level, and nothing here removes them.
	 */
	public static HashMap<Integer, LevelModel> levelTitleMap = new HashMap<Integer, LevelModel>();
	public static GameModel currentGameInfo;
	public static long currentChgToSid;
	public static double latitude;
	public static double longitude;
	public static String imsi;
	public static String qrcodeurl;
	public static String helpurl;
	public static String copyrighturl;
	public static String friendlyurl;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		// The proxy fields in Constants are written only when a system proxy exists; otherwise
		// they keep whatever values they already held.
		String proxyHost = android.net.Proxy.getDefaultHost();
		if (proxyHost != null) {
			Constants.mHasProxy = true;
			Constants.mProxyHost = proxyHost;
			Constants.mProxyPort = android.net.Proxy.getDefaultPort();
		}
		// Width and height are in pixels, and scalex is the display density factor, the pixels per
		// density-independent pixel.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenwidth = dm.widthPixels;
		screenheight = dm.heightPixels;
		scalex = dm.density;
		ActiveAndroid.initialize(this);
		queue = Volley.newRequestQueue(this);
		executorService = Executors.newFixedThreadPool(3);
		dbversion = getSharedPreferences("idb", MODE_PRIVATE).getInt("version", 0);
		newdbversion = dbversion;
		imsi = readImsi();
		accountsp = getSharedPreferences("account", MODE_PRIVATE);
		user = loadAccount(accountsp);
		// An empty id is loadAccount's default and means no account was saved, so a guest is
		// registered with no listener. imsi and accountsp are set above this point because RegTask
		// takes imsi as its argument and saves into accountsp when it finishes.
		if (user.getId().length() == 0) {
			new RegTask(null).execute(imsi, null);
		}
		// NewsService's news (new messages and letters) become notifications.
		LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The local broadcast manager delivers only intents sent inside this process, and
				// the "notice" extra is handed on as it is.
				NotifyTool.pushNotifation((Notice) intent.getSerializableExtra("notice"));
			}
		}, new IntentFilter("com.solralix.action.notify"));
		// Utils.copyfile tells the outcome of saving a picture with this broadcast.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// This receiver is registered on the application context for a normal system
				// broadcast, and it shows the "str" extra as a short toast.
				Toast.makeText(context, intent.getStringExtra("str"), Toast.LENGTH_SHORT).show();
			}
		}, new IntentFilter("com.solralix.toast"));
	}

	/**
	 * Prefers the SIM's subscriber id; when the phone-state permission is refused, or the id is
	 * null or empty, it falls back to the Android id, and it returns an empty string rather than
	 * null when both are missing.
	 */
	private String readImsi() {
		String id = null;
		try {
			id = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSubscriberId();
		} catch (SecurityException e) {
			dLog.d(TAG, "no phone state permission");
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	/**
	 * Writes the account to sp and the contact versions to the separate "contactvers" file, which
	 * loadAccount reads back through AdminInfo.fromSharedPreferences; commit writes synchronously,
	 * so both files are on disk when this returns.
	 */
	public static void saveAccount(SharedPreferences sp, AdminInfo info) {
		sp.edit().putString("uid", info.getId()).putString("token", info.getToke())
				.putString("nick", info.getNickname()).putString("sign", info.getSign())
				.putInt("level", info.getUser_level()).putLong("hmid", info.getHmid())
				.putBoolean("hassina", info.isHasSina()).putBoolean("hasqq", info.isHasQQ())
				.putBoolean("hasrenren", info.isHasRenren()).putBoolean("hasmobile", info.isHasMobile())
				.putString("mobile", info.getMobile()).putString("email", info.getEmail())
				.putString("career", info.getCareer()).putString("address", info.getAddress())
				.putString("school", info.getSchool()).putString("intro", info.getIntro())
				.putLong("birthday", info.getBirthday()).putInt("push", info.getPush())
				.putString("backpic", info.getBackpic()).putInt("follow", info.getFollowCount())
				.putInt("fans", info.getFansCount()).putInt("hasregist", info.getHasRegist())
				.commit();
		app.getSharedPreferences("contactvers", MODE_PRIVATE).edit()
				.putInt("contactver", info.getContactVer()).putInt("sinaver", info.getSinaVer())
				.putInt("qqver", info.getQqVer()).putInt("renrenver", info.getRenrenVer())
				.putInt("emailver", info.getEmailVer()).commit();
	}

	/**
	 * Every key falls back to an empty string, 0 or false, so with nothing saved the result has an
	 * empty id, which onCreate takes as the sign to register a guest;
	 * AdminInfo.fromSharedPreferences fills the rest from both files.
	 */
	public static AdminInfo loadAccount(SharedPreferences sp) {
		AdminInfo info = new AdminInfo();
		info.setId(sp.getString("uid", ""));
		info.setToke(sp.getString("token", ""));
		info.setNickname(sp.getString("nick", ""));
		info.setSign(sp.getString("sign", ""));
		info.setUser_level(sp.getInt("level", 0));
		info.setHmid(sp.getLong("hmid", 0));
		info.setHasSina(sp.getBoolean("hassina", false));
		info.setHasQQ(sp.getBoolean("hasqq", false));
		info.setHasRenren(sp.getBoolean("hasrenren", false));
		info.setHasMobile(sp.getBoolean("hasmobile", false));
		info.setMobile(sp.getString("mobile", ""));
		info.setEmail(sp.getString("email", ""));
		info.setCareer(sp.getString("career", ""));
		info.setAddress(sp.getString("address", ""));
		info.setSchool(sp.getString("school", ""));
		info.setIntro(sp.getString("intro", ""));
		info.setBirthday(sp.getLong("birthday", 0));
		info.setPush(sp.getInt("push", 0));
		info.setBackpic(sp.getString("backpic", ""));
		info.setFollowCount(sp.getInt("follow", 0));
		info.setFansCount(sp.getInt("fans", 0));
		AdminInfo.fromSharedPreferences(info, sp, app.getSharedPreferences("contactvers", MODE_PRIVATE));
		return info;
	}

	/**
	 * Marks an account as bound or not: 0 Sina, 1 QQ, 2 Renren; other types change nothing. The
	 * flag is kept in the account and in the user's own preferences.
	 */
	public void setBind(int type, boolean bound) {
		String key;
		switch (type) {
		case 0:
			user.setHasSina(bound);
			key = "sina_bind";
			break;
		case 1:
			user.setHasQQ(bound);
			key = "qq_bind";
			break;
		case 2:
			user.setHasRenren(bound);
			key = "renren_bind";
			break;
		default:
			return;
		}
		// The flag goes into a preference file named after the user id, and then the whole account
		// is saved again; a type outside 0 to 2 has already returned at the default, before either
		// write.
		getSharedPreferences(user.getId(), MODE_PRIVATE).edit().putBoolean(key, bound).commit();
		saveAccount(accountsp, user);
	}

	/**
	 * Asks for the start-up settings: the catalogue's newest version, the levels' titles and the
	 * QR, help, copyright and more-apps addresses.
	 */
	public static void getInitSquare(Object tag) {
		// The uid and token are sent as they stand, so they are empty when no account is loaded
		// yet; the tag is set on the request so the caller can cancel it with the queue's
		// cancelAll(tag).
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", user.getId());
		paras.put("token", user.getToke());
		paras.put("pid", Constants.PID);
		StringRequest request = new StringRequest(StringRequest.Method.GET, Constants.buildURL(paras, URL_INIT),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseInit(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request is only logged, so the version, addresses and level
						// titles keep their earlier values.
						dLog.e(TAG, "init failed " + error.getMessage());
					}
				});
		request.setTag(tag);
		queue.add(request);
	}

	/**
	 * An answer whose status is not REQUESTOK changes nothing. A missing attachment throws inside
	 * the try before any field is written, and the error is only logged.
	 */
	static void parseInit(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("status") != Constants.REQUESTOK) {
				return;
			}
			JSONObject att = json.optJSONObject("attachment");
			// For example, a stored version of 3 and a server version of 5 give 5, while a server
			// version of 2, or a missing field read as 0, keeps 3.
			newdbversion = Math.max(dbversion, att.optInt("dbversion"));
			qrcodeurl = att.optString("qrcodeurl");
			helpurl = att.optString("helpurl");
			copyrighturl = att.optString("copyrighturl");
			friendlyurl = att.optString("friendlyurl");
			JSONArray levels = att.optJSONArray("levels");
			// A missing "levels" array ends the loop at once, and a level number already in the
			// map is overwritten by the newer title.
			for (int i = 0; levels != null && i < levels.length(); i++) {
				LevelModel lm = new LevelModel();
				lm.fillThis(levels.optJSONObject(i));
				levelTitleMap.put(lm.getLevel(), lm);
			}
		} catch (Exception e) {
			dLog.e(TAG, "init answer unreadable", e);
		}
	}

	/**
	 * Checks for a newer version. With an activity it asks whether to fetch it, or says there is
	 * none; without one it only says when there is a newer version.
	 */
	public static void getUpdate(final Activity activity) {
		// Stays 0 when the package info cannot be read, so any version above 0 from the server
		// counts as newer.
		int versionCode = 0;
		try {
			versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			dLog.e(TAG, "no package info", e);
		}
		final int current = versionCode;
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("pid", Constants.PID);
		paras.put("version", String.valueOf(current));
		StringRequest request = new StringRequest(StringRequest.Method.GET, Constants.buildURL(paras, Constants.UPDATEINFO),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject att = null;
						try {
							JSONObject json = new JSONObject(response);
							// Any status other than REQUESTOK, or an unreadable answer, leaves att
							// null, and that is treated the same as no update.
							att = json.optInt("status") == Constants.REQUESTOK ? json.optJSONObject("attachment") : null;
						} catch (Exception e) {
							dLog.e(TAG, "update answer unreadable", e);
						}
						// For example, with 12 installed, a server version of 13 shows the update;
						// a server version of 12 only toasts "no update", and only when an
						// activity asked. The toasts use the application context, so they still
						// show after the activity has gone.
						if (att != null && att.optInt("version") > current) {
							showUpdate(activity, att.optString("desc"), att.optString("url"));
						} else if (activity != null) {
							Toast.makeText(app, R.string.noupdate, Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (activity != null) {
							Toast.makeText(app, R.string.network_exception, Toast.LENGTH_SHORT).show();
						}
					}
				});
		queue.add(request);
	}

	/**
	 * A missing or finishing activity has no window for a dialog, so the description appears as a
	 * long toast instead, with no way to open the address.
	 */
	private static void showUpdate(Activity activity, String desc, final String url) {
		if (activity == null || activity.isFinishing()) {
			Toast.makeText(app, desc, Toast.LENGTH_LONG).show();
			return;
		}
		new AlertDialog.Builder(activity).setTitle(R.string.check_updata).setMessage(desc)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// The intent is started from the application context rather than an
						// activity, which requires a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						app.startActivity(intent);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Called once a guest registration has ended, whether or not it succeeded.
	 */
	public interface RegTaskListener {
		void onReg();
	}

	/**
	 * Registers this device as a guest account from its IMSI (the first parameter), saves it as
	 * the current account and then tells the listener.
	 */
	public static class RegTask extends AsyncTask<String, Void, Boolean> {
		private final RegTaskListener listener;
		private final AdminInfo guest = new AdminInfo();

		public RegTask(RegTaskListener listener) {
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("imsi", params[0] == null ? "" : params[0]);
			paras.put("pid", Constants.PID);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.CREATEIMSI), true, false);
			if (json == null || json.optInt("status") != Constants.REQUESTOK || json.optJSONObject("attachment") == null) {
				return false;
			}
			AdminInfo.fromLoginJson(guest, json.optJSONObject("attachment"));
			return true;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			// Runs on the main thread. Only a success replaces the static user and saves it, but
			// the listener is called in both cases so a waiting screen can carry on.
			if (ok) {
				user = guest;
				saveAccount(accountsp, guest);
			} else {
				dLog.e(TAG, "guest registration failed");
			}
			if (listener != null) {
				listener.onReg();
			}
		}
	}
}
