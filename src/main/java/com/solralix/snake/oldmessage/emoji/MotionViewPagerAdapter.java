/*
 * Splits a list of MotionItems into pages of ITEM_COUNT (8), each shown by a MotionPageFragment
 * that queries its own rows. Only the page offset and the first item's aid are passed on, so every
 * page uses the same aid. The list itself only decides how many pages there are.
 */
package com.solralix.snake.oldmessage.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solralix.snake.oldmessage.oldentity.MotionItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MotionViewPagerAdapter extends FragmentStatePagerAdapter implements Serializable {
    
	private static final long serialVersionUID = 1231241230980923090L;
	private final int ITEM_COUNT = 8;
	private Context context;
	private ArrayList<MotionItem> items = new ArrayList<MotionItem>();
	HashMap<String, ArrayList<MotionItem>> groups;
	FragmentManager fm;
	
	public MotionViewPagerAdapter(FragmentManager fm, Context context) {
	    super(fm);
	    this.fm = fm;
	}

	@Override
	public Fragment getItem(int i) {
		int begin = i*ITEM_COUNT;
		Bundle args = new Bundle();
		args.putInt("begin", begin);
		// With an empty list no aid is put and the fragment would skip its query, but getCount is
		// 0 in that case anyway.
		if(items.size()>0){
			args.putString("aid", items.get(0).getAid());
		}
		Fragment fragment = MotionPageFragment.newInstance(args);
	    return fragment;
	}

	@Override
	public int getCount() {
		int all = items.size();
		// The page count rounds up. 20 items give 20/8 = 2 with 4 left over, so there are 3 pages,
		// and the last one starts at begin 16.
		int count = all/ITEM_COUNT;
		if(all%ITEM_COUNT!=0){
			count += 1;
		}
		return count;
	}

	public ArrayList<MotionItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<MotionItem> items) {
		// Keeps the given list reference, which is also what getItems returns.
		this.items = items;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		super.destroyItem(container, position, object);
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove((Fragment)object);
		try{
			ft.commitAllowingStateLoss(); 
		}catch(Exception e){
			
		}
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
