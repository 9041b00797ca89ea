/*
 * Feeds a list of UserModel entries to a list view, one row per user with a square head-face image
 * and a numbered nickname. Rows are recycled through a Holder kept in the view tag, so inflation
 * and view lookups happen only when no convertView is passed in.
 */
package com.solralix.snake.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SingerRankAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list itself; the constructor replaces this initial empty list.
	 */
	private ArrayList<UserModel> mSongsRankList = new ArrayList<UserModel>();
	
	
	public SingerRankAdapter( ArrayList<UserModel> songRankList){
		this.mSongsRankList = songRankList;
	}
	@Override
	public int getCount() {
		return mSongsRankList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSongsRankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.singer_rank_item, null);
			holder = new Holder();
			holder.singerHeadface = (ImageView) convertView.findViewById(R.id.singer_headface);
			holder.singerName = (TextView) convertView.findViewById(R.id.singer_name);
			// Sizes the image to a third of the screen width minus 2 pixels on both sides, e.g. a
			// width of 1080 gives 358, keeping it square.
			holder.singerHeadface.getLayoutParams().width = SolraLixSnakeApp.screenwidth / 3 - 2;
			holder.singerHeadface.getLayoutParams().height = SolraLixSnakeApp.screenwidth / 3 - 2;
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		UserModel user = mSongsRankList.get(position);
		// The int sum is evaluated before the string join, so position 0 shows as "4.nick" and
		// numbering starts at 4.
		holder.singerName.setText(position + 4+"." + user.getNick());
		Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(user.getHeadface(), 300, 300, 2, 80, "jpg")).placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(holder.singerHeadface);
		
		return convertView;
	}
	
	class Holder{
		ImageView singerHeadface;
		TextView singerName;
	}
}
