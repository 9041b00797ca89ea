/*
 * Pages through groups of UserModel lists, with getItem building a GameMasterFragment for each
 * group.
 */
package com.solralix.snake.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solralix.snake.entity.UserModel;
import com.solralix.snake.fragments.GameMasterFragment;

import java.util.ArrayList;

public class GameMasterPagerAdapter extends FragmentStatePagerAdapter{

	
	private ArrayList<ArrayList<UserModel>> groupMasters = new ArrayList<ArrayList<UserModel>>();
	
	public GameMasterPagerAdapter(FragmentManager fm, 
			ArrayList<ArrayList<UserModel>> groupMasters) {
		super(fm);
		this.groupMasters = groupMasters;
	}

	public ArrayList<ArrayList<UserModel>> getGroupMasters() {
		return groupMasters;
	}

	@Override
	public int getCount() {
		return groupMasters.size();
	}

	@Override
	public Fragment getItem(int position) {
		return GameMasterFragment.newInstance(groupMasters.get(position));
	}

	/**
	 * Returning POSITION_NONE drops every page on notifyDataSetChanged, so groups changed through
	 * getGroupMasters() are rebuilt.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	
}
