/*
 * Lists the queued sings as numbered text rows, recycling row views; the list is read live, so
 * changes its owner makes show after notifyDataSetChanged.
 */
package com.solralix.snake.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solralix.snake.R;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.SingModel;

import java.util.ArrayList;

/**
 * The player's queue: one row per sing, "n. song - singer". The list may be null (nothing
 * queued).
 */
public class PlaylistAdapter extends BaseAdapter {

	private ArrayList<SingModel> sings;

	public PlaylistAdapter(ArrayList<SingModel> sings) {
		this.sings = sings;
	}

	@Override
	public int getCount() {
		// A null queue gives an empty list instead of an exception.
		return sings == null ? 0 : sings.size();
	}

	@Override
	public Object getItem(int position) {
		return sings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			convertView = LayoutInflater.from(SolraLixSnakeApp.app).inflate(
					R.layout.playlist_item, null);
			text = (TextView) convertView.findViewById(R.id.textview);
			// The TextView is stored as the tag so that recycled rows can reuse it.
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		// Rows count from 1, so position 0 with song "A" by singer "B" reads "1. A - B", and a
		// sing with no singer reads just "1. A".
		SingModel sing = sings.get(position);
		StringBuilder sb = new StringBuilder();
		sb.append(position + 1).append(". ").append(sing.getName());
		if (sing.getSinger() != null) {
			sb.append(" - ").append(sing.getSinger().getNick());
		}
		text.setText(sb.toString());
		return convertView;
	}
}
