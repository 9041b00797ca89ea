/*
 * Two-tab container for singer rankings, new and hot. Each tab swaps a fresh
 * SingerRankDetailFragment, built with that tab's endpoint, into singer_rank_container through the
 * child fragment manager. mCurrentFragmentPos (1 new, 2 hot) keeps a tap on the active tab from
 * reloading it. onCreateView opens the new-singer page first and also calls
 * MusicDataBaseUtils.downloadMusicDB.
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
import android.widget.TextView;

import com.solralix.snake.R;
import com.solralix.snake.utils.MusicDataBaseUtils;
import com.solralix.snake.utils.dLog;

public class SingerRankFragment extends Fragment {

	private TextView mNewSingerRankTextView;

	private TextView mHotSingerRankTextView;

	private int mCurrentFragmentPos = 1;
	private View mNewSingerSelectedLine;
	private View mHotSingerSelectedLine;

	public static SingerRankFragment newInstance() {
		SingerRankFragment fragment = new SingerRankFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.singer_rank_fragment, null);

		mNewSingerRankTextView = (TextView) view
				.findViewById(R.id.new_singer_rank);
		mHotSingerRankTextView = (TextView) view
				.findViewById(R.id.hot_singer_rank);
		mNewSingerSelectedLine = view.findViewById(R.id.new_singer_selected_line);
		mHotSingerSelectedLine = view.findViewById(R.id.hot_singer_selected_line);
		mNewSingerRankTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The active tab gets text color 0xFFF6551E and a visible underline; the other tab
				// gets 0xFFA99A6F and its underline is hidden.
				if (mCurrentFragmentPos != 1) {
					switchFragment(SingerRankDetailFragment
							.newInstance("http://api.songapp.example/v5/sing/newsingers.json"));
					mNewSingerRankTextView.setTextColor(0xFFF6551E);
					mHotSingerRankTextView.setTextColor(0xFFA99A6F);
					mNewSingerSelectedLine.setVisibility(View.VISIBLE);
					mHotSingerSelectedLine.setVisibility(View.GONE);
					mCurrentFragmentPos = 1;
				}
			}
		});

		mHotSingerRankTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurrentFragmentPos != 2) {
					switchFragment(SingerRankDetailFragment
							.newInstance("http://api.songapp.example/v5/sing/hotsingers.json"));
					mNewSingerRankTextView.setTextColor(0xFFA99A6F);
					mHotSingerRankTextView.setTextColor(0xFFF6551E);
					mNewSingerSelectedLine.setVisibility(View.GONE);
					mHotSingerSelectedLine.setVisibility(View.VISIBLE);
					mCurrentFragmentPos = 2;
				}
			}
		});

		// Reset to 1 on every view creation so it matches the page added below, even if this
		// instance kept 2 from an earlier view.
		mCurrentFragmentPos = 1;
		switchFragment(SingerRankDetailFragment
				.newInstance("http://api.songapp.example/v5/sing/newsingers.json"));
		MusicDataBaseUtils.downloadMusicDB();
		return view;
	}

	private void switchFragment(Fragment fragment) {
		// The child fragment manager makes the detail page owned by this fragment. A plain commit
		// throws IllegalStateException if it runs after the state has been saved.
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.push_in, R.anim.push_out);
		dLog.d("switch", "befor replace " + fragment.toString());
		transaction.replace(R.id.singer_rank_container, fragment);
		transaction.commit();
		dLog.d("switch", "after replace " + fragment.toString());
	}

}
