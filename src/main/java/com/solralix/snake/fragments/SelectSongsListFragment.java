/*
 * Lists either artist tags or song category tags, chosen by the tag string given to newInstance,
 * under a title. onCreateView refills the tag list from MusicDataBaseUtils; in artist mode a fixed
 * entry is put first at index 0. A tap pushes a child fragment into the host SelectSongsActivity:
 * StarListFragment for artist tags, or SongsDetailListFragment with mode 2 for song tags.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.snake.R;
import com.solralix.snake.SelectSongsActivity;
import com.solralix.snake.adapter.SelectSongsAdapter;
import com.solralix.snake.entity.SelectSongsTag;
import com.solralix.snake.utils.MusicDataBaseUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectSongsListFragment extends Fragment {

	private ListView mArtistTagListView;
	/**
	 * Shared with the adapter and cleared before each refill, so creating the view again does not
	 * duplicate the tags.
	 */
	private List<SelectSongsTag> tags = new ArrayList<SelectSongsTag>();
	private TextView title;
	private String tagStr;
	private String titleStr;
	
	public static SelectSongsListFragment newInstance(String tag, String titleStr) {
		SelectSongsListFragment fragment = new SelectSongsListFragment();
		fragment.tagStr = tag;
		fragment.titleStr = titleStr;
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.artist_tag_fragment, null);
		title = (TextView)view.findViewById(R.id.title);
		title.setText(titleStr);
		mArtistTagListView = (ListView)view.findViewById(R.id.artst_tag_listview);
		// The adapter gets the list before it is filled; since it is the same object, the entries
		// added below still show once the adapter is set.
		mAdapter = new SelectSongsAdapter(tags);
		tags.clear();
		// Any value other than "artist" takes the song category branch.
		if(tagStr.equals("artist")){
			SelectSongsTag tag = new SelectSongsTag();
			tag.setArtistTagName("全部");
			tags.add(tag);
			List<SelectSongsTag> dbTags = MusicDataBaseUtils.getArtistTag();
			tags.addAll(dbTags);
		}else{
			List<SelectSongsTag> dbTags = MusicDataBaseUtils.getSongsTag();
			tags.addAll(dbTags);
		}
		
		mArtistTagListView.setAdapter(mAdapter);
		mArtistTagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(tagStr.equals("artist")){
					String tag = null;
					// The fixed first entry passes a null tag, while any other row passes its own
					// name, for example position 3 passes tags.get(3).getArtistTagName(); the
					// second argument is always the row's name.
					if(position !=0){
						tag= tags.get(position).getArtistTagName();
					}
					((SelectSongsActivity)getActivity()).addChildFragment(StarListFragment.newInstance(tag), tags.get(position).getArtistTagName());
				}else{
					((SelectSongsActivity)getActivity()).addChildFragment(SongsDetailListFragment.newInstance(tags.get(position).getArtistTagName(), 2), tags.get(position).getArtistTagName());
				}
				
			}
		});
		return view;
	}
	SelectSongsAdapter mAdapter = null;
}
