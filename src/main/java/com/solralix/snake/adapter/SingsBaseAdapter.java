package com.solralix.snake.adapter;

import android.widget.BaseAdapter;

import com.solralix.snake.entity.SingModel;

import java.util.ArrayList;

/**
 * Base of the lists of sings: holds the caller's list (edits to it show after
 * notifyDataSetChanged); subclasses only build the rows.
 */
public abstract class SingsBaseAdapter extends BaseAdapter {

	private ArrayList<SingModel> sings;

	public SingsBaseAdapter(ArrayList<SingModel> sings) {
		this.sings = sings;
	}

	public ArrayList<SingModel> getSings() {
		return sings;
	}

	@Override
	public int getCount() {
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
}
