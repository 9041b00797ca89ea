/*
 * Shows a paged list of one contest's sings, loaded over HTTP with Volley. onCreateView wires the
 * XListView's pull-to-refresh and load-more gestures to requestAllNewSings, which builds a GET URL
 * with a start offset and passes any non-empty body to parseJson. parseJson replaces the shared
 * allSings list on a refresh or appends to it on load-more, then notifies the adapter that wraps
 * the same list. Load-more is switched on only while full pages keep arriving, and every response
 * path stops both list indicators.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.adapter.GameNewSingsAdapter;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.dLog;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameNewSingsFragment extends BaseFragment{
	
	
	private XListView mSingsListView;
	private GameNewSingsAdapter mAdapter;
	/**
	 * Contest id sent as the cid query parameter; it is set by newInstance and read back from the
	 * arguments in onCreateView.
	 */
	private long cid;
	/**
	 * Page size asked of the server, and also the threshold parseJson uses to decide whether
	 * another page may exist.
	 */
	public static final int DEFAUTL_SIZE = 20;
	/**
	 * Type code for parseJson that selects allSings as the list to fill.
	 */
	public static final int ALLSINGS = 1;

	/**
	 * The adapter is given this same list, so changes made here appear once notifyDataSetChanged
	 * is called.
	 */
	private ArrayList<SingModel>allSings = new ArrayList<SingModel>();

	/**
	 * cid is also kept in the arguments, so it is restored when the fragment is recreated,
	 * because every request URL reads it.
	 */
	public static GameNewSingsFragment newInstance(long cid){
		GameNewSingsFragment fragment = new GameNewSingsFragment();
		fragment.cid=cid;
		Bundle args = new Bundle();
		args.putLong("cid", cid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments() != null) {
			// Falls back to the current field value when the key is absent.
			cid = getArguments().getLong("cid", cid);
		}
		View view = inflater.inflate(R.layout.game_newsings_fragment, null);
		mSingsListView = (XListView) view.findViewById(R.id.game_newsings_list);
		mSingsListView.setPullRefreshEnable(true);
		// Load-more stays off until parseJson sees a full first page.
		mSingsListView.setPullLoadEnable(false);
		mSingsListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				requestAllNewSings(false, 0);
			}
			
			@Override
			public void onLoadMore() {
				// The offset is the number of sings already held; for example, after two full
				// pages of 20 the next request starts at 40.
				requestAllNewSings(true, allSings.size());
			}
		});

		mAdapter = new GameNewSingsAdapter(allSings, getActivity(),inflater);
		mSingsListView.setAdapter(mAdapter);
		// The first load takes the refresh path, so it clears the list before filling it.
		requestAllNewSings(false,0);
		return view;
	}
	/**
	 * loadmore is final so the listener can read it; it picks append (true) or replace (false).
	 */
	private void requestAllNewSings(final boolean loadmore,int start) {
		StringRequest myReq = new StringRequest(Request.Method.GET, getAllSingUrl(start),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response != null && !response.equals("")) {
							parseJson(response, ALLSINGS ,loadmore );
						} else {
							// An empty body is handled like an error: the indicators stop and the
							// list is left as it was.
							mSingsListView.stopLoadMore();
							mSingsListView.stopRefresh();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mSingsListView.stopLoadMore();
						mSingsListView.stopRefresh();
					}
				});
		// The tag groups this request under mRequestGroup, so Volley's cancelAll(tag) can cancel
		// all such requests together.
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	private String getAllSingUrl(int start){
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("start", String.valueOf(start));
        params.put("smtfs", "400-200,400-300,400-100");
        params.put("size", String.valueOf(DEFAUTL_SIZE));
        params.put("cid", String.valueOf(cid));
        String url = Constants.buildURL(params, "http://api.singapp.example/api/contest/newsings.json");
        dLog.i("url_get", url);
        return url;
	}
	/**
	 * Builds the URL for a different endpoint that also takes the current user's id and token. It
	 * reads SolraLixSnakeApp.user, so that object must be set when this runs.
	 */
	private String getFollowSingUrl(int start){
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", SolraLixSnakeApp.user.getId());
        params.put("token", SolraLixSnakeApp.user.getToke());
        params.put("start", String.valueOf(start));
        params.put("size", String.valueOf(DEFAUTL_SIZE));
        params.put("cid", String.valueOf(cid));
        params.put("smtfs", "400-200");
        String url = Constants.buildURL(params, "http://api.singapp.example/api/icontest/fnewsings.json");
        return url;
	}

	/**
	 * @param jsonStr
	 * @param type
	 *            : ALLSINGS fills the list of all sings
	 */
	private void parseJson(String jsonStr, int type,boolean loadmore) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			// The sings are nested under "attachment"; if that key is missing, the list is
			// untouched but the indicators still stop at the end.
			json = json.optJSONObject("attachment");
			if (json != null) {
				JSONArray jArray = json.optJSONArray("sings");
				if (!loadmore) {
					if (type == ALLSINGS) {
						// The clear happens before jArray is checked, so a refresh that returns no
						// sings empties the list.
						allSings.clear();
						mAdapter.notifyDataSetChanged();

					} 

				}
				// When the array is empty, the load-more setting is left as it was.
				if (jArray != null && jArray.length() > 0) {
					for (int i = 0; i < jArray.length(); i++) {
						SingModel sm = new SingModel();
						sm.fillThis(jArray.optJSONObject(i));
						if (type == ALLSINGS) {
							allSings.add(sm);
						} 
					}
					if (type == ALLSINGS) {
						// This checks this page's count: a page shorter than DEFAUTL_SIZE is the
						// last one, so load-more is disabled.
						if (jArray.length() >= DEFAUTL_SIZE) {
							mSingsListView.setPullLoadEnable(true);
						} else {
							mSingsListView.setPullLoadEnable(false);
						}
						mAdapter.notifyDataSetChanged();
					} else  {
						// Reached only for a type other than ALLSINGS, which turns load-more off.
						mSingsListView.setPullLoadEnable(false);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			// Reached after every successful parse, including a missing attachment or an empty
			// array.
			mSingsListView.stopLoadMore();
			mSingsListView.stopRefresh();
		} catch (JSONException e) {
			// Only the JSONObject constructor can throw here, because the rest uses opt methods,
			// so malformed text leaves the list unchanged.
			e.printStackTrace();
			mSingsListView.stopLoadMore();
			mSingsListView.stopRefresh();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any indicator still running when the fragment goes away.
		mSingsListView.stopLoadMore();
		mSingsListView.stopRefresh();
	}
}
