/*
 * Hosts a ranking screen that embeds GameHomeFragment in its rank_container and offers a button
 * that opens AllGamesActivity. When the view is created, it places a new GameHomeFragment(0)
 * through addFragment. addFragment records that fragment in mCurrentFragment and replaces the
 * container's contents without adding a back-stack entry.
 */
package com.solralix.snake.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.snake.AllGamesActivity;
import com.solralix.snake.R;
import com.solralix.snake.utils.dLog;

public class RankFragment extends BaseFragment {
	private TextView mSongsRankView;
	/**
	 * Position of the shown tab; the songs-rank click adds GameHomeFragment again only when this
	 * is not 1.
	 */
	private int currentFragmentPos = 1;

	public static RankFragment newInstance() {
		RankFragment fragment = new RankFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rank_fragment, null);
		mSongsRankView = (TextView) view.findViewById(R.id.songs_rank);

		mSongsRankView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentFragmentPos != 1) {
					addFragment(GameHomeFragment.newInstance(0),
							"games_fragment");
				}
			}
		});
		view.findViewById(R.id.all_games).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),AllGamesActivity.class);
				startActivity(intent);
			}
		});
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Adds the embedded fragment only while this fragment is attached to an activity.
		if (isAdded()) {
			addFragment(GameHomeFragment.newInstance(0), "games_fragment");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		dLog.d("fragment", "onSaveInstanceState");
	}

	/**
	 * Puts fragment into rank_container under the tag fname. mCurrentFragment is set first, so it
	 * changes even if the commit then fails. Any exception from the transaction, such as
	 * committing after the state has been saved, is swallowed, and the call then does nothing.
	 */
	private void addFragment(Fragment fragment, String fname) {
		try {
			mCurrentFragment = fragment;
			FragmentManager fm = getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			//音乐游戏不压入回退栈
			transaction.disallowAddToBackStack();
			transaction.replace(R.id.rank_container, fragment, fname);
			transaction.commit();
		} catch (Exception e) {
		}
	}
}
