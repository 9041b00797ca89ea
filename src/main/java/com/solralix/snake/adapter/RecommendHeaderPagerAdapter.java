/*
 * Feeds a ViewPager with one RecommendHeaderFragment per RecommendSongModel, which
 * FragmentStatePagerAdapter creates on demand. getItemPosition returns POSITION_NONE, so each
 * notifyDataSetChanged drops the existing pages and rebuilds them from the current list. getRsm
 * exposes that list to callers.
 */
package com.solralix.snake.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.solralix.snake.entity.RecommendSongModel;
import com.solralix.snake.fragments.RecommendHeaderFragment;

import java.util.ArrayList;

public class RecommendHeaderPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<RecommendSongModel> rsm= new ArrayList<RecommendSongModel>();
	private FragmentManager fm;
	public RecommendHeaderPagerAdapter(FragmentManager fm,ArrayList<RecommendSongModel> rsm) {
		super(fm);
		this.fm = fm;
		this.rsm = rsm;
	}
	public int getCount() {
		return rsm.size();
	}
	public ArrayList<RecommendSongModel> getRsm() {
		return rsm;
	}
	@Override
	public Fragment getItem(int arg0) {
		return RecommendHeaderFragment.newInstance(rsm.get(arg0));
	}
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
