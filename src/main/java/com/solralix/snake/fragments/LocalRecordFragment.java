/*
 * Lists recorded songs. They are either passed in through the arguments under local_songs or, when
 * none are passed, found by scanning the record directory and matching file names to songs in the
 * music database. Each matched song gets the file's path and modification time attached and is
 * shown through LocalRecordAdapter, whose media player is released when the view is destroyed.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solralix.snake.R;
import com.solralix.snake.adapter.LocalRecordAdapter;
import com.solralix.snake.entity.GameModel;
import com.solralix.snake.entity.Song;
import com.solralix.snake.utils.MusicDataBaseUtils;
import com.solralix.snake.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import me.maxwin.view.XListView;

public class LocalRecordFragment extends Fragment{
	public static LocalRecordFragment newInstance(){
		
		LocalRecordFragment lFragment=new LocalRecordFragment();
		
		return lFragment;
	}
	
	XListView mLocalRecordListView;
	ArrayList<Song> songs;
	LocalRecordAdapter mAdapter;
	private GameModel mGameModel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View convertView=inflater.inflate(R.layout.localrecord_fragment, null);
		mLocalRecordListView=(XListView) convertView.findViewById(R.id.local_record_listview);
		mLocalRecordListView.setPullLoadEnable(false);
		mLocalRecordListView.setPullRefreshEnable(false);
		
		Bundle bundle=getArguments();
		if(bundle!=null){
			songs=(ArrayList<Song>) getArguments().getSerializable("local_songs");
			mGameModel=(GameModel) getArguments().getSerializable("game_model");
		}
		
		
		// A null or empty list from the arguments triggers the scan. The scan always replaces
		// songs with a new list, which stays empty if the directory is missing or nothing matches.
		if(songs==null||songs.size()==0){
			searchLocalRecords();
		}
		mAdapter=new LocalRecordAdapter(songs, inflater, getActivity());
		mLocalRecordListView.setAdapter(mAdapter);
		
		return convertView;
	}

	private void searchLocalRecords() {
		songs = new ArrayList<Song>();
		File dir = new File(Utils.getRecordPath());
		if (dir.exists()) {
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				File file = files[i];
				if (file.isFile()) {
					// record file names have the form <songId>_<suffix>
					final String[] filename = file.getName().split("_");
					// Only names with exactly one underscore count: 12_a.m4a gives song id 12,
					// while 12_a_b, or a name with no underscore, is skipped.
					if (filename != null && filename.length == 2) {
						Song song = MusicDataBaseUtils.getSongById(filename[0]);
						// Files whose id matches no song in the database are left out.
						if (song != null) {
							songs.add(song);
							song.setRecordTime(file.lastModified());
							song.setRecordPath(file.getPath());
						}
					}

				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		// The adapter's media player is released before the view goes away; mAdapter is null only
		// if onCreateView never assigned it.
		if(mAdapter!=null){
			mAdapter.releaseMediaplayer();
		}
		super.onDestroyView();
	}
}
