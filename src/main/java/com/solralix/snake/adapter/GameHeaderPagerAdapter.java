/*
 * Pages through a list of GameModel items, with getItem building a new GameHeaderPagerFragment for
 * each game.
 */
package com.solralix.snake.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.solralix.snake.entity.GameModel;
import com.solralix.snake.fragments.GameHeaderPagerFragment;

import java.util.ArrayList;

public class GameHeaderPagerAdapter extends FragmentStatePagerAdapter {

	private FragmentManager fm;
	
	
	private ArrayList<GameModel> games = new ArrayList<GameModel>();
	
	public GameHeaderPagerAdapter(FragmentManager fm,
			ArrayList<GameModel> games) {
		super(fm);
		this.fm = fm;
		this.games = games;
	}

	@Override
	public int getCount() {
		return games.size();
	}
	
	public ArrayList<GameModel> getGames() {
		return games;
	}
	
	

	@Override
	public Fragment getItem(int position) {
		return GameHeaderPagerFragment.newInstance(games.get(position));
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// After the state adapter's own removal, the fragment is removed again in a separate
		// transaction committed with state loss allowed, so it may run after the host's state is
		// saved; any Throwable from either step is swallowed.
		try {
			super.destroyItem(container, position, object);
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove((Fragment) object);
			ft.commitAllowingStateLoss();
		} catch (Throwable e) {
		}
	}

	/**
	 * POSITION_NONE makes notifyDataSetChanged rebuild every page, so changes to the list from
	 * getGames() show up.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
