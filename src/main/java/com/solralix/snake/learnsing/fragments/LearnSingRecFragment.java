/*
 * Fetches sing questions from the server and shows them in a pull-to-refresh list. The first load
 * and each pull-to-refresh request offset 0 and replace the list. When mainRecommendList is false,
 * stopping the scroll at the bottom appends the next page of 20, starting at the current item
 * count. When it is true, the list does not page and instead ends with a footer that opens
 * AllLearnSingQuestionFragment in a StubActivity.
 */
package com.solralix.snake.learnsing.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.StubActivity;
import com.solralix.snake.adapter.LearnSingAdapter;
import com.solralix.snake.entity.SingQuestion;
import com.solralix.snake.fragments.BaseFragment;
import com.solralix.snake.fragments.DynamicMessageFragment;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.Utils;
import com.solralix.snake.utils.dLog;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnSingRecFragment extends BaseFragment {

	ViewGroup footerView;
	ViewGroup allQuestion;
	/**
	 * Set only by newInstance; it chooses between the footer link and scroll paging.
	 */
	boolean mainRecommendList;
	/**
	 * Blocks a second load-more request while one is in flight; both reply callbacks clear it.
	 */
	boolean loadingMore;
	/**
	 * Backing list shared with mAdapter; each change to it is followed by notifyDataSetChanged.
	 */
	private ArrayList<SingQuestion> questions = new ArrayList<SingQuestion>();
	PullToRefreshListView refreshListView;
	ListView mListView;
	LearnSingAdapter mAdapter;
	
	public static LearnSingRecFragment newInstance(boolean mainlist){
		LearnSingRecFragment fragment = new LearnSingRecFragment();
		fragment.mainRecommendList = mainlist;
		return fragment;
	}
	@Override
	public void onDestroyView() {
		// Ends any running refresh indicator before the view is torn down.
		refreshListView.onRefreshComplete();
		super.onDestroyView();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.learnsing_rec_fragment, null);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.learnsing_reclist);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				request(false, 0);
			}
		});
		mListView = refreshListView.getRefreshableView();
		mAdapter = new LearnSingAdapter(questions, getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&(!mainRecommendList)){
					// Paging needs at least one full page loaded, no load in flight and the last
					// row visible. For example, after one full page questions.size() is 20 and the
					// next request starts at 20; after a second full page it starts at 40.
					if(questions.size()>=20&&!loadingMore&&view.getLastVisiblePosition()>=view.getCount()-1){
						loadingMore = true;
						request(true, questions.size());
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}});
		if(mainRecommendList){
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) refreshListView.getLayoutParams();
			// Leaves 50 dp, converted to pixels, below the list.
			lp.bottomMargin = Utils.dp2px(SolraLixSnakeApp.app, 50);
			footerView = (ViewGroup) inflater.inflate(R.layout.learn_sing_footer, null);
			// The footer is added with no data and as not selectable.
			mListView.addFooterView(footerView,null,false);
			// The footer's first child opens AllLearnSingQuestionFragment inside a StubActivity,
			// with an empty bundle.
			footerView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), StubActivity.class);
					intent.putExtra("bundle", new Bundle());
					intent.putExtra("fragmentclass", AllLearnSingQuestionFragment.class);
					startActivity(intent);
				}
			});
		}
		request(false, 0);
		return view;
	}
	
	/**
	 * loadMore true appends to questions and false replaces them; start is the zero-based offset
	 * sent to the server.
	 */
	private void request(final boolean loadMore,int start){
		StringRequest myReq = new StringRequest(Request.Method.GET, getUrl(start), 
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				refreshListView.onRefreshComplete();
				// Clearing the guard on success lets the next stop at the bottom fetch again.
				if(loadMore) loadingMore = false;
				try {
					if(!loadMore){
						// Old items are cleared only once a reply arrives, so a failed request
						// keeps the current list; a reply that then fails to parse leaves the list
						// empty.
						questions.clear();
						mAdapter.notifyDataSetChanged();
					}
					JSONObject obj = new JSONObject(response);
					// Items come from attachment.list; a missing attachment or an empty list adds
					// nothing.
					obj = obj.optJSONObject("attachment");
					if(obj!=null){
						JSONArray array =  obj.optJSONArray("list");
						if(array!=null&&array.length()>0){
							for(int i=0;i<array.length();i++){
								SingQuestion sq = new SingQuestion();
								sq.fillThis(array.optJSONObject(i));
								questions.add(sq);
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				refreshListView.onRefreshComplete();
				if(loadMore) loadingMore = false;
				dLog.e("vollery", "error:"+DynamicMessageFragment.class.getSimpleName());
			}
		});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	private String getUrl(int start){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		// A page size of 20 matches the threshold checked in onScrollStateChanged.
		params.put("size", String.valueOf(20));
		String mtfs = "200-102," +
				"300-200," +
				"300-250";
		params.put("mtfs", mtfs);
		String url = Constants.buildURL(params, "http://api.singapp.example/app/squestion/dones.json");
		dLog.d("url", url);
		return url;
	}
}
