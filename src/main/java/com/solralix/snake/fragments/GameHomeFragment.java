/*
 * Shows a pull-to-refresh list of games under a header pager of recommended games, both filled
 * from one response for a page that starts at mStart. request() sends a network request and, in
 * parallel, loads the cached body for the same URL; the cached body is parsed only if the network
 * response has not been delivered yet. Parsing runs in a ParseAsyncTask, and startParse cancels a
 * running parse before it starts a new one. Each parse result is cleared and re-added into the
 * games and recommends lists, which were handed to the two adapters when the view was built.
 * Footer buttons open the game creation screen or the list of all games.
 */
package com.solralix.snake.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ListView;
import android.widget.Scroller;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.AllGamesActivity;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.StubActivity;
import com.solralix.snake.adapter.GameHeaderPagerAdapter;
import com.solralix.snake.adapter.GameListAdapter;
import com.solralix.snake.data.GameListData;
import com.solralix.snake.entity.GameModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.MusicDataBaseUtils;
import com.solralix.snake.utils.WidgetUtils;
import com.solralix.snake.utils.dLog;
import com.solralix.volley.LoadCacheTask;
import com.solralix.volley.SaveCacheStringRequest;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class GameHomeFragment extends BaseFragment {

	/**
	 * Both lists are created once per fragment and passed to the adapters in onCreateView. Parse
	 * results are copied into these same instances rather than replacing them.
	 */
	ArrayList<GameModel> games = new ArrayList<GameModel>();
	ArrayList<GameModel> recommends = new ArrayList<GameModel>();
	GameListAdapter mAdapter;
	/**
	 * Set only through newInstance and not stored in the arguments bundle, so an instance made
	 * with the no-argument constructor starts from 0.
	 */
	private int mStart;
	
	PullToRefreshListView mRGameList;
	ListView mGameList;

	private ViewPager headerPager;
	private GameHeaderPagerAdapter mPagerAdapter;
	private ViewGroup mPointLayout;
	FixedSpeedScroller mScroller;
	
	/**
	 * Sent as the size parameter with every request.
	 */
	public static final int DEFAULT_SIZE = 10;

	public static GameHomeFragment newInstance(int start) {
		GameHomeFragment fragment = new GameHomeFragment();
		fragment.mStart = start;
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MusicDataBaseUtils.downloadMusicDB();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.game_home_fragment, null);
		mRGameList = (PullToRefreshListView) view.findViewById(R.id.game_list);
		mRGameList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull to refresh always asks for the page starting at 0, whatever mStart the
				// fragment was created with.
				request(false, 0);
			}
		});
		mGameList = mRGameList.getRefreshableView();
		View header = inflater.inflate(R.layout.game_header, null);
		View footer = inflater.inflate(R.layout.game_list_footerview, null);
		// The header is added with isSelectable false so it does not act as a list item. Header
		// and footer are both added before setAdapter below, which older ListView versions
		// require.
		mGameList.addHeaderView(header, null, false);
		mGameList.addFooterView(footer);
		headerPager = (ViewPager) header.findViewById(R.id.game_image);
		// The pager gets a third of the screen height; for example, a 1920 px tall screen gives a
		// 640 px pager.
		headerPager.getLayoutParams().height = SolraLixSnakeApp.screenheight/3;
		mPointLayout = (ViewGroup) header.findViewById(R.id.point_layout);
		mPagerAdapter = new GameHeaderPagerAdapter(getChildFragmentManager(), recommends);
		headerPager.setAdapter(mPagerAdapter);
		headerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pos) {
				WidgetUtils.upDatePointLayout(mPointLayout, pos);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// While the user drags the pager, the parent list is told not to intercept
				// touches, so a horizontal swipe is not taken over by the vertical list. The block
				// is lifted again once the pager is idle or settling.
				if(state==ViewPager.SCROLL_STATE_DRAGGING){
					headerPager.getParent().requestDisallowInterceptTouchEvent(true);
				}
				else if(state==ViewPager.SCROLL_STATE_IDLE||state==ViewPager.SCROLL_STATE_SETTLING){
					headerPager.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			
		});
		footer.findViewById(R.id.create_game).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), StubActivity.class);
				Bundle bundle = new Bundle();
				// The bundle carries no values; only the fragment class goes with the intent.
				intent.putExtras(bundle);
				intent.putExtra("fragmentclass", CreateGameFragment.class);
				startActivity(intent);
			}
		});
		footer.findViewById(R.id.more_game).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),AllGamesActivity.class);
				startActivity(intent);
			}
		});
		
		headerPager.setPageTransformer(true, new ZoomOutPageTransformer());

		mAdapter =  new GameListAdapter(games,getActivity(),inflater,getFragmentManager());
		mGameList.setAdapter(mAdapter);
		return view;
	}
	
	/**
	 * position is the page's offset from the centred page: 0 is centred, and -1 or 1 is a full
	 * page to the left or right.
	 */
	public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.5f;

		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// With position 0.1, scaleFactor is max(0.85, 0.9) = 0.9, so each margin is 5% of
				// the page size. The alpha below becomes 0.5 + (0.05 / 0.15) * 0.5, which is about
				// 0.67; any scale of 0.85 gives alpha 0.5.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				if (position < 0) {
					// The page is shifted back toward the centre, offsetting the gap left by
					// shrinking it.
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the refresh indicator. Only a parse in the RUNNING state is cancelled; a pending
		// or finished task is left alone.
		mRGameList.onRefreshComplete();
		if(parseTask.getStatus()==AsyncTask.Status.RUNNING)
			parseTask.cancel(true);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first load uses mStart; later refreshes use 0.
		request(false, mStart);
	}

	private void request(boolean loadmore, int start) {
		// Both success and error end the refresh animation. A null or empty body is not parsed, so
		// the list keeps what it shows.
		final StringRequest myReq = new SaveCacheStringRequest(Request.Method.GET, getUrl(start), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						mRGameList.onRefreshComplete();
						if(response != null&&!response.equals("")){
							startParse(response);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mRGameList.onRefreshComplete();
					}
				});
		// Tags the request with mRequestGroup, the key that Volley's cancelAll(tag) matches on.
		myReq.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(myReq);
		// The cached body for the same URL is loaded on the thread pool. It is parsed only if the
		// network response has not arrived yet, so cached data never overwrites a fresher
		// response. If the network response comes after the cache, both are parsed, and startParse
		// cancels the cache parse if it is still running.
		new LoadCacheTask(){
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(!myReq.hasHadResponseDelivered())
					startParse(result);
			}
		}.executeOnThreadPool(getUrl(start));
	}

	/**
	 * This first instance is never executed. It gives the status checks in startParse and
	 * onDestroyView a non-null task in the PENDING state.
	 */
	AsyncTask<String, Void, GameListData> parseTask = new ParseAsyncTask();

	private void startParse(String data) {
		// A running parse is cancelled before the replacement starts, so an older body does not
		// finish after a newer one. The field is updated before execution so later checks see the
		// new task.
		if(parseTask.getStatus()==AsyncTask.Status.RUNNING)
			parseTask.cancel(true);
		ParseAsyncTask task = new ParseAsyncTask();
		parseTask = task;
		task.executeOnThreadPool(data);
	}

	class ParseAsyncTask extends com.solralix.snake.utils.AsyncTask<String, Void, GameListData> {

		@Override
		protected GameListData doInBackground(String... params) {
			GameListData gld = new GameListData();
			// The raw response string is parsed off the main thread.
			gld.fillThis(params[0]);
			return gld;
		}

		@Override
		protected void onPostExecute(GameListData result) {
			super.onPostExecute(result);
			// Both lists are replaced in place and their adapters notified. The indicator dots are
			// then rebuilt from the pager adapter's game count.
			recommends.clear();
			recommends.addAll(result.getRecommendGames());
			mPagerAdapter.notifyDataSetChanged();
			games.clear();
			games.addAll(result.getGames());
			mAdapter.notifyDataSetChanged();
			WidgetUtils.setPointLayout(mPointLayout,mPagerAdapter.getGames().size());
		}
	}
	
	/**
	 * Called twice for each request, once for the network and once for the cache lookup. uid and
	 * token are added only when the current user has a non-empty id, so anonymous requests carry
	 * only start, size and smtfs.
	 */
	private String getUrl(int start){
		HashMap<String, String> params = new HashMap<String, String>();
		if(!TextUtils.isEmpty(SolraLixSnakeApp.user.getId()))
		{
			params.put("uid", SolraLixSnakeApp.user.getId());
			params.put("token", SolraLixSnakeApp.user.getToke());
		}
		params.put("start", String.valueOf(start));
		params.put("size", String.valueOf(DEFAULT_SIZE));
		params.put("smtfs", "400-200,400-300,400-100");
		String url = Constants.buildURL(params, "http://api.contest-host.example/app/contest/gets.json");
		dLog.i("url_get", url);
		return url;
	}

	
	/**
	 * Makes every scroll last mDuration milliseconds (500 by default), whatever duration the
	 * caller passes.
	 */
	public class FixedSpeedScroller extends Scroller {  

	    private int mDuration = 500;  
	      
	    public FixedSpeedScroller(Context context) {  
	        super(context);  
	    }  

	    public FixedSpeedScroller(Context context, Interpolator interpolator) {  
	        super(context, interpolator);  
	    }  
	      
	  
	    @Override  
	    public void startScroll(int startX, int startY, int dx, int dy, int duration) {   
	        // Ignore received duration, use fixed one instead  
	        super.startScroll(startX, startY, dx, dy, mDuration);  
	    }  
	  
	    @Override  
	    public void startScroll(int startX, int startY, int dx, int dy) {  
	        // Ignore received duration, use fixed one instead  
	        super.startScroll(startX, startY, dx, dy, mDuration);  
	    }  
	  
	    /**
	     * A new duration affects only scrolls started after this call.
	     */
	    public void setmDuration(int time) {   
	        mDuration = time;   
	    }   
	  
	    public int getmDuration() {   
	        return mDuration;   
	    }   
	}


}
