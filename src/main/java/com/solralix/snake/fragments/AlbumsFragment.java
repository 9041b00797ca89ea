/*
 * Shows one album image for an id. newInstance stores the id both in the field and in the argument
 * Bundle. onCreateView reads it back from the Bundle and falls back on the field, so the id
 * survives when the system recreates the fragment. An id of 0 shows a bundled drawable. Any other
 * id makes Picasso load a 480x480 jpg URL built from it, with a placeholder shown while loading.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.utils.Constants;
import com.squareup.picasso.Picasso;

public class AlbumsFragment extends Fragment{
	
	private long mid;
	
	public static AlbumsFragment newInstance(long mid){
		AlbumsFragment f = new AlbumsFragment();
		f.mid = mid;
		Bundle args = new Bundle();
		args.putLong("mid", mid);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.albums_fragment, null);
		ImageView albumItem = (ImageView) v.findViewById(R.id.album_item);
		if(getArguments() != null){
			// The field is passed as the default, so a Bundle without "mid" keeps whatever
			// newInstance set.
			mid = getArguments().getLong("mid", mid);
		}
		if(mid == 0){
			albumItem.setImageResource(R.drawable.song_record_complete_bg_male);
		}
		else{
			String url = Constants.getPictureUrl(mid, 480, 480, 2, 70, "jpg");
			Picasso.with(SolraLixSnakeApp.app).load(url).placeholder(R.drawable.loadingimage).into(albumItem);
		}
		
		return v;
	}
	
}
