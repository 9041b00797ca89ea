/*
 * Serves one AlbumsFragment per album id, in list order, to a ViewPager. The id list is held by
 * reference, so changes the caller makes to it appear after notifyDataSetChanged.
 */
package com.solralix.snake.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.solralix.snake.fragments.AlbumsFragment;

import java.util.ArrayList;

public class AlbumsPagerAdapter extends FragmentStatePagerAdapter {
	private FragmentManager fm;
	private ArrayList<Long>mids = new ArrayList<Long>();

	public AlbumsPagerAdapter(FragmentManager fm,ArrayList<Long>mids) {
		super(fm);
		this.fm = fm;
		this.mids = mids;
	}

	public ArrayList<Long> getMids(){
		return mids;
	}
	@Override
	public int getCount() {
		return mids.size();
	}

	@Override
	public Fragment getItem(int position) {
		return AlbumsFragment.newInstance(mids.get(position));
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// After the base class detaches the page, this also removes the fragment in its own
		// transaction, allowing state loss. Any exception is swallowed.
		try {
			super.destroyItem(container, position, object);
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove((Fragment) object);
	        ft.commitAllowingStateLoss();
		} catch (Throwable e) {
		}
	}
	@Override
    public int getItemPosition(Object object){
        // Returning POSITION_NONE makes every page be recreated on each data change, so edits to
        // mids take effect even at unchanged positions.
        return POSITION_NONE;
    }

}
