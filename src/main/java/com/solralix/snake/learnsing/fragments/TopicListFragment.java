/*
 * Shows a pull-to-refresh list of topics from the server and opens a topic's detail screen when a
 * row is tapped. onCreateView wires the list and adapter and sends the first request, and each
 * pull sends the same request again. request fetches a page of 20 from offset 0 through Volley,
 * replaces the shared topics list and notifies TopicAdapter. TopicAdapter reads that same list to
 * load each cover image and handle taps.
 */
package com.solralix.snake.learnsing.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.StubActivity;
import com.solralix.snake.entity.Topic;
import com.solralix.snake.fragments.BaseFragment;
import com.solralix.snake.fragments.DynamicMessageFragment;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.dLog;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicListFragment extends BaseFragment {

	PullToRefreshListView refreshListView;
	ListView mListView;
	TopicAdapter mAdapter;
	/**
	 * Backing data shared by request, which fills it, and TopicAdapter, which reads it; it starts
	 * empty, so the first layout shows no rows.
	 */
	ArrayList<Topic> topics=new ArrayList<Topic>();

	public static TopicListFragment newInstance(){
		TopicListFragment f=new TopicListFragment();
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.topic_list, null);
		refreshListView=(PullToRefreshListView) view.findViewById(R.id.topic_list);
		// Every pull reloads from offset 0, so the list is replaced, not extended.
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				request(false, 0);
			}
		});
		mListView=refreshListView.getRefreshableView();
		mAdapter=new TopicAdapter();
		mListView.setAdapter(mAdapter);
		// The first load runs on each view creation, so coming back to the fragment fetches the
		// first page again.
		request(false, 0);
		return view;
	}

	private void request(final boolean loadMore,final int start) {
		StringRequest myReq = new StringRequest(Request.Method.GET,
				getUrl(start),
				new Response.Listener<String>() {
					public void onResponse(final String response) {
						// Stops the pull indicator on both the success and error paths; otherwise
						// it would keep spinning.
						refreshListView.onRefreshComplete();
						// A refresh (loadMore false) drops the old topics before appending; a
						// load-more keeps them and appends the new page.
						if(!loadMore){
							topics.clear();
						}
						topics.addAll(Topic.getTopics(response));
						mAdapter.notifyDataSetChanged();
					}

				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						refreshListView.onRefreshComplete();
						dLog.e("vollery",
								"error:" + DynamicMessageFragment.class.getSimpleName());
					}
				});
		// Volley can cancel every request carrying this tag at once through the queue's cancelAll.
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}

	/**
	 * Builds the topic query from the current user's id and token, start as the row offset, and a
	 * fixed page size of 20; start 0 asks for rows 0 to 19.
	 */
	private String getUrl(int start) {
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("start", String.valueOf(start));
		params.put("size", String.valueOf(20));
		String url = Constants
				.buildURL(
						params,
						"http://api.service.example/app/squestion/topics.json");
		return url;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends any pull animation still running when the view is torn down.
		refreshListView.onRefreshComplete();
	}
	/**
	 * Renders one row per entry in topics; getCount follows the list's size, so
	 * notifyDataSetChanged picks up each reload.
	 */
	class TopicAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a row only when the ListView has none to recycle; a recycled row gets its
			// image and click handler overwritten below.
			if(convertView==null)convertView=LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.sing_topic_listitem,null);
			ImageView imageView=(ImageView) convertView.findViewById(R.id.topic_image);
			// Picasso loads the URL that Constants.getPictureUrl builds from the cover into the
			// row and shows the loading drawable until the image arrives.
			Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(topics.get(position).getCover(), 480, 480, 2, 80, "jpg")).placeholder(R.drawable.loadingimage).into(imageView);
			// The listener captures this row's position, so it is replaced on each bind to keep a
			// recycled row pointing at its current topic.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),StubActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("id", topics.get(position).getId());
					intent.putExtras(bundle);
					// Passes the topic id and TopicDetailFragment's class as extras to
					// StubActivity.
					intent.putExtra("fragmentclass", TopicDetailFragment.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		
	}
}
