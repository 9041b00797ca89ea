/*
 * Lists private-message conversations from a local message store and refreshes that store from the
 * server when the user pulls down. onCreateView fills the shared letters list from LocalMsgDBUtil
 * before building the adapter around that same list. A pull-to-refresh sends a GET request. Its
 * response writes each returned conversation into the local store, and the list is then rebuilt
 * from the store rather than from the response. The store is released in onDestroy, so every read
 * and write here happens before that call.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.adapter.AllPrivateLettersAdapter;
import com.solralix.snake.data.Conversation;
import com.solralix.snake.data.PrivateLettersListData;
import com.solralix.snake.privateletter.utils.LocalMsgDBUtil;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.dLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

public class DynamicPrivateLettersListFragment extends BaseFragment {


	XListView mListView;
	private AllPrivateLettersAdapter mAdapter;
	/**
	 * Owned by this fragment and handed to the adapter by reference, so it must be refilled in
	 * place rather than replaced.
	 */
	private List<Conversation> letters=new ArrayList<Conversation>();

	public static DynamicPrivateLettersListFragment newInstance(){
		DynamicPrivateLettersListFragment fragment = new DynamicPrivateLettersListFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.private_letters_fragment, null);

		mListView = (XListView)view.findViewById(R.id.privates_list);
		// Only pull-to-refresh is active, so onLoadMore is never expected to fire.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				request(false, 0);
			}

			@Override
			public void onLoadMore() {

			}
		});
		// At this point mAdapter is still null, so getMsgFromLocal only fills letters; the adapter
		// created next picks up that content directly.
		getMsgFromLocal();

		mAdapter=new AllPrivateLettersAdapter(getActivity(), inflater, letters);
		mListView.setAdapter(mAdapter);
		return view;
	}

	private void request(final boolean loadmore, final int start){

		StringRequest myReq = new StringRequest(Method.GET,
				getUrl(start),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A null or empty body skips storing but still falls through to reload
						// from the local store and end the refresh.
						if(response!=null&&!response.equals("")){
							PrivateLettersListData data=new PrivateLettersListData(response);
							data.parseJson();
							if(data.getConversations().size()>0){
								for(int i=0;i<data.getConversations().size();i++){
									Conversation ca=data.getConversations().get(i);
									// Each conversation's user and letters go into the local
									// store; the screen only shows them after the reload below.
									LocalMsgDBUtil.getInstance().insertUser(ca.getUser(), ca.getLetters());
								}
							}
						}
						// Rebuilding from the store means the list reflects stored data merged
						// with this response, not the response alone.
						getMsgFromLocal();
						mListView.stopRefresh();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Ending the refresh here too keeps the pull header from staying in its
						// loading state when the request fails.
						mListView.stopRefresh();
						dLog.e("vollery","error:"+DynamicPrivateLettersListFragment.class.getSimpleName());
					}
				});
		// The tag lets Volley's cancelAll with mRequestGroup drop this request along with the
		// fragment's others.
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}

	/**
	 * Adds uid, token and appid as query parameters through Constants.buildURL; the start argument
	 * is not added to them.
	 */
	private String getUrl(int start){
		String url = "http://api.snake.example//ixingji/ipletter/getv2news.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("appid", Constants.PID);
		url = Constants.buildURL(params, url);
		dLog.d("url", url);
		return url;
	}

	private void getMsgFromLocal(){
		// Clearing and adding to the same list instance keeps the adapter's reference valid.
		letters.clear();
		PrivateLettersListData result=LocalMsgDBUtil.getInstance().getMainPrivater();
		letters.addAll(result.getConversations());
		// Null only during the first call from onCreateView, before the adapter exists.
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalMsgDBUtil.getInstance().releaseDb();
	}
}
