/*
 * Lists songs in one XListView: first every Song row from the ActiveAndroid table, then songs
 * found from files in the music directory. While the view exists, the fragment is registered on
 * EventBus. Download progress events update the matching song's progress, and a progress of 100
 * rebuilds the whole list. onCreate calls MusicDataBaseUtils.downloadMusicDB before any view is
 * built. The adapter is created in onCreateView before registration, so event handling can rely on
 * it.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.solralix.snake.R;
import com.solralix.snake.adapter.LocalSongsAdapter;
import com.solralix.snake.data.DownloadProgressEvent;
import com.solralix.snake.entity.Song;
import com.solralix.snake.utils.MusicDataBaseUtils;
import com.solralix.snake.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class AcommpanyFragment extends Fragment{
	
	XListView mAccompanyListView;
	private List<Song> localSongs = new ArrayList<>();
	/**
	 * Replaced by each resetSongs call, so it always holds the latest query result rather than an
	 * edited copy.
	 */
	private List<Song> downloadingSongs = new ArrayList<>();
	
	private LocalSongsAdapter adapter;
	public static AcommpanyFragment newInstance(){
		AcommpanyFragment f = new AcommpanyFragment();
		return f;
	}
	
	/**
	 * Runs on the main thread through EventBus. It matches by song id and stops at the first
	 * match. The list is rebuilt only at exactly 100, and the adapter is refreshed in every case.
	 */
	public void onEventMainThread(DownloadProgressEvent event){
		for (Song song : downloadingSongs) {
			if(song.getSongId() == event.song.getSongId()){
				song.setProgress(event.progress);
				break;
			}
		}
		
		if(event.progress == 100){
			resetSongs();
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MusicDataBaseUtils.downloadMusicDB();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_acompay_fragment, null);
		mAccompanyListView = (XListView) v.findViewById(R.id.my_accompany_listview);
		mAccompanyListView.setPullLoadEnable(false);
		mAccompanyListView.setPullRefreshEnable(false);
		resetSongs();
		// The adapter wraps localSongs itself. resetSongs clears and refills that same list
		// instead of replacing it, so the adapter keeps seeing the current rows.
		adapter = new LocalSongsAdapter(getActivity(), localSongs);
		mAccompanyListView.setAdapter(adapter);
		EventBus.getDefault().register(this);
		return v;
	}
	
	private void resetSongs(){
		localSongs.clear();
		// The database rows come first in localSongs, followed by the rows that getLocalFileList
		// appends.
		downloadingSongs = getDownloadings();
		localSongs.addAll(downloadingSongs);
		getLocalFileList();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	
    private List<Song> getDownloadings(){
        return new Select().from(Song.class).execute();
    }
	
	/**
	 * Only files whose name splits on "_" into exactly two parts count. For example, "123_a.mp3"
	 * gives the key "123", while "123_a_b.mp3" is skipped. Each key is looked up once it resolves
	 * to a song, so several files with the same key add one row.
	 */
	private void getLocalFileList(){
		File dir = new File(Utils.getMusicPath());
		List<String> prefix = new ArrayList<String>();
		if(dir.exists()){
			File[] files = dir.listFiles();
			// listFiles can return null, for example when the path is not a readable directory, so
			// the loop checks for that.
			for (int i = 0; files != null && i < files.length; i++) {
				File file = files[i];
				if(file.isFile()){
					String[] filename = file.getName().split("_");
					if(filename != null && filename.length == 2 && !prefix.contains(filename[0])){
						Song song = MusicDataBaseUtils.getSongById(filename[0]);
						// An unknown id is not recorded in prefix, so a later file with the same
						// key is looked up again.
						if(song != null){
							localSongs.add(song);
							prefix.add(filename[0]);
						}
					}
				}
			}
		}
	}
}
