/*
 * Splits all emoji codes in EmojiParser's map into ViewPager pages of 27, each shown by an
 * EmojiPageFragment. Every page gets the "9999" delete key as an extra last cell. getCount
 * rebuilds the flat allemos list from the map and getItem slices that list, so getCount has to run
 * before getItem.
 */
package com.solralix.snake.oldmessage.emoji;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solralix.emoji.EmojiParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EmojiViewPagerAdapter extends FragmentStatePagerAdapter implements Serializable {
    
	private Context context;
	private ArrayList<String> allemos = new ArrayList<String>();
	HashMap<String,ArrayList<String>> emos;
	EmojiParser emojiParser;
	FragmentManager fm;
	
	public EmojiViewPagerAdapter(FragmentManager fm, Context context) {
	    super(fm);
	    this.fm = fm;
		emojiParser = EmojiParser.getInstance(context);
		emos = emojiParser.getEmoMap();
	}

	@Override
	public Fragment getItem(int i) {
		ArrayList<String> emos = new ArrayList<String>();
		if((i+1)*27 <= allemos.size()){
		    	emos.addAll(allemos.subList(i*27, (i+1)*27));
		}else{
			emos.addAll(allemos.subList(i*27, allemos.size()));
		}
		// The delete key is appended after the slice, so a full page has 28 cells.
		emos.add("9999");
		Bundle args = new Bundle();
		args.putSerializable("emos", emos);
		Fragment fragment = EmojiPageFragment.newInstance(args);
	    return fragment;
	}

	@Override
	public int getCount() {
		int all = 0;
		allemos.clear();
		for(Iterator iter = emos.values().iterator();iter.hasNext(); ){
			ArrayList<String> dict =(ArrayList<String>)iter.next();
			all += dict.size();
			allemos.addAll(dict);
		}
		// The page count rounds up. 60 codes give 60/27 = 2 with 6 left over, so there are 3
		// pages, and the last one holds codes 54 to 59 plus the delete key.
		int count = all/27;
		if(all%27!=0){
			count += 1;
		}
		return count;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		super.destroyItem(container, position, object);
		// After the base removal, the fragment is also removed in its own transaction; any
		// exception from the commit is swallowed.
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove((Fragment)object);
		try{
			ft.commitAllowingStateLoss(); 
		}catch(Exception e){
			
		}
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged.
		return POSITION_NONE;
	}
}
