/*
 * Lists contests in three tabs, each fetching a different type code with Volley and handing the
 * parsed games to an AllGamesAdapter. onCreate sets the layout, and onPostCreate sets up the
 * views, the request tag and the first load with type 100, which matches the starting tab 1. Each
 * tab click re-requests, recolors the three tabs and records its position. Tapping a row opens
 * GameDetailActivity with that GameModel. All requests share one tag, so a new load or destroying
 * the activity cancels whatever is still pending.
 */
package com.solralix.snake;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.snake.adapter.AllGamesAdapter;
import com.solralix.snake.data.AllGamesData;
import com.solralix.snake.entity.GameModel;
import java.util.ArrayList;
import com.solralix.snake.utils.Constants;

import java.util.HashMap;

/**
 * 全部比赛列表
 *
 */
public class AllGamesActivity extends AnalyticBaseFragmentActivity {

	/**
	 * The initial, empty list given to the adapter. Responses reach the adapter through setData,
	 * so this list is not refilled here.
	 */
	ArrayList<GameModel> schoolGames = new ArrayList<GameModel>();;
	
	
	ListView allGamesListView;
	AllGamesAdapter mAdapter;
	
	EditText searchView;
	
	/**
	 * Tag for every request this screen queues. It must exist before request runs, because request
	 * both tags with it and cancels by it.
	 */
	Object mRequestGroup;

	
	TextView schoolGameView;
	TextView localGameView;
	TextView otherGameView;
	
	//当前tab
	private int currentTabPositon = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.all_game_activity);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		findViews();
		mRequestGroup = new Object();
		 request(false, 0,100);
	}
	
	private void findViews() {
		searchView = (EditText) findViewById(R.id.search_song);
        searchView.setEnabled(true);
        
        schoolGameView = (TextView) findViewById(R.id.school_games);
        localGameView = (TextView) findViewById(R.id.local_games);
        otherGameView = (TextView) findViewById(R.id.other_games);
        
        schoolGameView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the tab already shown does nothing. Otherwise the list reloads with
				// type 100 and this tab is highlighted.
				if(currentTabPositon != 1){
				  request(false, 0,100);
					schoolGameView.setBackgroundColor(0xffda362a);
					schoolGameView.setTextColor(Color.WHITE);
					
					// 0xda362a has no alpha byte, so inactive tabs get a fully transparent
					// background, while 0xffda362a is the opaque highlight.
					localGameView.setBackgroundColor(0xda362a);
					localGameView.setTextColor(0xff242424);
					
					otherGameView.setBackgroundColor(0xda362a);
					otherGameView.setTextColor(0xff242424);
					
					currentTabPositon = 1;
				}
			}
		});
        
        localGameView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentTabPositon != 2){
				  // Tab 2 loads type 110 and tab 3 below loads type 200, with the same recoloring
				  // pattern.
				  request(false, 0,110);
					schoolGameView.setBackgroundColor(0xda362a);
					schoolGameView.setTextColor(0xff242424);
					
					localGameView.setBackgroundColor(0xffda362a);
					localGameView.setTextColor(Color.WHITE);
					
					otherGameView.setBackgroundColor(0xda362a);
					otherGameView.setTextColor(0xff242424);
					
					currentTabPositon = 2;
				}
			}
		});
        
        otherGameView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentTabPositon != 3){
				  request(false, 0,200);
					schoolGameView.setTextColor(0xff242424);
					schoolGameView.setBackgroundColor(0xda362a);
					
					localGameView.setTextColor(0xff242424);
					localGameView.setBackgroundColor(0xda362a);

					otherGameView.setTextColor(Color.WHITE);
					otherGameView.setBackgroundColor(0xffda362a);
					
					currentTabPositon = 3;
				}
			}
		});
        
        allGamesListView = (ListView) findViewById(R.id.all_games_list);
        mAdapter = new AllGamesAdapter(getApplicationContext(), schoolGames);
        mAdapter.setFilterText(searchView);
        allGamesListView.setAdapter(mAdapter);
        allGamesListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AllGamesActivity.this, GameDetailActivity.class);
				// Reads the row from the adapter, not from schoolGames, since loaded games live in
				// the adapter's data.
				intent.putExtra("game_model", (GameModel) mAdapter.getItem(position));
				startActivity(intent);
			}
		});
        findViewById(R.id.clear_content).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchView.setText("");
			}
		});
	}
	
	
	
    /**
     * Builds a GET for the given start and type. A non-empty response replaces the adapter's whole
     * data set, while an empty body or an error leaves the list as it was.
     */
    private void request(final boolean loadmore,int start, int type){
		StringRequest myReq = new StringRequest(Method.GET,
				getUrl(start,type),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						if(response != null && !response.equals("")){
							AllGamesData data = new AllGamesData(response);
							data.parse();
							mAdapter.setData(data.getGames());;
							mAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});			
		
		// Cancelling the group first means a slow reply for a previously chosen tab cannot
		// overwrite the list after the user switches tabs.
		SolraLixSnakeApp.queue.cancelAll(mRequestGroup);
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
    }
	
    
    private String getUrl(int start,int type){
		HashMap<String, String> params = new HashMap<String, String>();

		// uid and token are sent only when the user has a non-empty id. size is always -1, passed
		// as text.
		if (!TextUtils.isEmpty(SolraLixSnakeApp.user.getId())) {
			params.put("uid", SolraLixSnakeApp.user.getId());
			params.put("token", SolraLixSnakeApp.user.getToke());
		}
		params.put("type", String.valueOf(type));
		params.put("start", String.valueOf(start));
		params.put("size", String.valueOf("-1"));


		String url = Constants.buildURL(params,
				"http://apiv5.ixingji.com/ixingji/contest/all.json");
		return url;
	}
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// Drops any request still queued, so no callback touches the adapter after the screen is
    	// gone.
    	SolraLixSnakeApp.queue.cancelAll(mRequestGroup);
	}
}
