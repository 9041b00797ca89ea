/*
 * Shows one followed user's stories and lets the current user pin or unpin that user. The
 * arguments must carry a serializable UserModel under "user" and a boolean under "top";
 * onCreateView reads them, sets the title and the pin label, and fires the first page request.
 * request() fills storys with pages of 20 for DynamicFansDetailListAdapter, and requestTop() calls
 * the pin or unpin endpoint and flips isTop on success. onDestroy compares isTop with the original
 * argument and, if it changed, tells DynamicFansFriendFragment through a local broadcast to
 * reload.
 */
package com.solralix.snake.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.adapter.DynamicFansDetailListAdapter;
import com.solralix.snake.data.BaseJsonData;
import com.solralix.snake.data.DynamicFansDetailListData;
import com.solralix.snake.entity.StoryModel;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.TimeUtil;
import com.solralix.snake.utils.dLog;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

public class DynamicFansDetailFragment extends BaseFragment{
	
	private TextView titleView;
	private TextView topView;
	private XListView mListView;
	private DynamicFansDetailListAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; it is changed in place so notifyDataSetChanged sees
	 * each update.
	 */
	private ArrayList<StoryModel> storys = new ArrayList<StoryModel>();
	
	private UserModel user;
	/**
	 * Current pin state: it starts from the "top" argument and flips after each successful toggle.
	 */
	private boolean isTop;
	
	/**
	 * Kept so that onDestroy can compare the final state with the original "top" value.
	 */
	private Bundle bundle;
	public DynamicFansDetailFragment(){
	}

