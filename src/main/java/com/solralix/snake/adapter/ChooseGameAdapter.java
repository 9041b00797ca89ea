/*
 * Lists games to choose from, each row showing the name, the intro and a cover image that Picasso
 * loads from the game's hmid. Row views are cached in a Holder on the row tag, and a null games
 * list counts as empty.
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
import com.solralix.snake.entity.GameModel;
import com.solralix.snake.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChooseGameAdapter extends BaseAdapter {
	/**
	 * Package-visible and held by reference. getCount tolerates null, but getItem and getView
	 * assume the list is non-null.
	 */
	ArrayList<GameModel> games;
	private Context mContext;
	public ChooseGameAdapter(ArrayList<GameModel> games, Context context) {
		super();
		this.games = games;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return games == null ? 0 : games.size();
	}

	@Override
	public Object getItem(int position) {
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			// Inflating with a null parent means the root's layout_ attributes in choosegame_item
			// are not applied.
			convertView=((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choosegame_item, null);
			holder=new Holder();
			holder.gameNameView=(TextView) convertView.findViewById(R.id.game_name);
			holder.gImageView=(ImageView)convertView.findViewById(R.id.game_image);
			holder.introView=(TextView) convertView.findViewById(R.id.game_intro);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		GameModel gModel = games.get(position);
		holder.gameNameView.setText(gModel.getgName());
		holder.introView.setText(gModel.getIntro());
		// The placeholder shows until the download finishes, and it also covers any image left
		// over from a recycled row.
		Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(gModel.getHmid(), 150, 1, 2, 80, "jpg")).placeholder(R.drawable.loadingimage).into(holder.gImageView);
		return convertView;
	}
	
	class Holder{
		TextView gameNameView,introView;
		ImageView gImageView;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
}
