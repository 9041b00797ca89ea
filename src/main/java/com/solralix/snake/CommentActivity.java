/*
 * Shows a paged list of comments for the item whose id arrives as sing_id. Volley loads 20 at a
 * time, and more are appended whenever the list stops scrolling while fewer than the reported
 * total are held. Comment input and sending come from BaseCommentActivity, and this class binds
 * its views and starts the first load in onPostCreate. A local broadcast on playstate with state 4
 * tells the adapter to refresh its player status. The receiver is registered in onCreate and
 * removed, along with tearing down the adapter, in onDestroy.
 */
package com.solralix.snake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.adapter.CommentListAdapter;
import com.solralix.snake.data.CommentListData;
import com.solralix.snake.oldmessage.BaseCommentActivity;
import com.solralix.snake.oldmessage.utils.InputViewUtil;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.dLog;

import java.util.HashMap;

public class CommentActivity extends BaseCommentActivity{

	ListView mListView;
	
	/**
	 * Total comment count from the last response, compared with comments.size() to decide whether
	 * another page exists.
	 */
	private int total;
	
	/**
	 * True while a request is in flight, so scrolling does not queue a second page load. Both
	 * success and error clear it.
	 */
	private boolean loading;
	
	BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing state falls back to 10000, which matches no handled case.
			int playStatus = intent.getIntExtra("state", 10000);
			if(playStatus == 4){
				// The receiver is live from onCreate, before the adapter is built in onPostCreate,
				// so a null check is needed.
				if(mAdapter != null){
					mAdapter.updatePlayerStatus();
				}
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // theId defaults to 0 and type to 160 when the extras are absent.
        theId = getIntent().getLongExtra("sing_id", 0);
        type = getIntent().getLongExtra("type", 160);
        mRequestGroup = new Object();
        LocalBroadcastManager.getInstance(SolraLixSnakeApp.app)
        	.registerReceiver(playerReceiver, new IntentFilter("playstate"));
		setContentView(R.layout.comment_fragment);
	}
	
	private void request(final boolean loadmore,int start){
		loading = true;
		StringRequest myReq = new StringRequest(Method.GET,
				getUrl(start),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						loading = false;
						if(response != null && !response.equals("")){
							CommentListData data = new CommentListData(response);
							data.parse();
							total = data.getTotal();
							// A fresh load replaces the list, while a load-more appends to it.
							if(!loadmore)
								comments.clear();
							comments.addAll(data.getComments());
							mAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading = false;
						Toast.makeText(CommentActivity.this, R.string.loadfail, Toast.LENGTH_SHORT).show();
					}
				});			
		
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
	}
	
	
	private String getUrl(int start){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("theid", String.valueOf(theId));
		if (!TextUtils.isEmpty(SolraLixSnakeApp.user.getId())) {
			params.put("uid", SolraLixSnakeApp.user.getId());
			params.put("token", SolraLixSnakeApp.user.getToke());
		}
		params.put("start", String.valueOf(start));
		// Page size is fixed at 20. start is the count already held, so pages follow on without
		// overlap.
		params.put("size", String.valueOf(20));
		
		
		params.put("smtfs", "400-200,400-300");
		
		params.put("amtfs", "300-0");
		params.put("type", String.valueOf(type));

		String url = Constants.buildURL(params,
				"http://apiv5.ixingji.com/ixingji/sing/commentlist.json");
		dLog.i("url_get", "url:"+url);
		return url;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).unregisterReceiver(playerReceiver);
		mAdapter.destoryAdapter();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		micStatus = findViewById(R.id.mic_status);
        timeLeft = (TextView) findViewById(R.id.time_left);
        vu = (ImageView) findViewById(R.id.vu);
        comment = (ImageButton) findViewById(R.id.comment);
        commentText = (EditText) findViewById(R.id.comment_text);
        sendButton = (TextView) findViewById(R.id.send);
        selectedView = findViewById(R.id.show_selected);
        
        initCommentButton(1);
        initSend();
        initClean();
        
        recommentLayout = (ViewGroup)findViewById(R.id.recommend);
        mListView = (ListView) findViewById(R.id.comment_list);
        // The adapter shares the comments list, so request only needs to change that list and call
        // notifyDataSetChanged.
        mAdapter = new CommentListAdapter(this, comments, LayoutInflater.from(SolraLixSnakeApp.app));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showCommentPopupWindow(view, position);
			}
		});
        
        mListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll state 0 is SCROLL_STATE_IDLE. With a total of 45, after the first 20 this
				// asks from 20, then from 40, and once 45 are held it stops.
				if(scrollState == 0){
					if(!loading && comments != null && comments.size()< total  )
						request(true, comments.size());
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
        
        InputViewUtil.initInputView(this, findViewById(R.id.comment_layout), getSupportFragmentManager(),false);
		request(false, 0);
	}
	
	@Override
	public StringBuffer getSelectedIds() {
		return null;
	}
	
	@Override
	public void initClean() {
		
	}
}