	/**
	 * Stores the bundle as the fragment's arguments so that onCreateView can read it through
	 * getArguments.
	 */
	public DynamicFansDetailFragment(Bundle bundle){
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		bundle = getArguments();
		// getArguments must return a bundle holding the user, because the title line below
		// dereferences it.
		user = (UserModel) bundle.getSerializable("user");
		isTop = bundle.getBoolean("top");
		View v = inflater.inflate(R.layout.dynamic_fans_detail_fragment, null);
		titleView = (TextView) v.findViewById(R.id.title);
		titleView.setText(user.getNick()+"的动态");
		topView = (TextView) v.findViewById(R.id.top);
		if(isTop){
			topView.setText("取消置顶");
		}else{
			topView.setText("置顶");
		}
		topView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current state is passed in, so a pinned user gets unpinned and an unpinned
				// one gets pinned.
				requestTop(isTop);
			}
		});
		mListView = (XListView) v.findViewById(R.id.dynamic_fans_detail_list);
		mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				mListView.setRefreshTime(TimeUtil.getBeforeTimeStr(System.currentTimeMillis()));
				request(false, 0);
			}
			
			@Override
			public void onLoadMore() {
				// Load more starts at the number of stories already held; after two pages of 20
				// the next request uses start=40.
				request(true, storys.size());
			}
		});
        mAdapter = new DynamicFansDetailListAdapter(getActivity(), inflater, storys);
        mListView.setAdapter(mAdapter);
        request(false, 0);
		return v;
	}
	
	private void requestTop(final boolean top){
		 StringRequest myReq = new StringRequest(Request.Method.GET, getTopUrl(top), 
	                new Response.Listener<String>(){
	  		     	    @Override
	  		     	    public void onResponse(String response) {
	  		     	    	if(response!=null&&!response.equals("")){
	  		     	    		BaseJsonData result = new BaseJsonData(response);
	  		     	    		result.parseBaseJsonData();
	  		     	    		if(result.getStatus()==200){
	  		     	    			// top is the state captured when the request was sent: true
	  		     	    			// means this call was an unpin, so the label returns to the
	  		     	    			// pin text.
	  		     	    			if(top){
	  		     	    				Toast.makeText(SolraLixSnakeApp.app, "取消置顶成功!", Toast.LENGTH_SHORT).show();
	  		     	    				topView.setText("置顶");
	  		     	    			}
	  		     	    			else{
	  		     	    				Toast.makeText(SolraLixSnakeApp.app, "置顶成功!", Toast.LENGTH_SHORT).show();
	  		     	    				topView.setText("取消置顶");
	  		     	    			}
	  		     	    			// The state flips only on status 200; any other status leaves
	  		     	    			// both state and label unchanged.
	  		     	    			isTop= !isTop;
	  		     	    		}
	  						}else{
	  							dLog.d("vollery", "vollery exception置顶取消置顶异常"+DynamicFansDetailFragment.class.getSimpleName());
	  						}
	  		     	        }
	  				}, 
	  		     	    
	  		     	    new Response.ErrorListener() {
	  		     	        @Override
	  		     	        public void onErrorResponse(VolleyError error) {
								dLog.d("vollery", "vollery exception置顶取消置顶异常"+DynamicFansDetailFragment.class.getSimpleName());
	  								
	  						}
	  		     	    }){
	  		     	};
	  		     	myReq.setTag(mRequestGroup);
	  				SolraLixSnakeApp.queue.add(myReq);
	}
	
	private void request(final boolean loadmore, int start){
		 StringRequest myReq = new StringRequest(Request.Method.GET, getUrl(start), 
	                new Response.Listener<String>(){
	  		     	    @Override
	  		     	    public void onResponse(String response) {
	  		     	    	if(response!=null&&!response.equals("")){
	  		     	    		DynamicFansDetailListData datas = new DynamicFansDetailListData(response);
								datas.parseContent();
	  		     	    		// A refresh replaces the list, while load more appends to it.
	  		     	    		if(loadmore){
	  		     	    			storys.addAll(datas.getStorys());
	  		     	    		}else{
	  		     	    			storys.clear();
	  		     	    			storys.addAll(datas.getStorys());
	  		     	    		}
	  		     	    		// Load more is enabled only while fewer stories are held than the
	  		     	    		// server's total; with 20 of 35 held, it is turned on.
	  		     	    		if(storys.size()<datas.getTotalSize()){
	  		     	    			mListView.setPullLoadEnable(true);
	  		     	    		}
	  		     	    		
	  		     	    		mAdapter.notifyDataSetChanged();
	  						}
	  		     	    	// Both indicators are stopped after every response, including an empty
	  		     	    	// one, so the list does not stay in its loading state.
	  		     	    	mListView.stopRefresh();
	  		     	    	mListView.stopLoadMore();
	  		     	        }
	  				}, 
	  		     	    
	  		     	    new Response.ErrorListener() {
	  		     	        @Override
	  		     	        public void onErrorResponse(VolleyError error) {
	  		     	        	mListView.stopRefresh();
								mListView.stopLoadMore();
								dLog.d("vollery", "vollery exception"+DynamicFansDetailFragment.class.getSimpleName());
	  								
	  						}
	  		     	    }){
	  		     	};
	  		     	myReq.setTag(mRequestGroup);
	  				SolraLixSnakeApp.queue.add(myReq);
	}
	
	/**
	 * Builds the page URL from the session credentials, the viewed user's uid as touid, the start
	 * offset and a fixed page size of 20, with smtfs passed as it stands.
	 */
	private String getUrl(int start){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("touid", String.valueOf(user.getUid()));
		params.put("start", String.valueOf(start));
		params.put("size", String.valueOf(20));
		params.put("smtfs", "400-200,400-300,400-100");
		String url = Constants.buildURL(params, "http://api.service.example/api/ising/getstory.json");
		dLog.d("url_get", url);
		return url;
	}
	
	/**
	 * top true selects the unpin endpoint and false selects the pin endpoint; both carry the same
	 * credentials and touid.
	 */
	private String getTopUrl(boolean top){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("touid", String.valueOf(user.getUid()));
		String baseurl;
		if(top){
			baseurl = "http://api.service.example/api/ising/untopstory.json";
		}else{
			baseurl = "http://api.service.example/api/ising/topstory.json";
		}
		String url = Constants.buildURL(params, baseurl);
		dLog.d("url_get", url);
		return url;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Broadcasts only when the pin state actually changed, so pinning and then unpinning sends
		// nothing.
		if(isTop!=bundle.getBoolean("top")){
			LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(new Intent(DynamicFansFriendFragment.REFRESH_ACTION));
		}
	}

}
