/*
 * Runs the settings screen: an account header, rows that open other screens, cache clearing, a
 * night message toggle, and a login row. onCreate opens the "notify" preferences, onCreateView
 * wires every listener, and onResume calls resetAccountView to redraw the account area and set the
 * toggle from the stored value. A tap on the toggle goes through LoginHelper.login to
 * nightMsgPush, which sends the new setting to the server and stores it only when the reply has
 * status 200. Stored value 0 means the toggle is checked, and a missing value counts as 0.
 * onDestroy sends a local broadcast.
 */
package com.solralix.snake.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.AboutActivity;
import com.solralix.snake.BindActivity;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.LoginActivity;
import com.solralix.snake.R;
import com.solralix.snake.StubActivity;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.LoginHelper;
import com.solralix.snake.utils.OfflineUtil;
import com.solralix.snake.utils.Utils;
import com.squareup.picasso.Picasso;
import com.umeng.fb.FeedbackAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment {
	/**
	 * Preferences named "notify", holding the int key "notify"; 0 shows the toggle checked and any
	 * other value unchecked.
	 */
	private SharedPreferences sp;

	public static SettingFragment newInstance() {
		// The Bundle constructor ignores its argument, so passing null gives the same result as
		// the no-argument constructor.
		SettingFragment fragment = new SettingFragment(null);
		return fragment;
	}

	/**
	 * The framework recreates fragments through a public no-argument constructor, so this one must
	 * remain.
	 */
	public SettingFragment() {
	}

	public SettingFragment(Bundle bundle) {
	}

	private ImageView headface;
	private TextView uidView, nickNameView, loginView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = SolraLixSnakeApp.app.getSharedPreferences("notify",
				Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_fragment, null);
		headface = (ImageView) view.findViewById(R.id.headface);
		uidView = (TextView) view.findViewById(R.id.user_id);
		nickNameView = (TextView) view.findViewById(R.id.nick);
		loginView = (TextView) view.findViewById(R.id.login);
		view.findViewById(R.id.user_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A logged-in user opens StubActivity with UserInfoFragment named in the
						// "fragmentclass" extra; anyone else goes to LoginActivity.
						if (SolraLixSnakeApp.user.hasLogin()) {
							Intent intent = new Intent(getActivity(),
									StubActivity.class);
							intent.putExtra("fragmentclass",
									UserInfoFragment.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivity(intent);
						}
					}
				});

		view.findViewById(R.id.bind_account).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// BindActivity is opened from the callback handed to LoginHelper.login,
						// not directly from this click.
						LoginHelper.login(getActivity(),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												getActivity(),
												BindActivity.class);
										startActivity(intent);

									}
								});

					}
				});
		view.findViewById(R.id.visit_friend).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(SolraLixSnakeApp.app, "邀请好友",
								Toast.LENGTH_SHORT).show();

					}
				});
		view.findViewById(R.id.search_friends).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(),
								StubActivity.class);
						intent.putExtra("fragmentclass",
								SearchFriendsFragment.class);
						startActivity(intent);

					}
				});
		view.findViewById(R.id.clear_cache).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The toast is shown after deleteFiles returns, whatever that call did.
						OfflineUtil.deleteFiles(Utils.getBaseFilePath());
						Toast.makeText(SolraLixSnakeApp.app, "清空缓存",
								Toast.LENGTH_SHORT).show();

					}
				});
		view.findViewById(R.id.more_app).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Each web page row opens WebViewFragment inside StubActivity, with the
						// title as an intent extra and the url in a Bundle merged in through
						// putExtras.
						Intent intent = new Intent(getActivity(),
								StubActivity.class);
						intent.putExtra("fragmentclass",
								WebViewFragment.class);
						intent.putExtra("title", "更多精彩应用");
						Bundle bundle = new Bundle();
						bundle.putString("url", SolraLixSnakeApp.friendlyurl);
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});
		view.findViewById(R.id.help).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Toast.makeText(SolraLixSnakeApp.app, "帮助",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(getActivity(),
								StubActivity.class);
						intent.putExtra("fragmentclass",
								WebViewFragment.class);
						intent.putExtra("title", "帮助");
						Bundle bundle = new Bundle();
						bundle.putString("url", SolraLixSnakeApp.helpurl);
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});
		view.findViewById(R.id.feedback).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						FeedbackAgent agent = new FeedbackAgent(getActivity());
						agent.startFeedbackActivity();

					}
				});
		view.findViewById(R.id.vote).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Toast.makeText(SolraLixSnakeApp.app, "投票",
								Toast.LENGTH_SHORT).show();

					}
				});
		view.findViewById(R.id.copyright).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(),
								StubActivity.class);
						intent.putExtra("fragmentclass",
								WebViewFragment.class);
						intent.putExtra("title", "使用协议和版权说明");
						Bundle bundle = new Bundle();
						bundle.putString("url", SolraLixSnakeApp.copyrighturl);
						intent.putExtras(bundle);
						startActivity(intent);

					}
				});
		view.findViewById(R.id.about).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(),
								AboutActivity.class);
						startActivity(intent);

					}
				});
		nightMsnToggle = (CheckBox) view.findViewById(R.id.night_msg_toggle);
		// A click listener is used rather than the checked-change listener, so the setChecked
		// calls in resetAccountView and in the error handlers change the box without sending a
		// request.
		nightMsnToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LoginHelper.login(getActivity(), new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The box has already flipped by the time the callback runs; checked sends
						// 0 and unchecked sends 1, matching the stored convention.
						boolean b = nightMsnToggle.isChecked();
						if (b) {
							nightMsgPush(0);
						} else {
							nightMsgPush(1);
						}
					}
				});
			}
		});
		nightMsnToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean b) {
					}
				});

		loginView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When logged in, a tap runs RegTask with imsi and redraws the account views once
				// the listener's onReg fires; otherwise it opens LoginActivity.
				if (SolraLixSnakeApp.user.hasLogin()) {
					SolraLixSnakeApp.RegTaskListener regListener = new SolraLixSnakeApp.RegTaskListener() {

						@Override
						public void onReg() {
							resetAccountView();

						}
					};

					new SolraLixSnakeApp.RegTask(regListener).execute(SolraLixSnakeApp.imsi,
							null);

				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				}

			}
		});

		return view;
	}

	private CheckBox nightMsnToggle;

	private void resetAccountView() {
		if (SolraLixSnakeApp.user.hasLogin()) {

			// Loads the picture for the user's hmid at 100 by 100, showing default_vis until it
			// arrives.
			Picasso.with(SolraLixSnakeApp.app)
					.load(Constants.getPictureUrl(SolraLixSnakeApp.user.getHmid(), 100, 100, 2, 80, "jpg"))
					.placeholder(R.drawable.default_vis)
					.into(headface);

			nickNameView.setText(SolraLixSnakeApp.user.getNickname());
			uidView.setVisibility(View.VISIBLE);
			uidView.setText(SolraLixSnakeApp.user.getId());

			loginView.setText("退出登录");

		} else {
			uidView.setVisibility(View.GONE);
			nickNameView.setText("您现在是游客哦，赶快登录吧");

			loginView.setText("登录");
			headface.setImageResource(R.drawable.default_vis);

		}

		// A missing key reads as 0, so on first use the toggle shows checked.
		int push = sp.getInt("notify", 0);
		if (push == 0) {
			nightMsnToggle.setChecked(true);

		} else {
			nightMsnToggle.setChecked(false);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, so changes made in the login or user info screens
		// show up here.
		resetAccountView();

	}

	/**
	 * Sends uid, token and on=push as query parameters; for example checking the box sends on=0.
	 * Only a status of 200 stores push under "notify". A null or empty reply does nothing, a
	 * different status only shows the failure toast, and a JSON error or network error resets the
	 * toggle from the stored value.
	 */
	private void nightMsgPush(final int push) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("on", String.valueOf(push));

		String url = Constants.buildURL(params,
				"http://api.karaoke.example/app/ising/push.json");
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						if (response != null && !response.equals("")) {
							try {
								JSONObject json = new JSONObject(response);
								// optInt gives 0 when "status" is missing, which then counts as a
								// failure.
								int status = json.optInt("status");
								if (status == 200) {
									Toast.makeText(SolraLixSnakeApp.app, "修改成功",
											Toast.LENGTH_LONG).show();
									SharedPreferences.Editor editor = sp.edit();
									editor.putInt("notify", push);
									editor.commit();
								} else {
									Toast.makeText(SolraLixSnakeApp.app, "修改失败",
											Toast.LENGTH_LONG).show();

								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(SolraLixSnakeApp.app, "修改失败",
										Toast.LENGTH_LONG).show();
								// Resets the box from the stored value, for example a stored 1
								// unchecks it.
								nightMsnToggle.setChecked(sp.getInt("notify", 0) == 0);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(SolraLixSnakeApp.app, "修改失败",
								Toast.LENGTH_LONG).show();
						nightMsnToggle.setChecked(sp.getInt("notify", 0) == 0);
					}
				});
		request.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(request);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every destroy of this fragment sends this action to receivers registered with
		// LocalBroadcastManager in this process.
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(
				new Intent("com.solralix.snake.loginaction"));

	}
}
