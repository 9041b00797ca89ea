package com.solralix.snake.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.data.MessageData;
import com.solralix.snake.privateletter.utils.LocalMsgDBUtil;

/**
 * The Dynamic tab of HomeActivity: friends' feed, private letters and the message centre, each
 * tab with its unread badge. The feed reports its count through the handler (what 1, arg1 the
 * count); the other two start from the local store and are lowered by the
 * UPDATE_COUNT_ACTION broadcast ("msg_type" 2 letters, 3 messages, "update_count" the amount read).
 */
public class DynamicFragment extends BaseFragment {

	private static final String UPDATE_COUNT_ACTION = "com.solralix.snake.updatecount.action";

	private static final int TAB_FANS_FRIEND = 1;
	private static final int TAB_PRIVATE_LETTER = 2;
	private static final int TAB_MESSAGE = 3;

	private int currentTab = TAB_FANS_FRIEND;

	private View fansFriendTab;
	private View privateLetterTab;
	private View messageTab;
	private TextView fansUnreadView;
	private TextView letterUnreadView;
	private TextView msgUnreadView;

	private int letterCount;
	private int msgCount;

	public static Fragment newInstance() {
		return new DynamicFragment();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1 && fansUnreadView != null) {
				showCount(fansUnreadView, msg.arg1);
			}
		}
	};

	private BroadcastReceiver updateCountReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int count = intent.getIntExtra("update_count", 0);
			switch (intent.getIntExtra("msg_type", 0)) {
			case TAB_PRIVATE_LETTER:
				letterCount = Math.max(0, letterCount - count);
				showCount(letterUnreadView, letterCount);
				break;
			case TAB_MESSAGE:
				msgCount = Math.max(0, msgCount - count);
				showCount(msgUnreadView, msgCount);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).registerReceiver(
				updateCountReceiver, new IntentFilter(UPDATE_COUNT_ACTION));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dynamic_fragment, null);
		fansFriendTab = view.findViewById(R.id.fans_friend_tab);
		privateLetterTab = view.findViewById(R.id.private_letter_tab);
		messageTab = view.findViewById(R.id.message_tab);
		fansUnreadView = (TextView) view.findViewById(R.id.unread_fansmsg_count);
		letterUnreadView = (TextView) view.findViewById(R.id.unread_letter_count);
		msgUnreadView = (TextView) view.findViewById(R.id.unread_msg_count);

		fansFriendTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(TAB_FANS_FRIEND, false);
			}
		});
		privateLetterTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(TAB_PRIVATE_LETTER, false);
			}
		});
		messageTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(TAB_MESSAGE, false);
			}
		});

		fansUnreadView.setVisibility(View.GONE);
		letterCount = LocalMsgDBUtil.getInstance().getAllUnReadLetterCount();
		msgCount = MessageData.getAllUnReadCountMessage();
		showCount(letterUnreadView, letterCount);
		showCount(msgUnreadView, msgCount);

		selectTab(currentTab, true);
		return view;
	}

	private void selectTab(int tab, boolean force) {
		if (tab == currentTab && !force) {
			return;
		}
		currentTab = tab;
		fansFriendTab.setSelected(tab == TAB_FANS_FRIEND);
		privateLetterTab.setSelected(tab == TAB_PRIVATE_LETTER);
		messageTab.setSelected(tab == TAB_MESSAGE);
		Fragment fragment;
		switch (tab) {
		case TAB_PRIVATE_LETTER:
			fragment = DynamicPrivateLettersListFragment.newInstance();
			break;
		case TAB_MESSAGE:
			fragment = new DynamicMessageFragment();
			break;
		default:
			fragment = DynamicFansFriendFragment.newInstance(handler);
			break;
		}
		getChildFragmentManager().beginTransaction()
				.replace(R.id.dynamic_container, fragment)
				.commitAllowingStateLoss();
	}

	private void showCount(TextView view, int count) {
		if (count > 0) {
			view.setVisibility(View.VISIBLE);
			view.setText(String.valueOf(count));
		} else {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(updateCountReceiver);
	}
}
