/*
 * Shows one game's detail screen, built from a GameModel passed in the launching Intent under
 * "game_model". The screen has three tabs that swap a fragment in the container view, a
 * follow/unfollow toggle and a join button. onCreate reads the model and sets the layout, then
 * onPostCreate wires the views and adds the first tab's fragment, so both the model and the layout
 * must exist before findViews runs. Follow changes go out as a Volley GET on the app-wide queue,
 * tagged so onDestroy can cancel it, and a successful reply updates both the label and the model's
 * follow flag. hideHeader and showHeader slide the container over the tab bar by animating its top
 * margin.
 */
package com.solralix.snake;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.snake.entity.GameModel;
import com.solralix.snake.fragments.GameIntroFragment;
import com.solralix.snake.fragments.GameNewSingsFragment;
import com.solralix.snake.fragments.GameTop100Fragment;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.LoginHelper;
import com.solralix.snake.utils.dLog;

import java.util.HashMap;

import org.json.JSONObject;

public class GameDetailActivity extends AnalyticBaseFragmentActivity{


	public static final String TAG="GameDetailActivity";
	/**
	 * Which tab is showing: 1 top-100, 2 new songs, 3 intro. It starts at 1 because onPostCreate
	 * adds the top-100 fragment, and each tab handler returns early when its own number is already
	 * set, so re-tapping the shown tab does not rebuild the fragment.
	 */
	private int currentFragmentPositon=1;
	GameModel mGameModel;
	TextView mTop100Rank ,mJoinGameSongs ,mGameIntro;
	TextView joinGameView,followGameView;
	TextView titleView;
	ImageView mGameImage;
	/**
	 * Tag of the latest follow request. It stays null until follow runs, and onDestroy uses that
	 * to skip cancelling.
	 */
	private Object mRequestObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Every handler and findViews dereference this without a null check, so a launch without
		// the extra fails in onPostCreate.
		mGameModel=(GameModel) getIntent().getSerializableExtra("game_model");
		setContentView(R.layout.game_detail_activity);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Views are looked up here rather than in onCreate, after setContentView has already run.
		findViews();
		// Uses add because the container is still empty; later tab changes go through
		// switchFragment's replace.
		initFragment(GameTop100Fragment.newInstance(mGameModel.getGameId()));
	}
	
	public void findViews(){
		titleView=(TextView) findViewById(R.id.title);
		titleView.setText(mGameModel.getgName());
		followGameView=(TextView) findViewById(R.id.follow_game);
		// fillHeader writes to followGameView, so it has to stay after that lookup.
		fillHeader();
		mTop100Rank=(TextView) findViewById(R.id.top_100);
		mJoinGameSongs=(TextView) findViewById(R.id.join_game_song);
		mGameIntro=(TextView) findViewById(R.id.game_intro);
		mTop100Rank.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentFragmentPositon==1) {
					return;
				}
				// A new fragment instance is built on every switch, so the tab being replaced
				// keeps none of its state.
				switchFragment(GameTop100Fragment.newInstance(mGameModel.getGameId()));
				mTop100Rank.setTextColor(Color.WHITE);
				mJoinGameSongs.setTextColor(Color.parseColor("#242424"));
				mGameIntro.setTextColor(Color.parseColor("#242424"));
				mTop100Rank.setBackgroundResource(R.drawable.game_detail_tab_on);
				mJoinGameSongs.setBackgroundResource(R.drawable.game_detail_tab_close);
				mGameIntro.setBackgroundResource(R.drawable.game_detail_tab_close);
				currentFragmentPositon=1;
			}
		});
		mJoinGameSongs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentFragmentPositon==2) {
					return;
				}
				switchFragment(GameNewSingsFragment.newInstance(mGameModel.getGameId()));
				mTop100Rank.setTextColor(Color.parseColor("#242424"));
				mJoinGameSongs.setTextColor(Color.WHITE);
				mGameIntro.setTextColor(Color.parseColor("#242424"));
				mTop100Rank.setBackgroundResource(R.drawable.game_detail_tab_close);
				mJoinGameSongs.setBackgroundResource(R.drawable.game_detail_tab_on);
				mGameIntro.setBackgroundResource(R.drawable.game_detail_tab_close);
				currentFragmentPositon=2;
			}
		});
		mGameIntro.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentFragmentPositon==3) {
					return;
				}
				switchFragment(GameIntroFragment.newInstance(mGameModel.getGameId()));
				mTop100Rank.setTextColor(Color.parseColor("#242424"));
				mJoinGameSongs.setTextColor(Color.parseColor("#242424"));
				mGameIntro.setTextColor(Color.WHITE);
				mTop100Rank.setBackgroundResource(R.drawable.game_detail_tab_close);
				mJoinGameSongs.setBackgroundResource(R.drawable.game_detail_tab_close);
				mGameIntro.setBackgroundResource(R.drawable.game_detail_tab_on);
				currentFragmentPositon=3;
			}
		});
		
		joinGameView=(TextView) findViewById(R.id.join_game);
		joinGameView.setBackgroundResource(R.drawable.join_in_game);
		joinGameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(GameDetailActivity.this, JoinGameActivity.class);
				// The same model instance, including any follow change made here, is handed on to
				// JoinGameActivity.
				intent.putExtra("game_model", mGameModel);
				startActivity(intent);
			}
		});
	}
	
	private void fillHeader() {
		// Any nonzero join value shows a fixed label and attaches no click listener, so the follow
		// toggle is only live when join is 0; otherwise the label shows follow == 1 versus
		// anything else.
		if (mGameModel.getJoin()!=0) {
			followGameView.setText("已参赛");
		}else {
			if (mGameModel.getFollow()==1) {
				followGameView.setText("已关注");
			}else {
				followGameView.setText("关注");
			}
			
			followGameView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The toggle runs inside LoginHelper.login's callback and reads the follow
					// flag at that moment: follow 1 sends type 0 (unfollow), any other value sends
					// type 1 (follow).
					LoginHelper.login(GameDetailActivity.this,new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (mGameModel.getFollow()==1) {
								follow(0);
							}else {
								follow(1);
							}
						}
					});
				}
			});
		}
	}

	public void initFragment(Fragment fragment){
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		transaction.add(R.id.container, fragment);
		// commitAllowingStateLoss lets the commit run even after the activity's state has been
		// saved, at the cost of the change possibly being lost on restore.
		transaction.commitAllowingStateLoss();
	}
	
	public void switchFragment(Fragment fragment){
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		transaction.replace(R.id.container, fragment);
		transaction.commitAllowingStateLoss();
	}
	
	private void follow(final int type) {
		// A fresh tag object per call; onDestroy cancels queued requests carrying whichever tag is
		// held here.
		mRequestObject=new Object();
		StringRequest request=new StringRequest(Method.GET, getUrl(type),  new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// A null or empty body is only logged, with no toast and no change to the
					// label or model.
					if (response!=null&&!response.equals("")) {
						JSONObject obj=new JSONObject(response);
						// Only status 200 in the JSON body counts as success; a missing status
						// reads as 0 through optInt and falls to the failure toast. The type
						// captured at call time, not the current model, picks which label and flag
						// to set.
						if (obj.optInt("status")==200) {
							if (type==1) {
								Toast.makeText(SolraLixSnakeApp.app, "关注成功!", Toast.LENGTH_SHORT).show();
								followGameView.setText("已关注");
								mGameModel.setFollow(1);
							}else {
								Toast.makeText(SolraLixSnakeApp.app, "取消关注成功!", Toast.LENGTH_SHORT).show();
								followGameView.setText("关注");
								mGameModel.setFollow(0);
							}
						}else {
							Toast.makeText(SolraLixSnakeApp.app, "操作失败!", Toast.LENGTH_SHORT).show();
						}
					}else {
						dLog.d(TAG, "follow or unfollow failer!");
					}
				} catch (Exception e) {
					dLog.d(TAG, "follow or unfollow response parse error: " + e.getMessage());
					Toast.makeText(SolraLixSnakeApp.app, "操作失败!", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP errors reported by Volley get the same failure toast, and the
				// label and follow flag stay as they were.
				Toast.makeText(SolraLixSnakeApp.app, "操作失败!", Toast.LENGTH_SHORT).show();
			}
		});
		request.setTag(mRequestObject);
		SolraLixSnakeApp.queue.add(request);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRequestObject!=null){
			SolraLixSnakeApp.queue.cancelAll(mRequestObject);
		}
	}
	
	/**
	 * Builds the request URL. id 0 picks the unfollow endpoint and any other value picks follow.
	 * The game id always goes in as cid, and uid plus token are added only when the signed-in user
	 * has a non-empty id, before Constants.buildURL joins params and base.
	 */
	private String getUrl(int id){
		String url="";
		if (id==0) {
			url="http://api.example/app/icontest/unfollow.json";
		}else {
			url="http://api.example/app/icontest/follow.json";
		}
		HashMap<String, String> params =new HashMap<String,String>();
		params.put("cid", String.valueOf(mGameModel.getGameId()));
		if(!TextUtils.isEmpty(SolraLixSnakeApp.user.getId())){
			params.put("uid", SolraLixSnakeApp.user.getId());
			params.put("token", SolraLixSnakeApp.user.getToke());
		}
		String builtUrl=Constants.buildURL(params, url);
		// the built URL carries the user token, so only the base URL is logged
		dLog.d("url_get", url);
		return builtUrl;
	}

	public void hideHeader(){
		animateContainerUp();
	}
	public void showHeader(){
		animateContainerDown();
	}
	private void animateContainerUp(){

		// Height is read at call time. If the tab bar has not been measured yet it is 0 and the
		// animation moves nothing. Example: a 120px bar drives the container's top margin from 0
		// to -120 over 300 ms, slowing toward the end.
		int titleBarHeight=findViewById(R.id.tab_layout).getHeight();
		ValueAnimator animator=ValueAnimator.ofInt(0, titleBarHeight);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Params are fetched each frame and set back through setLayoutParams so the new
				// margin triggers a relayout; the cast requires the container's parent to hand out
				// margin layout params.
				ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)findViewById(R.id.container).getLayoutParams();
				if (lp!=null) {
					lp.setMargins(0,-(Integer) valueAnimator.getAnimatedValue(), 0, 0);
					findViewById(R.id.container).setLayoutParams(lp);
				}
			}
		});
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setDuration(300);
		animator.start();
	}

	private void animateContainerDown(){
		int titleBarHeight=findViewById(R.id.tab_layout).getHeight();
		// The reverse of animateContainerUp, taking the margin from -height back to 0. It starts
		// from -height whatever the current margin is.
		ValueAnimator animator=ValueAnimator.ofInt(titleBarHeight,0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)findViewById(R.id.container).getLayoutParams();
				if (lp!=null) {
					lp.setMargins(0,-(Integer) valueAnimator.getAnimatedValue(), 0, 0);
					findViewById(R.id.container).setLayoutParams(lp);
				}
			}
		});
		animator.setInterpolator(new DecelerateInterpolator());
		animator.setDuration(300);
		animator.start();
	}
}
