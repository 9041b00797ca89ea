/*
 * Lists artists read from a local music database and lets the user open one artist's song list.
 * newInstance stores a tag that both titles the screen and picks the query; onCreateView builds
 * the list, a SideBar index with a floating text overlay, and starts SearchTask, which loads
 * artists off the main thread and appends them to stars. onDestroyView removes the overlay and
 * onDestroy cancels a task still running.
 */
package com.solralix.snake.fragments;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.snake.R;
import com.solralix.snake.SelectSongsActivity;
import com.solralix.snake.adapter.StarListAdapter;
import com.solralix.snake.entity.LiteArtist;
import com.solralix.snake.utils.MusicDataBaseUtils;
import com.solralix.snake.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

public class StarListFragment extends Fragment {
	StarListAdapter mAdapter;
	ListView mStarListView;
	private View progressView;
	List<LiteArtist> stars = new ArrayList<LiteArtist>();
	private TextView title;
	String mSearchTag;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	private SideBar indexBar;
	
	public static StarListFragment newInstance(String tag){
		StarListFragment starList = new StarListFragment();
		
		// Kept in a field rather than in the arguments Bundle, so it is set only when the fragment
		// is built through newInstance.
		starList.mSearchTag = tag;
		
		return starList;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.star_list_fragment, null);
		mWindowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		
		title = (TextView) view.findViewById(R.id.title);
		title.setText(mSearchTag);
		
		progressView = view.findViewById(R.id.progress_layout);
		mStarListView = (ListView) view.findViewById(R.id.star_listfragment);
		
		indexBar = (SideBar) view.findViewById(R.id.sideBar);
		indexBar.setListView(mStarListView);
		// Added straight to the window instead of the fragment layout; its flags let touches and
		// focus pass to the views beneath, and it must be removed in onDestroyView.
		mDialogText = (TextView) inflater.inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);

		indexBar.setTextView(mDialogText);
		
		mAdapter = new StarListAdapter(stars);
		mStarListView.setAdapter(mAdapter);
		mStarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// No header view is added to this list, so the position indexes stars directly; the
			// host must be a SelectSongsActivity, which receives a SongsDetailListFragment titled
			// with the artist's name.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				((SelectSongsActivity) getActivity())
						.addChildFragment(
								SongsDetailListFragment.newInstance(
										stars.get(arg2).getArtistName(), 1), stars
										.get(arg2).getArtistName());		

			}
		});
		
		mTask = new SearchTask();
		mTask.executeOnThreadPool( null, null);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		if (mWindowManager != null && mDialogText != null) {
			mWindowManager.removeView(mDialogText);
			// Nulling the field keeps a second pass from removing the view again.
			mDialogText = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Only a task whose status is still RUNNING is cancelled.
		if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
	}
	private SearchTask mTask;
	
	class SearchTask extends com.solralix.snake.oldmessage.tasks.AsyncTask<Void, Void, List<LiteArtist>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressView.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPostExecute(List<LiteArtist> result) {
			super.onPostExecute(result);

			// Results are appended to stars, not swapped in, and this runs on the main thread.
			stars.addAll(result);
			mAdapter.notifyDataSetChanged();
			
			progressView.setVisibility(View.GONE);
		}

		@Override
		protected List<LiteArtist> doInBackground(Void... params) {

			List<LiteArtist> lists;
			
			// A null tag calls the no-argument query; otherwise the tag is passed through.
			if (mSearchTag == null) {
				lists = MusicDataBaseUtils.getArtitstByTag();
			} else {
				lists = MusicDataBaseUtils.getArtitstByTag(mSearchTag);
			}
			
			return lists;
		}
	}

}
