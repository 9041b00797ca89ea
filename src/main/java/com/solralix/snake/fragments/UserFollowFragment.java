/*
 * Shows a paged list of the users a given user follows, loaded from a web service. onCreate takes
 * the target from the "touser" argument; onCreateView sets up a pull-to-refresh list over items
 * and loads page one, and getFans, which here loads followings, fetches each page, replacing items
 * on refresh and appending on load-more. The title carries the reported total, worded differently
 * when the target is the signed-in user.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.adapter.UserlistAdapter;
import com.solralix.snake.entity.UserModel;
import java.util.ArrayList;
import com.solralix.snake.utils.Constants;

import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UserFollowFragment
 * @Description:用户的关注
 * 
 */
public class UserFollowFragment extends BaseFragment {

	private XListView listView;
	private UserlistAdapter adapter;
	private TextView title;
	private ArrayList<UserModel>items=new ArrayList<UserModel>();
	private UserModel touser;

	/**
	 * Instantiates a new UserFollowFragment.
	 *
	 * @param args
	 */
	public UserFollowFragment() {
	}

	/**
	 * Supplies the arguments that onCreate reads the serialized "touser" from.
	 */
	public UserFollowFragment(Bundle args) {
		setArguments(args);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		touser = (UserModel) getArguments().getSerializable("touser");
	}

	public void onDestroy() {
		super.onDestroy();
		adapter.destroy();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_layout, null);
		listView = (XListView) view.findViewById(R.id.listview);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getFans(0, false);
			}
			@Override
			public void onLoadMore() {
				// Uses the current item count as the offset, so 20 loaded rows request start=20.
				getFans(items.size(), true);
			}
		});
		title=(TextView) view.findViewById(R.id.title);
		adapter = new UserlistAdapter(items,getActivity());
		listView.setAdapter(adapter);
		getFans(0, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 获取关注列表
	 * 
	 * @param start
	 *            分页值，为当前items的size
	 * @param loadmore
	 *            是否为加载
	 */
	private void getFans(int start,final boolean loadmore) {
		// The request carries the signed-in user's id and token, the target's uid,
		// DEFAULT_LIST_SIZE as page size and start as offset.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("touid", String.valueOf(touser.getUid()));
		params.put("size", String.valueOf(Constants.DEFAULT_LIST_SIZE));
		params.put("start", String.valueOf(start));
		String url = Constants.buildURL(params, "http://api.songs.example/app/ifollow/getfollowings.json");
		StringRequest myReq = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null && !response.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(response)
										.getJSONObject("attachment");
								// optInt gives 0 when count is absent, which then disables
								// load-more.
								int count = jsonObject.optInt("count");
								if (String.valueOf(touser.getUid()).equals(SolraLixSnakeApp.user.getId())) {
									title.setText("我的关注(" + count + ")人");
								}else{
									title.setText("TA的关注(" + count + ")人");
								}
								// items is cleared only after "attachment" was found; a body
								// without it throws first and leaves the list as it was.
								if (!loadmore) {
									items.clear();
								}
								JSONArray jsonArray = jsonObject
										.optJSONArray("list");
								int len = jsonArray == null ? 0 : jsonArray.length();
								for (int i = 0; i <len; i++) {
									JSONObject oneObj = jsonArray
											.optJSONObject(i);
									UserModel one = new UserModel();
									one.fillThis(oneObj);
									items.add(one);
								}
								adapter.notifyDataSetChanged();
								// Paging stays available only while count exceeds the rows held:
								// count 30 with 20 rows keeps it on, and reaching 30 turns it off.
								if(count>items.size()){
									listView.setPullLoadEnable(true);
								}else{
									listView.setPullLoadEnable(false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// Both indicators stop after every response, whether or not it held data.
						listView.stopLoadMore();
						listView.stopRefresh();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the list is left unchanged and only the indicators
						// stop.
						listView.stopLoadMore();
						listView.stopRefresh();
					}
				});

		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
}
