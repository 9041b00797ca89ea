/*
 * Lists a user's pictures by media id, recycling row views and loading each picture into its row
 * with Picasso from a URL built by Constants.getPictureUrl.
 */
package com.solralix.snake.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solralix.snake.R;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A user's album: one picture per media id. The list is the caller's own, so a refill shows after
 * notifyDataSetChanged.
 */
public class PhotolistAdapter extends BaseAdapter {

	private ArrayList<Integer> mids;

	public PhotolistAdapter(ArrayList<Integer> mids) {
		this.mids = mids;
	}

	@Override
	public int getCount() {
		return mids.size();
	}

	@Override
	public Object getItem(int position) {
		return mids.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		// A new row keeps its ImageView as the tag, so a recycled row skips the findViewById
		// lookup.
		if (convertView == null) {
			convertView = LayoutInflater.from(SolraLixSnakeApp.app).inflate(
					R.layout.photo_item, null);
			image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		// The URL asks for a 240 by 240 form of the picture, and the placeholder shows until it
		// arrives. Picasso drops any earlier load aimed at the same recycled ImageView, so fast
		// scrolling does not leave an old picture in a row.
		String url = Constants.getPictureUrl(mids.get(position), 240, 240, 2, 80, "jpg");
		Picasso.with(SolraLixSnakeApp.app).load(url).placeholder(R.drawable.loadingimage)
				.into(image);
		return convertView;
	}
}
