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
import com.solralix.snake.adapter.ForwardlistAdapter;
import com.solralix.snake.entity.ForwardModel;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.dLog;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sings a user (extra "touser") has forwarded, 20 per page.
 */
public class ForwardFragment extends BaseFragment {

	private XListView listView;
	private ForwardlistAdapter adapter;
	private TextView title;
	private ArrayList<ForwardModel> items = new ArrayList<ForwardModel>();
	private UserModel touser;

	public ForwardFragment() {
	}

	public ForwardFragment(Bundle bundle) {
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		touser = (UserModel) getArguments().getSerializable("touser");
		View view = inflater.inflate(R.layout.list_layout, null);
		listView = (XListView) view.findViewById(R.id.listview);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getForwards(0, false);
			}

			@Override
			public void onLoadMore() {
				getForwards(items.size(), true);
			}
		});
		title = (TextView) view.findViewById(R.id.title);
		title.setText("转发");
		adapter = new ForwardlistAdapter(items, getActivity());
		listView.setAdapter(adapter);
		getForwards(0, false);
		return view;
	}

	/**
	 * @param start
	 *            paging offset, the current size of items
	 * @param loadmore
	 *            true to append, false to replace the list
	 */
	private void getForwards(int start, final boolean loadmore) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("touid", String.valueOf(touser.getUid()));
		params.put("size", String.valueOf(Constants.DEFAULT_LIST_SIZE));
		params.put("smtfs", "400-200,400-100");
		params.put("start", String.valueOf(start));
		String url = Constants.buildURL(params, Constants.GETFORWARDS);
		dLog.d("url", url);
		StringRequest myReq = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null && !response.equals("")) {
							try {
								JSONObject attachment = new JSONObject(response)
										.optJSONObject("attachment");
								JSONArray list = attachment == null ? null
										: attachment.optJSONArray("list");
								if (!loadmore) {
									items.clear();
								}
								int len = list == null ? 0 : list.length();
								for (int i = 0; i < len; i++) {
									ForwardModel one = new ForwardModel();
									one.fillThis(list.optJSONObject(i));
									items.add(one);
								}
								adapter.notifyDataSetChanged();
								listView.setPullLoadEnable(len >= Constants.DEFAULT_LIST_SIZE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						listView.stopLoadMore();
						listView.stopRefresh();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listView.stopLoadMore();
						listView.stopRefresh();
						dLog.e("vollery", "error:" + ForwardFragment.class.getSimpleName());
					}
				});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
}
