/*
 * Shows the favorite songs of the user passed as the touser argument. onCreate must read that
 * argument before onCreateView, because the request built in getFans needs touser's uid.
 * onCreateView clears the items list, attaches a FavlistAdapter over it and requests the first
 * page at offset 0. The response appends the parsed entries to the same list and notifies the
 * adapter.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.adapter.FavlistAdapter;
import com.solralix.snake.data.FavData;
import com.solralix.snake.entity.UserModel;
import java.util.ArrayList;
import com.solralix.snake.utils.Constants;

import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

public class FavsFragment extends BaseFragment{

	private XListView listView;
	private BaseAdapter adapter;
	private TextView title;

	/**
	 * Shared with FavlistAdapter by reference and only appended to by responses, so it must be
	 * cleared before a new first page is loaded.
	 */
	private List<FavData> items = new ArrayList<FavData>();
	private Bundle bundle;
	private UserModel touser;//用户信息

	public FavsFragment() {
	}

	/**
	 * Setting the bundle as arguments is what lets onCreate read it through getArguments,
	 * including after the system rebuilds the fragment with the no-argument constructor.
	 */
	public FavsFragment(Bundle bundle) {
		setArguments(bundle);
	}

	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			bundle = getArguments();
			// A touser entry must be present and hold a UserModel, since getFans reads its uid
			// without a check.
			touser = (UserModel) bundle.getSerializable("touser");
		}

	@Override
		public void onDestroy() {
			super.onDestroy();
		}

	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.list_layout, null);
			listView= (XListView) view.findViewById(R.id.listview);
			listView.setPullLoadEnable(false);
			// With both pull gestures off, only the page requested in onCreateView is ever loaded.
			listView.setPullRefreshEnable(false);
			title = (TextView) view.findViewById(R.id.title);
			title.setText("收藏");
			// onCreateView runs again when the view is rebuilt; without this clear, the new
			// response would be appended after the entries already in the list.
			items.clear();
			adapter = new FavlistAdapter(items, getActivity());
			listView.setAdapter(adapter);
			getFans(0);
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
	 * Requests one page of size DEFAULT_LIST_SIZE starting at offset start; for example start 0
	 * asks for the first DEFAULT_LIST_SIZE favorites of touser.
	 */
	private void getFans(int start){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("touid", String.valueOf(touser.getUid()));
		params.put("size", String.valueOf(Constants.DEFAULT_LIST_SIZE));
		params.put("smtfs", "400-200,400-100");
		params.put("start", String.valueOf(start));

		String url=Constants.buildURL(params, "http://api.snake.example/ixingji/sing/favoritesings.json");
		StringRequest myReq = new StringRequest(Method.GET,
				url, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if(response!=null&&!response.equals("")){
							FavData fav = new FavData();
							// Parsed entries are appended rather than replacing the list, so pages
							// accumulate in request order.
							items.addAll(fav.parseJson(response));
							adapter.notifyDataSetChanged();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
}
