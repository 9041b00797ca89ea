/*
 * Shows recommended songs in a list whose header holds a search field and two buttons that open
 * tag-based song selection screens. onCreate starts the music database download, and onCreateView
 * builds the list, header and adapter, then sends a GET request through the shared Volley queue.
 * The response text goes to a background ParseAsyncTask, which fills RecommendSongModel's
 * collections and returns the songs of the first header recommendation; onPostExecute then
 * replaces the contents of mSongs and refreshes the adapter. mTask is shared by the response
 * handler and onDestroy, and both cancel it only while it is running.
 */
package com.solralix.snake.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.SearchActivity;
import com.solralix.snake.SelectSongsActivity;
import com.solralix.snake.adapter.SongDetailListAdapter;
import com.solralix.snake.entity.RecommendSongModel;
import com.solralix.snake.entity.Song;
import com.solralix.snake.utils.MusicDataBaseUtils;
import com.solralix.snake.utils.dLog;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class SelectSongsFragment extends BaseFragment {
	
	/**
	 * Filled by setHeader; the search field lookup in onCreateView reads it, so setHeader must run
	 * first.
	 */
	private View mHeaderView;
	public static final String TAG = "SelectSongsFragment";
	public static SelectSongsFragment newInstance() {
		SelectSongsFragment fragment = new SelectSongsFragment();
		return fragment;
	}
	private XListView mSelectSongsListView;
	private SongDetailListAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter and is only cleared and refilled in place, so
	 * notifyDataSetChanged is enough for the list to show new songs.
	 */
	private ArrayList<Song> mSongs = new ArrayList<Song>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MusicDataBaseUtils.downloadMusicDB();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_song_fragment, null);
		mSelectSongsListView = (XListView)view.findViewById(R.id.select_songs_list);
		// Both pull gestures are off, so the list shows only the single batch fetched by
		// request().
		mSelectSongsListView.setPullLoadEnable(false);
		mSelectSongsListView.setPullRefreshEnable(false);
		// Runs after the list view is found because it adds the header to that list, and before
		// the search field lookup below, which needs mHeaderView.
		setHeader(inflater);
		mAdapter = new SongDetailListAdapter(mSongs, true, getActivity());
		mSelectSongsListView.setAdapter(mAdapter);
		mSelectSongsListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count header rows too, so positions 0 through getHeaderViewsCount()-1
				// belong to the header and are ignored here.
				if(position < mSelectSongsListView.getHeaderViewsCount()){
					return;
				}
			}
		});
		EditText ed = (EditText)mHeaderView.findViewById(R.id.search_song);
		// Not focusable, so a tap does not start typing in place but reaches the click listener,
		// which opens SearchActivity.
		ed.setFocusable(false);
		ed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		// Sent only after mAdapter exists, because the parse task's onPostExecute calls
		// mAdapter.notifyDataSetChanged.
		request();
		return view;
	}
	
	LinearLayout mSongTagView;
	LinearLayout mArtistTagView;
	
	private void setHeader(LayoutInflater inflater) {
		mHeaderView = inflater.inflate(R.layout.select_songs_header, null);
		mSelectSongsListView.addHeaderView(mHeaderView);
		mArtistTagView = (LinearLayout)mHeaderView.findViewById(R.id.star_select_songs);
		mArtistTagView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SelectSongsActivity.class);
				// The "tag_type" extra is what tells the two header buttons apart: "artist" here,
				// "song" for the category button.
				intent.putExtra("tag_type", "artist");
				intent.putExtra("title", "歌星点歌");
				startActivity(intent);
			}
		});
		mSongTagView = (LinearLayout)mHeaderView.findViewById(R.id.cat_select_songs);
		mSongTagView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SelectSongsActivity.class);
				intent.putExtra("tag_type", "song");
				intent.putExtra("title", "分类点歌");
				startActivity(intent);
			}
		});
		// Each button gets half the screen width by integer division, for example 1080 gives 540
		// each and 1081 also gives 540.
		mArtistTagView.getLayoutParams().width = SolraLixSnakeApp.screenwidth/2;
		mSongTagView.getLayoutParams().width = SolraLixSnakeApp.screenwidth/2;
	}
	
	/**
	 * Holds the most recent parse task so that a newer response or onDestroy can cancel it.
	 */
	ParseAsyncTask mTask = null;

	private void request() {
		StringRequest request = new StringRequest(Method.GET, "http://api.karaoke.example//app/sing/recommendsongs.json", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Only a task in RUNNING state is cancelled; either way a new task then takes its
				// place in mTask.
				if(null != mTask && mTask.getStatus() == AsyncTask.Status.RUNNING) {
					mTask.cancel(true);
					mTask = null;
				}
				mTask = new ParseAsyncTask(response);
				mTask.executeOnThreadPool(null, null);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		request.setTag(mRequestGroup);
		SolraLixSnakeApp.queue.add(request);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(null != mTask && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
			mTask = null;
		}
	}



	class ParseAsyncTask extends com.solralix.snake.utils.AsyncTask<Void, Void, ArrayList<Song>>{

		private String response;
		
		public ParseAsyncTask(String response) {
			this.response = response;
		}

		@Override
		protected ArrayList<Song> doInBackground(Void... params) {
			ArrayList<Song> temp = new ArrayList<Song>();
			// A null or empty response yields an empty list, which onPostExecute ignores, so the
			// songs already shown stay.
			if (response == null || response.equals("")) {
				dLog.d(TAG, "Get" + "http://api.karaoke.example//app/sing/recommendsongs.json" + "  exception");
			} else {
				// Both shared recommendation lists are cleared before parsing, so entries from an
				// earlier response are not added to again.
				RecommendSongModel.getHeaderRecommend().clear();
				RecommendSongModel.getPublicRecommend().clear();
				RecommendSongModel.parseJson(response);
				if (RecommendSongModel.getHeaderRecommend().size() > 0) {
					// Only the first header recommendation is used, for example with three header
					// entries just the songs of index 0 are listed.
					temp.addAll(RecommendSongModel.getHeaderRecommend().get(0).getSongs());
				}
			}
			return temp;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Song> result) {
			super.onPostExecute(result);
			// An empty result leaves mSongs and the list as they were.
			if(result != null && result.size() > 0){
				mSongs.clear();
				mSongs.addAll(result);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Opens SelectSongsActivity with the whole model under "recommend_song_model" and its name
	 * under the same "title" extra the header buttons use.
	 */
	private void startSongsActivity(RecommendSongModel rsm ){
		Intent intent = new Intent(getActivity(), SelectSongsActivity.class);
		intent.putExtra("recommend_song_model", rsm);
		intent.putExtra("title", rsm.getName());
		startActivity(intent);
	}
}
