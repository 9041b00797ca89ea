/*
 * Searches users by nickname. The keyboard's search action sends the typed text to the server, and
 * the result replaces the users list shown through UserlistAdapter. An empty result clears the
 * list and shows a non-clickable footer saying no nickname contained the text. The clear button
 * empties both the field and the list. Requests are tagged with mRequestGroup and carry the
 * signed-in user's id and token when an id is present.
 */
package com.solralix.snake.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.adapter.UserlistAdapter;
import com.solralix.snake.data.UsersData;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.dLog;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

public class SearchFriendsFragment extends BaseFragment {

	private EditText searchText;
	private View clearSearchKey;

	public SearchFriendsFragment() {
	}

	public SearchFriendsFragment(Bundle bundle) {
	}

	/**
	 * Backing list shared with mAdapter; it is cleared and refilled in place, so the adapter picks
	 * up each change after notifyDataSetChanged.
	 */
	ArrayList<UserModel> users = new ArrayList<UserModel>();
	XListView mListView;
	TextView footerView;
	UserlistAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_friends_fragment, null);
		mListView = (XListView) view.findViewById(R.id.friend_list);
		// Both pull gestures are off, so the stop calls in request only reset list state.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		// The footer is built in code, sized to the screen width and hidden until a search finds
		// nothing; the false argument makes it unselectable.
		footerView = new TextView(SolraLixSnakeApp.app);
		footerView.setWidth(SolraLixSnakeApp.screenwidth);
		footerView.setHeight(50);
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextColor(Color.GRAY);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView, null, false);

		mAdapter = new UserlistAdapter(users, getActivity());
		mListView.setAdapter(mAdapter);

		searchText = (EditText) view.findViewById(R.id.search_song);
		searchText.setHint("请输入好友昵称");
		// Shows a search key on the keyboard; any editor action with non-empty text sends a
		// request.
		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (!TextUtils.isEmpty(searchText.getText())) {
					request(searchText.getText().toString());
				}
				// Returning false leaves the action unconsumed, so the system's default handling
				// still runs.
				return false;
			}
		});

		clearSearchKey = view.findViewById(R.id.clear_content);
		clearSearchKey.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only text returns early and leaves the list as it is;
				// otherwise the text and the results are both cleared.
				if (searchText.getText() == null || 
						searchText.getText().toString().trim().length() == 0) {
					return;
				}
				searchText.setText("");
				users.clear();
				mAdapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	private void request(String key) {

		StringRequest myReq = new StringRequest(Request.Method.GET, getUrl(key),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response != null && !response.equals("")) {
							// users1 picks the branch, while the list is filled from a second
							// parse of the same response. A reply with three users hides the
							// footer and shows those three. A reply with none empties the list and
							// puts the typed text into the footer message.
							ArrayList<UserModel> users1 = UsersData
									.getUsers(response);
							if (users1.size() > 0) {
								footerView.setVisibility(View.GONE);
								users.clear();
								users.addAll(UsersData.getUsers(response));
							} else {
								users.clear();
								footerView.setVisibility(View.VISIBLE);
								footerView.setText("没有找到昵称中含有\""
										+ searchText.getText().toString() + "\"");
							}
							mAdapter.notifyDataSetChanged();
						}
						mListView.stopLoadMore();
						mListView.stopRefresh();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}
				});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}

	/**
	 * uid and token are added only when the signed-in user has a non-empty id, so a search can
	 * still run without them.
	 */
	private String getUrl(String key) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(SolraLixSnakeApp.user.getId())) {
			params.put("uid", SolraLixSnakeApp.user.getId());
			params.put("token", SolraLixSnakeApp.user.getToke());
		}
		params.put("key", key);
		String url = Constants.buildURL(params,
				"http://api.snakesing.example/sing/searchuser.json");
		dLog.i("url_get", "url:" + url);
		return url;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mAdapter is assigned in onCreateView, so this relies on the view having been created at
		// least once.
		mAdapter.destroy();
	}
}
