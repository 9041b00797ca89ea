/*
 * Shows the list of followed users' story conversations and keeps an unread counter in the static
 * DynamicFansFriendListData.unreadcount. Each change of the counter is reported to the Handler
 * given to newInstance as a message with what 1 and the count in arg1. request() loads pages of
 * 20, and a refresh clears both the counter and the list first. Tapping a row subtracts that row's
 * unread count, then opens DynamicActivity hosting DynamicFansDetailFragment for that user. A
 * local broadcast receiver, registered in onCreate and removed in onDestroy, reloads the list when
 * the detail screen changes a pin state.
 */
package com.solralix.snake.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solralix.snake.DynamicActivity;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.adapter.DynamicFansFriendAdapter;
import com.solralix.snake.data.DynamicFansFriendListData;
import com.solralix.snake.entity.StoryConversation;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.dLog;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

public class DynamicFansFriendFragment extends BaseFragment {

	XListView mListView;

	DynamicFansFriendAdapter mAdapter;

	private ArrayList<StoryConversation> storys = new ArrayList<StoryConversation>();

	/**
	 * Receives unread-count updates; newInstance is the only place it is set, and the callbacks
	 * below send to it unconditionally.
	 */
	Handler handler;

	public static final String REFRESH_ACTION = "com.solralix.snake.refresh";

	public static DynamicFansFriendFragment newInstance(Handler handler) {
		DynamicFansFriendFragment f = new DynamicFansFriendFragment();
		f.handler = handler;
		return f;
	}

	/**
	 * Any refresh broadcast reloads the list from the first page.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(REFRESH_ACTION)) {
				request(false, 0);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fans_friend_fragment, null);
		mListView = (XListView) v.findViewById(R.id.fans_friend_list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				request(false, 0);
			}

			@Override
			public void onLoadMore() {
				// More is requested only once at least one full page of 20 is held; a list of 15
				// never asks for more.
				if (storys.size() >= 20)
					request(true, storys.size());
			}
		});
		mAdapter = new DynamicFansFriendAdapter(storys, inflater, getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), DynamicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("fragmentclass",
						DynamicFansDetailFragment.class);
				// Positions include header rows, so the header count is subtracted to index into
				// storys.
				StoryConversation sm = storys.get(position
						- mListView.getHeaderViewsCount());
				bundle.putSerializable("user", sm.getUser());
				bundle.putBoolean("top", sm.isTop());
				int itemUnreadcount = sm.getUnreadcount();
				// Only rows with unread items change the counter: a total of 7 with a row holding
				// 3 drops to 4 and is sent to the handler, and the row's count and badge are
				// cleared so a second tap sends nothing.
				if (itemUnreadcount != 0) {
					DynamicFansFriendListData.unreadcount -= storys
							.get(position - mListView.getHeaderViewsCount())
							.getUnreadcount();
					Message msg = new Message();
					msg.arg1 = DynamicFansFriendListData.unreadcount;
					msg.what = 1;
					handler.sendMessage(msg);
					storys.get(position - mListView.getHeaderViewsCount())
							.setUnreadcount(0);
					view.findViewById(R.id.unread_count).setVisibility(
							View.GONE);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		request(false, 0);

		return v;
	}

	private void request(final boolean loadmore, int start) {
		StringRequest myReq = new StringRequest(Request.Method.GET,
				getUrl(start), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A fresh load clears the counter and the list before the new page is
						// parsed; load more keeps both.
						if (!loadmore) {
							DynamicFansFriendListData.unreadcount = 0;
							storys.clear();
						}
						DynamicFansFriendListData datas = new DynamicFansFriendListData(
								response);
						datas.parseFansFriendsList();
						// The handler gets the counter value as it stands after this response is
						// parsed.
						Message msg = new Message();
						msg.arg1 = DynamicFansFriendListData.unreadcount;
						msg.what = 1;
						handler.sendMessage(msg);
						storys.addAll(datas.getStorys());
						mAdapter.notifyDataSetChanged();
						// An empty page turns load more off; any non-empty page turns it on.
						if (datas.getStorys().size() == 0) {
							mListView.setPullLoadEnable(false);
						} else {
							mListView.setPullLoadEnable(true);
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						dLog.e("vollery", "error:"
								+ DynamicFansFriendFragment.class
										.getSimpleName());
					}
				}) {
		};
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}

	/**
	 * Page URL: the session credentials plus the start offset and a fixed size of 20.
	 */
	private String getUrl(int start) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("start", String.valueOf(start));
		params.put("size", String.valueOf(20));
		String url = Constants.buildURL(params,
				"http://api.service.example/api/ising/followstorylist.json");
		dLog.d("url", url);
		return url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the receiver keeps working while only
		// the view is destroyed.
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app)
				.registerReceiver(receiver,
						new IntentFilter(REFRESH_ACTION));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The shared counter is reset whenever the view goes away.
		DynamicFansFriendListData.unreadcount = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app)
				.unregisterReceiver(receiver);
	}

}
