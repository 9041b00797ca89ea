/*
 * Serves a fixed list of views, built beforehand, as pager pages, with the list order giving the
 * page order. Pages are added to and removed from the pager as it scrolls, and each page's key is
 * the view itself.
 */
package com.solralix.snake.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the profile header: the views are built by the caller, one page each.
 */
public class HomepageHeaderAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public HomepageHeaderAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view object comes back each time its page returns; it must have no parent then,
		// because addView refuses a view that already has one, and destroyItem removes it for that
		// reason.
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		// Comparing by identity works because instantiateItem returns the view itself as the page
		// key.
		return v == o;
	}
}
