/*
 * Hosts the app's main screen: five bottom tabs that each replace the fragment in the container,
 * plus an unread-message icon driven by local broadcasts. onCreate loads the saved account into
 * SolraLixSnakeApp.user, starts NewsService, requests an update check and registers the receiver.
 * onPostCreate then sets the layout, wires the tabs and shows either the rank tab or, for a notice
 * launch, the dynamic tab. Every tab handler shares currentTabPosition, so tapping the shown tab
 * is ignored, and the receiver is unregistered in onDestroy.
 */
package com.solralix.snake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.solralix.snake.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.snake.fragments.DynamicFragment;
import com.solralix.snake.fragments.HomepageFragment;
import com.solralix.snake.fragments.LearnFragment;
import com.solralix.snake.fragments.RankFragment;
import com.solralix.snake.fragments.SingHomeFragment;
import com.solralix.snake.service.NewsService;
import com.solralix.snake.utils.ClickUtil;
import com.solralix.snake.utils.LoginHelper;

public class HomeActivity extends AnalyticBaseFragmentActivity {

	/**
	 * Senders must broadcast this action through LocalBroadcastManager; the boolean extra "msg"
	 * decides the icon's visibility.
	 */
	public static final String UNREAD_MSG_ACTION="com.solralix.unreadMsg.action";
	/**
	 * 1 rank, 2 dynamic, 3 my, 4 sing, 5 learn. It starts at 1 to match the rank fragment added by
	 * initFragment.
	 */
	private int currentTabPosition = 1;
	private View rankTab,dynamicTab,singTab,myTab,learnTab,imageIcon;
	/**
	 * Starts at 0, so the first back press always shows the toast, since the current time minus 0
	 * far exceeds 3000.
	 */
	private long lastBackTimestamp = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The account is loaded before any tab can run, because the "my" tab passes the user's id.
		SolraLixSnakeApp.user=SolraLixSnakeApp.loadAccount(SolraLixSnakeApp.accountsp);
		Intent intent = new Intent(HomeActivity.this,NewsService.class);
		startService(intent);
		SolraLixSnakeApp.getUpdate(null);
		
