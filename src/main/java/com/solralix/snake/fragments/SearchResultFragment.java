/*
 * Lists songs matching a search key from the local music database through SongDetailListAdapter.
 * The key defaults to the empty string unless newInstance sets it.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solralix.snake.R;
import com.solralix.snake.adapter.SongDetailListAdapter;
import com.solralix.snake.entity.Song;
import com.solralix.snake.utils.MusicDataBaseUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends Fragment {

	private String key  = "";
	private ListView listView;
	private SongDetailListAdapter adapter;
	private ArrayList<Song> rslts = new ArrayList<Song>();
	
	public static SearchResultFragment newInstance(String key) {
		SearchResultFragment fragment = new SearchResultFragment();
		fragment.key = key;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.searchresult_fragment, null);
		listView = (ListView) view.findViewById(R.id.listview);
		// The adapter wraps rslts, which is filled after setAdapter and then notified.
		adapter = new SongDetailListAdapter(rslts, false, getActivity());
		listView.setAdapter(adapter);
		// The query runs each time the view is created, and its returned list is copied into rslts
		// after a clear, so repeated view creation does not duplicate results.
		List<Song> songs = MusicDataBaseUtils.searchSongResult(key);
		rslts.clear();
		rslts.addAll(songs);
		adapter.notifyDataSetChanged();
		return view;
	}
}
