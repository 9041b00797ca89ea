/*
 * Hosts a sing page with three tab labels that each swap a child page into sing_container: song
 * selection, accompaniment and local recordings. onCreateView reads an optional game model and
 * local song list from the arguments. onViewCreated wires the three tab clicks and opens the first
 * page, which is local recordings when the song list is non-empty and song selection otherwise.
 * The three switch methods share mCurrFragmentPosition (0 none, 1 select, 2 accompany, 3 local),
 * so tapping the tab already shown does nothing. The game model, and for local recordings also the
 * song list, are passed on in the new page's arguments.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solralix.snake.HomeActivity;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.GameModel;
import com.solralix.snake.entity.Song;
import com.solralix.snake.utils.Utils;

import java.util.ArrayList;

/**
 * 首页首唱首页
 *
 */
public class SingHomeFragment extends BaseFragment {

	/**
	 * Starts at 0, which matches none of the three tabs, so the first switch in onViewCreated
	 * always runs, whichever page it picks.
	 */
	private int mCurrFragmentPosition = 0;
	private GameModel mGameModel;
	private TextView mSelectSongView;
	private TextView mAcompanyView;
	private TextView mLocalRecordView;
	ArrayList<Song> songs;

	public static SingHomeFragment newInstance() {
		SingHomeFragment fragment = new SingHomeFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle paramsBundle = getArguments();
		if (paramsBundle != null) {
			// These are read here because onViewCreated uses songs to pick the first page and the
			// switch methods forward both values.
			mGameModel = (GameModel) paramsBundle.getSerializable("game_model");
		    songs = (ArrayList<Song>) paramsBundle.getSerializable("local_songs");
		}

		View view = inflater.inflate(R.layout.sing_fragment, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Inside HomeActivity the container's bottom margin becomes 50 dp converted to pixels; in
		// any other host activity the layout's own margin stays.
		if (getActivity() instanceof HomeActivity) {
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) view
					.findViewById(R.id.sing_container).getLayoutParams();
			flp.bottomMargin = Utils.dp2px(SolraLixSnakeApp.app, 50);
		}

		mSelectSongView = (TextView) view.findViewById(R.id.select_song);
		mAcompanyView = (TextView) view.findViewById(R.id.my_com);
		mLocalRecordView = (TextView) view.findViewById(R.id.local_recorder_view);
		mSelectSongView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchSelectSingsFragment();
			}
		});
		mAcompanyView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToAccompanyFragment();
			}
		});

		mLocalRecordView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchToLocalRecordFragment();
			}
		});
		
		// A null list and an empty list both fall through to song selection.
		if (songs != null && songs.size() > 0) {
			switchToLocalRecordFragment();
		}else {
			switchSelectSingsFragment();
		}

	}

	/**
	 * Replaces whatever occupies sing_container with the given page, with popanim_in on enter and
	 * no_anim on exit. The change is kept off the back stack, so Back does not step through
	 * earlier tab pages. commitAllowingStateLoss lets the switch go through even after the host's
	 * state was saved, though such a change is not restored.
	 */
	public void switchFragment(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.popanim_in,
				R.anim.no_anim);
		transaction.disallowAddToBackStack();
		transaction.replace(R.id.sing_container, fragment);
		transaction.commitAllowingStateLoss();
	}

	private void switchSelectSingsFragment() {
		if (mCurrFragmentPosition != 1) {
			Fragment fragment = SelectSongsFragment.newInstance();
			// Without a game model the page gets no arguments at all, not an empty bundle.
			if (mGameModel != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("game_model", mGameModel);
				fragment.setArguments(bundle);
			}
			switchFragment(fragment);
			// 0xffda362a has a full alpha byte, so the active tab gets an opaque background and
			// white text. 0xda362a has a zero alpha byte, so the inactive tabs get a fully
			// transparent background and dark grey text.
			mSelectSongView.setBackgroundColor(0xffda362a);
			mSelectSongView.setTextColor(0xFFFFFFFF);

			mAcompanyView.setBackgroundColor(0xda362a);
			mAcompanyView.setTextColor(0xff242424);

			mLocalRecordView.setBackgroundColor(0xda362a);
			mLocalRecordView.setTextColor(0xff242424);
			mCurrFragmentPosition = 1;
		}

	}

	private void switchToAccompanyFragment() {
		if (mCurrFragmentPosition != 2) {
			switchFragment(AcommpanyFragment.newInstance());
			mSelectSongView.setBackgroundColor(0xda362a);
			mSelectSongView.setTextColor(0xff242424);
			mAcompanyView.setBackgroundColor(0xffda362a);
			mAcompanyView.setTextColor(0xFFFFFFFF);
			mLocalRecordView.setBackgroundColor(0xda362a);
			mLocalRecordView.setTextColor(0xff242424);
			mCurrFragmentPosition = 2;
		}
	}
	
	private void switchToLocalRecordFragment() {
		if(mCurrFragmentPosition != 3) {
			Fragment fragment = LocalRecordFragment.newInstance();
			if (mGameModel != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("game_model", mGameModel);
				// The song list reaches the page only when a game model is also present, because
				// the whole bundle is built inside that check.
				if (songs != null && songs.size() > 0) {
					bundle.putSerializable("local_songs", songs);
				}
				fragment.setArguments(bundle);
			}
			switchFragment(fragment);
			// The first six writes put all three tabs in the inactive style. The last two then
			// restyle the local tab, so it ends with an opaque background and white text.
			mLocalRecordView.setTextColor(0xff242424);
			mLocalRecordView.setBackgroundColor(0xda362a);
			mSelectSongView.setTextColor(0xff242424);
			mSelectSongView.setBackgroundColor(0xda362a);
			mAcompanyView.setTextColor(0xff242424);
			mAcompanyView.setBackgroundColor(0xda362a);
			mLocalRecordView.setTextColor(0xFFFFFFFF);
			mLocalRecordView.setBackgroundColor(0xffda362a);
			mCurrFragmentPosition = 3;
		}
	}

}
