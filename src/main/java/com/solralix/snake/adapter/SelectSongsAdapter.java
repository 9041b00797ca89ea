/*
 * Shows one row per tag with the tag's name, recycling row views and keeping each row's TextView
 * as its tag.
 */
package com.solralix.snake.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solralix.snake.R;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.SelectSongsTag;

import java.util.List;

/**
 * Rows of artist or song tags for choosing songs by artist or category: one tag name each.
 */
public class SelectSongsAdapter extends BaseAdapter {

	private List<SelectSongsTag> tags;

	public SelectSongsAdapter(List<SelectSongsTag> tags) {
		this.tags = tags;
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read directly.
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(SolraLixSnakeApp.app).inflate(
					R.layout.artist_tag_item, null);
			name = (TextView) convertView.findViewById(R.id.tag_name);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		// Every tag shows the name from getArtistTagName, whatever kind of tag it is.
		name.setText(tags.get(position).getArtistTagName());
		return convertView;
	}
}
