/*
 * Lists songs from the local music database that match a query string, by artist when mQueryType
 * is 1 and by tag otherwise. onCreateView shows the query as the title, binds the adapter to
 * mSongs and starts SearchTask. The task runs the query in the background, then refills mSongs and
 * hides the progress view. Tapping a row starts SingActivity with that song in the "song" extra.
 */
package com.solralix.snake.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.snake.R;
import com.solralix.snake.SingActivity;
import com.solralix.snake.adapter.SongDetailListAdapter;
import com.solralix.snake.entity.Song;
import com.solralix.snake.utils.MusicDataBaseUtils;

import java.util.ArrayList;
import java.util.List;

public class SongsDetailListFragment extends Fragment{
	
	SongDetailListAdapter mAdapter;
	
	ListView mSongsDetailListView;
	
	private TextView title;
	
	private String mQueryStr;
	
	private int mQueryType;
	
	private ArrayList<Song> mSongs=new ArrayList<Song>();
	
	private SearchTask mTask;
	
	private View progressView;
	
	/**
	 * The query values go only on fields, not into the arguments, so only instances made through
	 * this method have them.
	 */
	public static SongsDetailListFragment newInstance(String searchStr, int serchType) {
		SongsDetailListFragment fragment = new SongsDetailListFragment();
		fragment.mQueryStr = searchStr;
		fragment.mQueryType = serchType;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.songs_detail_list,
				null);
		mSongsDetailListView=(ListView) view.findViewById(R.id.songs_detail_list);
		progressView=view.findViewById(R.id.progress_layout);
		title=(TextView) view.findViewById(R.id.title);
		title.setText(mQueryStr);
		mAdapter=new SongDetailListAdapter(mSongs, false, getActivity());
		mSongsDetailListView.setAdapter(mAdapter);
		mSongsDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						SingActivity.class);
				// Subtracting the header count turns a list position into an mSongs index; with no
				// headers the two are equal.
				intent.putExtra("song",
						mSongs
								.get(position
										- mSongsDetailListView
												.getHeaderViewsCount()));
				startActivity(intent);
			}
			
		});
		
		mTask = new SearchTask();
		mTask.executeOnThreadPool(null, null);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only while the task is RUNNING; a task that is still pending or already finished
		// is left alone.
		if (mTask.getStatus()==AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
	}
	
	// songs come from the local music database, queried by artist (type 1) or by tag
	class SearchTask extends com.solralix.snake.oldmessage.tasks.AsyncTask<Void, Void, List<Song>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressView.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(List<Song> result) {
			super.onPostExecute(result);
			// Results replace the contents of mSongs. The code expects the query
			// to return a non-null list.
			mSongs.clear();
			mSongs.addAll(result);
			mAdapter.notifyDataSetChanged();
			progressView.setVisibility(View.GONE);
		}
		
		@Override
		protected List<Song> doInBackground(Void... params) {
			List<Song> list=null;
			// Type 1 queries by artist name; every other value, including the int default 0 when
			// no type was set, queries by tag name.
			if (mQueryType==1) {
				list=MusicDataBaseUtils.getSongsByArtistName(mQueryStr);
			}else {
				list=MusicDataBaseUtils.getSongsByTagName(mQueryStr);
			}
			return list;
		}
		
	}
}
