/*
 * Shows one row per game holding only its name, using the context and games fields that are not
 * declared here and come from ContactFilterBaseAdapter.
 */
package com.solralix.snake.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.snake.R;
import com.solralix.snake.entity.GameModel;

import java.util.ArrayList;

public class AllGamesAdapter extends ContactFilterBaseAdapter {

	public AllGamesAdapter(Context ctx, ArrayList<GameModel> contacts) {
		super(ctx, contacts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView gameNameView;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.all_games_item, null);
			gameNameView=(TextView) convertView.findViewById(R.id.game_name);
			// The TextView itself is the tag, so recycled rows skip findViewById. Adding another
			// view to the row would need a holder object instead.
			convertView.setTag(gameNameView);
		}else{
			gameNameView=(TextView) convertView.getTag();
		}
		gameNameView.setText(games.get(position).getgName());
		return convertView;
	}

}
