/*
 * Serves one pager page per album media id, inflating each page anew and having Picasso load its
 * picture. instantiateItem adds the pages to the pager and destroyItem removes them, with each
 * page view acting as its own key.
 */
package com.solralix.snake.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solralix.snake.R;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The singer's album pictures on the play screen, one page per media id (the player turns the
 * pages itself). A null list gives no pages.
 */
public class PlayAlbumAdapter extends PagerAdapter {

	private ArrayList<Integer> mids;

	public PlayAlbumAdapter(ArrayList<Integer> mids) {
		this.mids = mids;
	}

	@Override
	public int getCount() {
		// A null list reports zero pages, so instantiateItem is never asked for a position in it.
		return mids == null ? 0 : mids.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated against the container to get its layout params but not attached, because the
		// page is added explicitly below and returned as the key.
		View page = LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.albums_fragment,
				container, false);
		ImageView image = (ImageView) page.findViewById(R.id.album_item);
		// Requests a 480 by 480 form of the picture, twice the size the album grid asks for; the
		// placeholder shows until it loads.
		String url = Constants.getPictureUrl(mids.get(position), 480, 480, 2, 70, "jpg");
		Picasso.with(SolraLixSnakeApp.app).load(url).placeholder(R.drawable.loadingimage)
				.into(image);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v == o;
	}
}
