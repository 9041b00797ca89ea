/*
 * Lets the user share a song to an in-app feed and to up to four numbered external channels,
 * tracking the selection in threeSnsIds. onCreate seeds the map from the snsid extra, lights
 * icons, starts a login when the preselected channel is not linked, and wires each icon either to
 * toggle its entry or to start a login. The share button sends type 999 through shareToApp, which
 * on success chains into share when any channel is selected; other types call share directly.
 * getShareTypes turns the map into the types parameter and the shareChannels count. Every request
 * is tagged with mRequestGroup so onDestroy can cancel it.
 */
package com.solralix.snake;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.entity.AdminInfo;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.DialogMag;
import com.solralix.snake.utils.ServerStub;
import com.solralix.snake.utils.dLog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends LoginableActivity {

	/**
	 * Channel icons, looked up again in initButtonClick before its listeners are attached.
	 */
	ImageView singFrontCover, tengxun, sina, renren, zone;
	ImageView back;
	/**
	 * Link flags read from the per-user preferences. initButtonClick treats a channel as usable
	 * when either this flag or the matching AdminInfo flag is set.
	 */
	boolean bindQQ;
	boolean bindSina;
	boolean bindRenren;

	private SingModel sing;
	private int shareType;
	private View share;
	private EditText content;
	Dialog progressDlg;
	/**
	 * Volley tag shared by every request this screen sends, so onDestroy can cancel them together.
	 */
	private Object mRequestGroup = new Object();

	/**
	 * 这个Map用于保存在list中哪几项需要分享
	 */
	private Map<Integer, Boolean> threeSnsIds = new HashMap<Integer, Boolean>();

	/**
	 * 分享时，每分享到一个渠道，渠道数加1
	 */
	int shareChannels = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.share);
		// Gives -1 when the extra is absent. 999 routes the share button to shareToApp, while 1 to
		// 4 preselect that channel.
		shareType = getIntent().getIntExtra("snsid", -1);
		setType();
		// The preference file is named after the user id, so SolraLixSnakeApp.user must be set
		// before this screen opens.
		SharedPreferences sp = SolraLixSnakeApp.app.getSharedPreferences(
				SolraLixSnakeApp.user.getId(),
				Context.MODE_PRIVATE);
		bindQQ = sp.getBoolean("qq_bind", false);
		bindSina = sp.getBoolean("sina_bind", false);
		bindRenren = sp.getBoolean("renren_bind", false);
		// sing must be present, because its id and Hmid are read below without a null check.
		sing = (SingModel) getIntent().getSerializableExtra("sing");

		singFrontCover = (ImageView) findViewById(R.id.user_image);
		tengxun = (ImageView) findViewById(R.id.tenxun);
		sina = (ImageView) findViewById(R.id.sina);
		renren = (ImageView) findViewById(R.id.renren);
		zone = (ImageView) findViewById(R.id.zone);
		content = (EditText) findViewById(R.id.content);

		share = (TextView) findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shareType == 999) {
					shareToApp(sing.getId());
				} else {
					share(sing.getId());
				}
			}
		});

		// The cover comes from a picture URL built by Constants with the size arguments shown, and
		// the placeholder is displayed until it loads.
		Picasso.with(SolraLixSnakeApp.app)
				.load(Constants.getPictureUrl(sing.getHmid(), 150, 150, 2, 70,
						"jpg")).placeholder(R.drawable.loadingimage)
				.into(singFrontCover);

		// Order matters: the map entry is set first, then the icon is lit, then a login starts if
		// the channel is unlinked. Last, the click handlers are wired from the bind flags read
		// above.
		checkSNS(shareType);
		setupButton(shareType);
		initLogin(shareType);
		initButtonClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancelling by tag stops Volley from delivering responses that would dismiss the dialog
		// or finish an activity already being destroyed.
		SolraLixSnakeApp.queue.cancelAll(mRequestGroup);
		super.onDestroy();
	}

	/**
	 * Leaves the screen open so the user can retry. progressDlg exists here because shareToApp
	 * creates it before sending its request.
	 */
	private void onShareToAppFailed() {
		progressDlg.dismiss();
		Toast.makeText(SolraLixSnakeApp.app, "分享失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Marks the incoming type as selected unless it is 999, which getShareTypes would skip anyway.
	 */
	private void setType() {

		if (shareType != 999) {
			threeSnsIds.put(shareType, true);
		}

	}

	/**
	 * Each icon maps to a fixed key: tengxun 4, sina 1, renren 2, zone 3. When its channel is
	 * linked, a tap flips that key between true and false and swaps the drawable; otherwise the
	 * tap starts a login. zone uses the same link check and login as tengxun.
	 */
	private void initButtonClick() {
		tengxun = (ImageView) findViewById(R.id.tenxun);
		if (SolraLixSnakeApp.user.isHasQQ() || bindQQ) {
			tengxun.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// containsKey is checked first because unboxing get() on a missing key would
					// throw. A missing key counts as unselected, so the first tap selects.
					if (threeSnsIds.containsKey(4)
							&& threeSnsIds.get(4) == true) {
						tengxun.setBackgroundResource(R.drawable.share_tenxun_close);
						threeSnsIds.put(4, false);
					} else {
						tengxun.setBackgroundResource(R.drawable.share_qq);
						threeSnsIds.put(4, true);
					}
				}
			});
		} else {
			tengxun.setOnClickListener(qqLogin(false));
		}
		sina = (ImageView) findViewById(R.id.sina);
		if (SolraLixSnakeApp.user.isHasSina() || bindSina) {
			sina.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (threeSnsIds.containsKey(1)
							&& threeSnsIds.get(1) == true) {
						sina.setBackgroundResource(R.drawable.share_sina_close);
						threeSnsIds.put(1, false);
					} else {
						sina.setBackgroundResource(R.drawable.share_sina);
						threeSnsIds.put(1, true);
					}
				}
			});
		} else {
			sina.setOnClickListener(sinaLogin(false));
		}
		renren = (ImageView) findViewById(R.id.renren);
		if (SolraLixSnakeApp.user.isHasRenren() || bindRenren) {
			renren.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (threeSnsIds.containsKey(2)
							&& threeSnsIds.get(2) == true) {
						renren.setBackgroundResource(R.drawable.share_renren_close);
						threeSnsIds.put(2, false);
					} else {
						renren.setBackgroundResource(R.drawable.share_renren);
						threeSnsIds.put(2, true);
					}
				}
			});
		} else {
			renren.setOnClickListener(renrenLogin(false));
		}
		zone = (ImageView) findViewById(R.id.zone);
		if (bindQQ || SolraLixSnakeApp.user.isHasQQ()) {
			zone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (threeSnsIds.containsKey(3)
							&& threeSnsIds.get(3) == true) {
						zone.setBackgroundResource(R.drawable.share_zone_close);
						threeSnsIds.put(3, false);
					} else {
						zone.setBackgroundResource(R.drawable.share_zone);
						threeSnsIds.put(3, true);
					}
				}
			});
		} else {
			zone.setOnClickListener(qqLogin(false));
		}
	}

	/**
	 * Receives the channel that just logged in. The new account replaces SolraLixSnakeApp.user and
	 * is saved, the channel is selected, and initButtonClick rewires the icons so a tap now
	 * toggles instead of logging in.
	 */
	@Override
	protected void loginOk(int snsid, AdminInfo adminInfo) {
		SolraLixSnakeApp.user = adminInfo;
		SolraLixSnakeApp.saveAccount(SolraLixSnakeApp.accountsp,
				SolraLixSnakeApp.user);
		threeSnsIds.put(snsid, true);
		setupButton(snsid);
		initButtonClick();
	}

	/**
	 * 分享接口调用.
	 * 
	 * @param singid
	 *            歌曲的ID
	 */
	private void share(long singid) {
		// This call also recomputes shareChannels, which the success toast and the broadcast
		// report.
		String types = getShareTypes();
		if (types == null || types.trim().length() == 0) {
			Toast.makeText(SolraLixSnakeApp.app, "未选中任何第三方分享",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog may already be showing when shareToApp chains into this method, so it is
		// reused and shown only if hidden.
		if (progressDlg == null) {
			progressDlg = DialogMag.buildWaitingDialog(this, "提示", "请稍候!");
		}

		if (!progressDlg.isShowing()) {
			progressDlg.show();
		}

		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.example/share/addxjshare.json";
		paras.put("spid", String.valueOf(singid));
		paras.put("pid", "124");
		paras.put("content", content.getText().toString());
		paras.put("uid", SolraLixSnakeApp.user.getId());
		paras.put("token", SolraLixSnakeApp.user.getToke());
		paras.put("types", types);
		paras.put("ctype", "160");
		// The parameters are folded into a GET URL by ServerStub.buildURL.
		url = ServerStub.buildURL(paras, url);
		StringRequest myReq = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDlg.dismiss();
						dLog.i("share", response);
						// An empty body is treated as done: the screen closes with no toast.
						if (response == null || response.equals("")) {
							finish();
							return;
						}
						try {
							JSONObject json = new JSONObject(response);
							int status = json.optInt("status");
							// json now holds the attachment object, which only decides whether the
							// reward count is broadcast and shown.
							json = json.optJSONObject("attachment");
							// A non-200 status leaves the screen open and says the share failed.
							if (status == 200) {
								if (json != null) {
									Intent intent = new Intent(
											"com.solralix.snake.share.action");
									// rest carries the channel count. For example, with keys 1 and
									// 3 selected, the broadcast and the toast both report 2.
									intent.putExtra("rest", shareChannels);
									LocalBroadcastManager
											.getInstance(SolraLixSnakeApp.app)
											.sendBroadcast(intent);
									Toast.makeText(
											SolraLixSnakeApp.app,
											"分享成功，您获得了" + shareChannels + "朵米花!",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(SolraLixSnakeApp.app, "分享成功",
											Toast.LENGTH_SHORT).show();
								}
								shareChannels = 0;
								finish();
							} else {
								Toast.makeText(SolraLixSnakeApp.app, "分享失败",
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							// A parse error, like a network error below, closes the screen after
							// the failure toast, unlike a non-200 status.
							e.printStackTrace();
							Toast.makeText(SolraLixSnakeApp.app, "分享失败",
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDlg.dismiss();
						Toast.makeText(SolraLixSnakeApp.app, "分享失败",
								Toast.LENGTH_SHORT).show();
						finish();
					}

				});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}

	/**
	 * 分享到应用内，成功后如选中了第三方则继续分享到第三方
	 * 
	 * @param singid
	 *            歌曲的ID
	 */
	private void shareToApp(final long singid) {
		if (progressDlg == null) {
			progressDlg = DialogMag.buildWaitingDialog(this, "提示", "请稍候!");
		}

		// Shown before the request and kept up if the response chains into share.
		progressDlg.show();
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.example/share/ising/innershare.json";
		paras.put("singid", String.valueOf(singid));
		paras.put("pid", "124");
		paras.put("intro", content.getText().toString());

		// uid and token are sent only when the user has a non-empty id.
		if (!TextUtils.isEmpty(SolraLixSnakeApp.user.getId())) {
			paras.put("uid", SolraLixSnakeApp.user.getId());
			paras.put("token", SolraLixSnakeApp.user.getToke());
		}
		url = ServerStub.buildURL(paras, url);
		StringRequest myReq = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response == null || response.equals("")) {
							onShareToAppFailed();
							return;
						}
						try {
							JSONObject json = new JSONObject(response);
							int status = json.optInt("status");
							if (status != 200) {
								onShareToAppFailed();
								return;
							}

							// Selection is read only after the in-app share succeeds, so toggles
							// made while waiting are included.
							String types = getShareTypes();
							if (types == null || types.trim().length() <= 0) {
								progressDlg.dismiss();
								Toast.makeText(SolraLixSnakeApp.app, "分享成功",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								// Hands over to the external share, which reuses the visible
								// dialog and finishes the screen based on its own response.
								share(singid);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onShareToAppFailed();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onShareToAppFailed();
					}

				});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}

	/**
	 * 以<pre>,</pre>分隔 拼接分享类型
	 * 
	 * @return 选中的分享类型
	 */
	private String getShareTypes() {
		// Resets and recounts shareChannels while building the types string. For example, {1=true,
		// 3=true, 4=false} gives "1,3," with the order following HashMap iteration, and
		// shareChannels becomes 2; the trailing comma is kept. An empty map gives an empty string,
		// which both callers treat as no channel.
		StringBuffer sb = new StringBuffer();
		shareChannels = 0;
		Iterator<Integer> keys = threeSnsIds.keySet().iterator();
		while (keys.hasNext()) {
			Integer key = keys.next();

			// Keys come from keySet and only true or false are stored, so the unboxing here never
			// meets null.
			if ((threeSnsIds.get(key) == true) && (key.intValue() != 999)) {
				sb.append(key).append(",");
				shareChannels++;
			}
		}
		return sb.toString();
	}

	/**
	 * 更新按钮背景
	 * 
	 * 1: 新浪, 2: 人人, 3: QQ空间, 4: 腾讯微博
	 * 
	 * @param snsid
	 */
	private void setupButton(int snsid) {

		// Lights an icon only when the AdminInfo flag says the account is linked. The bind flags
		// are not consulted, and ids other than 1 to 4 change nothing.
		switch (snsid) {
		case 1:
			if (SolraLixSnakeApp.user != null
					&& SolraLixSnakeApp.user.isHasSina()) {
				sina.setBackgroundResource(R.drawable.share_sina);
			}
			break;
		case 2:
			if (SolraLixSnakeApp.user != null
					&& SolraLixSnakeApp.user.isHasRenren()) {
				renren.setBackgroundResource(R.drawable.share_renren);
			}
			break;
		case 3:
			if (SolraLixSnakeApp.user != null && SolraLixSnakeApp.user.isHasQQ()) {
				zone.setBackgroundResource(R.drawable.share_zone);
			}
			break;
		case 4:
			if (SolraLixSnakeApp.user != null && SolraLixSnakeApp.user.isHasQQ()) {
				tengxun.setBackgroundResource(R.drawable.share_qq);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 如还没有SNS账号，触发登录事件
	 * 
	 * @param snsid
	 */
	private void initLogin(int snsid) {

		// Starts the matching login at once by calling the listener's onClick with a null view.
		// Ids 3 and 4 share qqLogin, and nothing happens when no user is set.
		switch (snsid) {
		case 1:
			if (SolraLixSnakeApp.user != null
					&& !SolraLixSnakeApp.user.isHasSina()) {
				sinaLogin(false).onClick(null);
			}
			break;
		case 2:
			if (SolraLixSnakeApp.user != null
					&& !SolraLixSnakeApp.user.isHasRenren()) {
				renrenLogin(false).onClick(null);
			}
			break;
		case 3:
			if (SolraLixSnakeApp.user != null && !SolraLixSnakeApp.user.isHasQQ()) {
				qqLogin(false).onClick(null);
			}
			break;
		case 4:
			if (SolraLixSnakeApp.user != null && !SolraLixSnakeApp.user.isHasQQ()) {
				qqLogin(false).onClick(null);
			}
			break;
		}
	}

	/**
	 * 记录列表必须要分享的三方
	 * 
	 * @param snsid
	 */
	private void checkSNS(int snsid) {

		// Selects ids 1 to 4 only. For those it repeats what setType already stored, and other
		// values leave the map unchanged.
		switch (snsid) {
		case 1:
			threeSnsIds.put(1, true);
			break;
		case 2:
			threeSnsIds.put(2, true);
			break;
		case 3:
			threeSnsIds.put(3, true);
			break;
		case 4:
			threeSnsIds.put(4, true);
			break;
		}

	}
}
