/*
 * Loads one topic by the id in the fragment arguments and shows it as an expandable list under a
 * header holding the topic's cover image and intro. Each successful reply replaces the topic, the
 * header and the sections, then expands every group. Group clicks are consumed, so tapping cannot
 * collapse a group. The same request runs when the view is created and on each pull-to-refresh.
 */
package com.solralix.snake.learnsing.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.adapter.TopicDetailAdapter;
import com.solralix.snake.entity.SingSection;
import com.solralix.snake.entity.Topic;
import com.solralix.snake.fragments.BaseFragment;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.WidgetUtils;
import com.solralix.snake.utils.dLog;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshExpandableListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetailFragment extends BaseFragment {

	private ArrayList<SingSection> sections = new ArrayList<SingSection>();
	private PullToRefreshExpandableListView refreshAbleExpandableListView; 
	private ExpandableListView mexpandableListView;
	private TopicDetailAdapter mAdapter;
	private Topic topic;
	private ImageView topicImageView;
	private TextView topicIntroView;
	/**
	 * Topic id read from the arguments in onCreateView; getInt gives 0 when the key is missing.
	 */
	int id;

	public TopicDetailFragment(){
	}

	/**
	 * Stores the bundle as arguments; onCreateView later reads the int under "id".
	 */
	public TopicDetailFragment(Bundle bundle){

		setArguments(bundle);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		id = getArguments().getInt("id");
		View view = inflater.inflate(R.layout.topic_detail_list, null);
		refreshAbleExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.topic_detail_list);
		refreshAbleExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				request(id);
			}
		});
		mexpandableListView = refreshAbleExpandableListView.getRefreshableView();
		mexpandableListView.setGroupIndicator(null);
		mexpandableListView.setDivider(null);
		View header = inflater.inflate(R.layout.topic_detail_header, null);
		// The header is added before setAdapter, the order that older ListView versions require
		// for header views.
		mexpandableListView.addHeaderView(header);
		topicImageView = (ImageView) header.findViewById(R.id.topic_image);
		topicIntroView = (TextView) header.findViewById(R.id.topic_intro);
		mAdapter = new TopicDetailAdapter(sections, getActivity());
		mexpandableListView.setAdapter(mAdapter);
		// Consume group clicks so the groups stay expanded
		mexpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		request(id);
		// Expands sections already held by this instance, because the field outlives the view; on
		// first creation the list is empty, and the reply handler expands the groups instead.
		expandGroup();
		return view;
	}

	/**
	 * Expands groups 0 through getGroupCount()-1, so it only reaches groups the adapter already
	 * reports; this is why the reply handler calls it after notifyDataSetChanged.
	 */
	private void expandGroup(){
		for(int i=0;i<mAdapter.getGroupCount();i++){
			mexpandableListView.expandGroup(i);
		}
	}
	
	/**
	 * A failed request only stops the refresh indicator and keeps the current content.
	 */
	private void request(int id){
		StringRequest myReq = new StringRequest(Request.Method.GET, getUrl(id), 
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				refreshAbleExpandableListView.onRefreshComplete();
				try {
					JSONObject obj = new JSONObject(response);
					obj = obj.optJSONObject("attachment");
					if(obj!=null){
						// Data comes from attachment.topic; if either object is missing, the
						// screen is left as it was.
						obj = obj.optJSONObject("topic");
						if(obj!=null){
							topic = new Topic();
							topic.fillThis(obj);
							updateHeader(topic);
							sections.clear();
							// sections is cleared and then refilled, so it holds only the latest
							// reply's sections.
							sections.addAll(topic.getSections());
							mAdapter.notifyDataSetChanged();
							expandGroup();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				refreshAbleExpandableListView.onRefreshComplete();
			}
		});
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	
	private String getUrl(int id){
		HashMap<String, String> params = new HashMap<String, String>();
		// Unlike the question list, this request sends the logged-in user's id and token.
		params.put("uid", SolraLixSnakeApp.user.getId());
		params.put("token", SolraLixSnakeApp.user.getToke());
		params.put("id", String.valueOf(id));
		String mtfs = "200-102," +
				"300-200," +
				"300-250";
		params.put("mtfs", mtfs);
		String url = Constants.buildURL(params, "http://api.singapp.example/app/squestion/topicdetail.json");
		dLog.d("url", url);
		return url;
	}
	
	private void updateHeader(Topic topic){
		// The cover URL is built with fixed size and format arguments; the loadingimage
		// placeholder shows until Picasso finishes loading it.
		Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(topic.getCover(), 400, 400, 2, 80, "jpg")).placeholder(R.drawable.loadingimage).into(topicImageView);
		WidgetUtils.setEmojiText(topicIntroView, topic.getIntro());
	}
	@Override
	public void onDestroyView() {
		// Ends any pull-to-refresh in progress before the view goes away.
		refreshAbleExpandableListView.onRefreshComplete();
		super.onDestroyView();
	}
}
