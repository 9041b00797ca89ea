/*
 * Hosts the song-selection screen. onCreate reads the recommend_song_model, tag_type and title
 * extras, and onPostCreate inflates the layout, sets the title and adds one root fragment to
 * select_songs_container. A RecommendSongModel extra selects RecommendDetailFragment; without one,
 * SelectSongsListFragment is built from the tag and title. Later screens go on top through
 * addChildFragment.
 */
package com.solralix.snake;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.TextView;

import com.solralix.snake.entity.RecommendSongModel;
import com.solralix.snake.fragments.RecommendDetailFragment;
import com.solralix.snake.fragments.SelectSongsListFragment;

public class SelectSongsActivity extends PubulishReceiverActivity {
	
	public static final String 
		ARTIST_TAG="artist",
		SONG_TAG="song";
	
	public static final int 
		SEARCH_BY_ARTISTNAME=1,
		SEARCH_BY_TAGNAME=2;
	
	private String titleStr;
	private TextView title;
	private RecommendSongModel mRsModel;
	/**
	 * Starts empty, but onCreate overwrites it with getStringExtra, which gives null when tag_type
	 * is absent.
	 */
	private String tag="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        mRsModel=(RecommendSongModel) getIntent().getSerializableExtra("recommend_song_model");
        tag=getIntent().getStringExtra("tag_type");
        titleStr=getIntent().getStringExtra("title");
    
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The layout is inflated here rather than in onCreate, so the title view and the fragment
		// container exist only from this point.
		setContentView(R.layout.select_songs);		

        title=(TextView) findViewById(R.id.title);
  		title.setText(titleStr);
  		
  		if (mRsModel!=null) {
  			gotoRecommendDetaileFragment();
		}else {
			addFragment(tag);
		}
	}
	
	private void gotoRecommendDetaileFragment(){
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction= fm.beginTransaction();
		transaction.add(R.id.select_songs_container, RecommendDetailFragment.newInstance(mRsModel));
		// commitAllowingStateLoss does not throw if the activity state was already saved, but the
		// transaction can then be lost on restore.
		transaction.commitAllowingStateLoss();
	}
	
	private void addFragment(String tag){
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction= fm.beginTransaction();
		transaction.add(R.id.select_songs_container, SelectSongsListFragment.newInstance(tag,titleStr));
		transaction.commitAllowingStateLoss();
	}
	
	public void addChildFragment(Fragment fragment,String titleStr){
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction= fm.beginTransaction();
		transaction.add(R.id.select_songs_container, fragment);
		// The child is added over the current fragment rather than replacing it. The back-stack
		// entry lets Back remove it and reveal the fragment below.
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

}
