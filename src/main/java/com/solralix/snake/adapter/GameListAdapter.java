/*
 * Shows one row per GameModel: the game's name, a link that opens GameDetailActivity with the
 * model, and a single-row grid of its songs. Each bind sizes the grid so every song gets a column
 * a third of the screen wide, then attaches a new GAdapter over the game's song list. Tapping a
 * song opens PlayActivity on it and makes that game's song list the shared PlayActivity.sings
 * playlist.
 */
package com.solralix.snake.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.emoji.ParseMsgUtil;
import com.solralix.snake.GameDetailActivity;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.PlayActivity;
import com.solralix.snake.R;
import com.solralix.snake.entity.GameModel;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GameListAdapter extends BaseAdapter {

	ArrayList<GameModel> games;
	private LayoutInflater inflater;
	private Context mContext;

	float density;
	/**
	 * mContext must be an Activity, since it is cast to read the display metrics; any other
	 * Context throws ClassCastException here.
	 */
	public GameListAdapter(ArrayList<GameModel> games, Context mContext,
			LayoutInflater inflater, FragmentManager fm) {
		super();
		this.games = games;
		this.mContext = mContext;
		this.inflater = inflater;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		density = dm.density;
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int position) {
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are inflated once and their views cached in a Holder tag; recycled rows only
		// rebind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gamelist_item_new_1, null);
			holder = new Holder();
			holder.gridview = (GridView) convertView
					.findViewById(R.id.gridview);
			holder.gameNameView = (TextView) convertView
					.findViewById(R.id.game_name);
			holder.gameDetailView = (TextView) convertView
					.findViewById(R.id.go_game_detail);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		final GameModel gModel = games.get(position);

		holder.gameNameView.setText(gModel.getgName());
		// The listener is replaced on every bind so a recycled row opens the game it now shows,
		// not the one it was first built for.
		holder.gameDetailView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GameDetailActivity.class);
				intent.putExtra("game_model", gModel);
				mContext.startActivity(intent);
			}
		});
		// The grid is one row wide enough to hold every song side by side
		int allWidth = SolraLixSnakeApp.screenwidth / 3 * gModel.getSingModel().size();
		// Example: with screenwidth 1080 and 5 songs, allWidth is 1080 / 3 * 5 = 1800 and each
		// column is 360 - 13 = 347 pixels; integer division drops the remainder first, so 1081
		// gives the same numbers.
		int itemWidth = SolraLixSnakeApp.screenwidth / 3 - 13;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A new GAdapter, with type 1, is made on every bind over the game's own song list.
		GAdapter ia = new GAdapter(gModel.getSingModel(), 1);
		holder.gridview.setLayoutParams(params);
		holder.gridview.setHorizontalSpacing(10);
		// NO_STRETCH with one column per song keeps every column at itemWidth and lays all songs
		// out in a single row.
		holder.gridview.setStretchMode(GridView.NO_STRETCH);
		holder.gridview.setColumnWidth(itemWidth);
		holder.gridview.setNumColumns(gModel.getSingModel().size());
		holder.gridview.setAdapter(ia);

		return convertView;
	}

	/**
	 * Binds one game's songs into grid cells, using the outer adapter's inflater and mContext, so
	 * it needs an enclosing GameListAdapter instance.
	 */
	class GAdapter extends BaseAdapter {
		private ArrayList<SingModel> mGist;
		private int type;

		public GAdapter(ArrayList<SingModel> gist, int type) {
			super();
			this.mGist = gist;
			this.type = type;
		}

		@Override
		public int getCount() {
			return mGist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return mGist.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GViewHolder holder;
			if (convertView == null) {
				holder = new GViewHolder();

				convertView = inflater.inflate(
						R.layout.game_detail_list_item, null, false);
				holder.headImage = (ImageView) convertView
						.findViewById(R.id.item1_image);
				holder.songName = (TextView) convertView
						.findViewById(R.id.item_song_name);
				holder.voteCount = (TextView) convertView
						.findViewById(R.id.item_like_count);
				holder.rankIcon = (ImageView) convertView
						.findViewById(R.id.song_rank_icon);
				// The cover is made square, matching the column width set in getView.
				holder.headImage.getLayoutParams().width = SolraLixSnakeApp.screenwidth
						/ 3 - 13;

				holder.headImage.getLayoutParams().height = SolraLixSnakeApp.screenwidth
						/ 3 - 13;
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}
			final SingModel sing = mGist.get(position);

			Picasso.with(SolraLixSnakeApp.app)
					.load(Constants.getPictureUrl(sing.getHmid(), 120, 120, 2,
							80, "jpg")).placeholder(R.drawable.loadingimage)
					.into(holder.headImage);
			
			String nick = sing.getSinger().getNick();
			// The singer's nick, not the song name, is turned into a spannable by ParseMsgUtil and
			// shown in the song-name view.
			SpannableStringBuilder html = ParseMsgUtil.convetToHtml(nick,
					SolraLixSnakeApp.app);
			holder.songName.setText(html,
					TextView.BufferType.SPANNABLE);
			holder.voteCount.setVisibility(View.VISIBLE);
			holder.voteCount.setText(String.valueOf(sing.getWinCount()));
			// Positions 0 to 8 get the matching badge, music_top_1_icon to music_top_9_icon;
			// higher positions set no badge.
			switch (position) {
			case 0:
				holder.rankIcon.setImageResource(R.drawable.music_top_1_icon);
				break;
			case 1:
				holder.rankIcon.setImageResource(R.drawable.music_top_2_icon);
				break;
			case 2:
				holder.rankIcon.setImageResource(R.drawable.music_top_3_icon);
				break;
			case 3:
				holder.rankIcon.setImageResource(R.drawable.music_top_4_icon);
				break;
			case 4:
				holder.rankIcon.setImageResource(R.drawable.music_top_5_icon);
				break;
			case 5:
				holder.rankIcon.setImageResource(R.drawable.music_top_6_icon);
				break;
			case 6:
				holder.rankIcon.setImageResource(R.drawable.music_top_7_icon);
				break;
			case 7:
				holder.rankIcon.setImageResource(R.drawable.music_top_8_icon);
				break;
			case 8:
				holder.rankIcon.setImageResource(R.drawable.music_top_9_icon);
				break;
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							mContext, PlayActivity.class);
					intent.putExtra("sing", sing);
					mContext.startActivity(intent);
					// The previous playlist is cleared only when it is another list, since
					// clearing mGist itself would empty this game's songs. mGist then becomes the
					// playlist by reference.
					if (PlayActivity.sings != null && PlayActivity.sings != mGist) {
						PlayActivity.sings.clear();
					}
					PlayActivity.sings = mGist;
				}
			});

			return convertView;
		}

		public class GViewHolder {
			ImageView headImage;
			TextView voteCount;
			TextView songName;
			ImageView rankIcon;
		}

	}

	class Holder {
		ViewPager topPager;
		ViewPager upRankPager;
		GridView gridview;
		TextView gameDetailView;
		GridView gridview1;
		TextView gameNameView;
	}

}