		// Registered on the application-context instance and paired with the unregister call in
		// onDestroy.
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(msgReceiver, new IntentFilter(UNREAD_MSG_ACTION));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The layout is set in onPostCreate, after onCreate; every lookup and listener below
		// depends on it.
		setContentView(R.layout.home_activity);
		rankTab = findViewById(R.id.rank_image);
		dynamicTab = findViewById(R.id.dynamic_image);
		singTab = findViewById(R.id.sing_image);
		myTab = findViewById(R.id.my_image);
		learnTab = findViewById(R.id.learn_image);
		findViewById(R.id.home_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentTabPosition == 1) {
					return;
				}
				// The position check runs first. When ClickUtil.canClick returns false the tap
				// does nothing and the tab stays as it was.
				if (!ClickUtil.canClick()) {
					return;
				}
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(R.id.container, RankFragment.newInstance());
				transaction.commitAllowingStateLoss();
				currentTabPosition = 1;
				rankTab.setBackgroundResource(R.drawable.home_rank_tab_on);
				dynamicTab.setBackgroundResource(R.drawable.home_dynamic_tab_close);
				myTab.setBackgroundResource(R.drawable.home_tab_my_close);
				singTab.setBackgroundResource(R.drawable.home_sing_tab_close);
				learnTab.setBackgroundResource(R.drawable.home_learn_close);
			}
		});
		findViewById(R.id.dynamic_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dynamic tab is the only one gated by LoginHelper.login; the switch happens
				// only inside its callback.
				LoginHelper.login(HomeActivity.this,new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (currentTabPosition == 2) {
							return;
						}
						if (!ClickUtil.canClick()) {
							return;
						}
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction transaction = fm.beginTransaction();
						transaction.replace(R.id.container, DynamicFragment.newInstance());
						transaction.commitAllowingStateLoss();
						currentTabPosition = 2;
						rankTab.setBackgroundResource(R.drawable.home_rank_tab_close);
						dynamicTab.setBackgroundResource(R.drawable.home_dynamic_tab_on);
						myTab.setBackgroundResource(R.drawable.home_tab_my_close);
						singTab.setBackgroundResource(R.drawable.home_sing_tab_close);
						learnTab.setBackgroundResource(R.drawable.home_learn_close);
					}
				});
			}
		});
		findViewById(R.id.my_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentTabPosition == 3) {
					return;
				}
				if (!ClickUtil.canClick()) {
					return;
				}
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				// Reads the current user's id at tap time, not when the activity was created.
				transaction.replace(R.id.container, HomepageFragment.newInstance(SolraLixSnakeApp.user.getId()));
				transaction.commitAllowingStateLoss();
				currentTabPosition = 3;
				rankTab.setBackgroundResource(R.drawable.home_rank_tab_close);
				dynamicTab.setBackgroundResource(R.drawable.home_dynamic_tab_close);
				myTab.setBackgroundResource(R.drawable.home_tab_my_on);
				singTab.setBackgroundResource(R.drawable.home_sing_tab_close);
				learnTab.setBackgroundResource(R.drawable.home_learn_close);
			}
		});
		findViewById(R.id.sing_home_fragment).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentTabPosition == 4) {
					return;
				}
				if (!ClickUtil.canClick()) {
					return;
				}
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(R.id.container, SingHomeFragment.newInstance());
				transaction.commitAllowingStateLoss();
				currentTabPosition = 4;
				rankTab.setBackgroundResource(R.drawable.home_rank_tab_close);
				dynamicTab.setBackgroundResource(R.drawable.home_dynamic_tab_close);
				myTab.setBackgroundResource(R.drawable.home_tab_my_close);
				singTab.setBackgroundResource(R.drawable.home_sing_tab_on);
				learnTab.setBackgroundResource(R.drawable.home_learn_close);
			}
		});
		findViewById(R.id.learnsing_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentTabPosition == 5) {
					return;
				}
				if (!ClickUtil.canClick()) {
					return;
				}
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.replace(R.id.container, LearnFragment.newInstance());
				transaction.commitAllowingStateLoss();
				// Only the learn tab runs pending transactions at once, so LearnFragment is
				// attached before this handler returns.
				fm.executePendingTransactions();
				currentTabPosition = 5;
				rankTab.setBackgroundResource(R.drawable.home_rank_tab_close);
				dynamicTab.setBackgroundResource(R.drawable.home_dynamic_tab_close);
				myTab.setBackgroundResource(R.drawable.home_tab_my_close);
				singTab.setBackgroundResource(R.drawable.home_sing_tab_close);
				learnTab.setBackgroundResource(R.drawable.home_learn_on);
			}
		});
		// When "fromnotice" is true, the dynamic tab is opened by simulating its click, which goes
		// through the login gate. The rank fragment is then never added, and position 1 does not
		// block the switch to 2.
		boolean fromnotice=getIntent().getBooleanExtra("fromnotice", false);
		if (!fromnotice) {
			initFragment();
		}else {
			findViewById(R.id.dynamic_layout).performClick();
		}
		imageIcon=findViewById(R.id.msg_icon);
	}

	private void initFragment(){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		transaction.add(R.id.container, RankFragment.newInstance());
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * A missing "msg" extra defaults to false and hides the icon.
	 */
	BroadcastReceiver msgReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean showMsgIcon=intent.getBooleanExtra("msg", false);
			if (showMsgIcon) {
				imageIcon.setVisibility(View.VISIBLE);
			}else {
				imageIcon.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(msgReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Example: a press at t=10000 stores that time, shows the toast and consumes the key. A
		// press at t=12000 gives 2000 < 3000, calls finish() and falls through to super. A press
		// at t=14000 instead would restart the window.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// a second back press within 3 seconds closes the activity
			if (System.currentTimeMillis() - lastBackTimestamp < 3000) {
				finish();
			}else {
				lastBackTimestamp = System.currentTimeMillis();
				Toast.makeText(SolraLixSnakeApp.app, SolraLixSnakeApp.app.getResources().getString(R.string.finish_app), Toast.LENGTH_LONG).show();
				return true;
			}

		}
		// Non-back keys and the finishing back press reach the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
