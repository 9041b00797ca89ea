/*
 * Shows UserModel entries as ranked rows with avatar, nick, sign text and win count, inflating
 * each row once and caching its views in a Holder tag.
 */
package com.solralix.snake.adapter;

import android.content.Context;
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

public class GameSingerAdapter extends BaseAdapter {

	private ArrayList<UserModel> users;
	private Context mContext;
	private LayoutInflater inflater;

	public GameSingerAdapter(ArrayList<UserModel> users, Context mContext,
			LayoutInflater inflater) {
		super();
		this.users = users;
		this.mContext = mContext;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.game_singer_rank_listitem, null);
			holder = new Holder();
			holder.rankView = (TextView) convertView.findViewById(R.id.rank_num);
			holder.nickView = (TextView) convertView.findViewById(R.id.nick);
			holder.introView = (TextView) convertView.findViewById(R.id.intro);
			holder.flowerCountView = (TextView) convertView.findViewById(R.id.follow_count);
			holder.headface = (ImageView) convertView.findViewById(R.id.headface);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		UserModel um = users.get(position);
		// A placeholder shows until Picasso loads the avatar into the recycled image view.
		Picasso.with(SolraLixSnakeApp.app)
		.load(Constants.getPictureUrl(um.getHeadface(), 100, 100, 2, 80, "jpg"))
		.placeholder(R.drawable.loadingimage)
		.into(holder.headface);
		// Rank labels are offset by 4: position 0 shows "4." and position 5 shows "9."; the int
		// sum is computed before concatenation because the expression is evaluated left to right.
		holder.rankView.setText(position+4+".");
		holder.nickView.setText(um.getNick());
		holder.introView.setText(um.getSign());
		// The view named for follow counts shows the user's win count.
		holder.flowerCountView.setText(String.valueOf(um.getWinCount()));
		return convertView;
	}
	
	class Holder{
		ImageView headface;
		TextView rankView;
		TextView nickView;
		TextView introView;
		TextView flowerCountView;
	}
	
}
