/*
 * Lists SingModel songs in rows showing cover, the singer's nick, song name and win count. When a
 * song has a chgToSing entry, the row swaps its arrow icon for a second cover that opens
 * PlayActivity on that other song. Tapping the row itself sets the shared PlayActivity.sings
 * playlist and opens PlayActivity on the tapped song.
 */
package com.solralix.snake.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.emoji.ParseMsgUtil;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.PlayActivity;
import com.solralix.snake.R;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GameNewSingsAdapter extends BaseAdapter {

	private ArrayList<SingModel> songs = new ArrayList<SingModel>();
	private Context mContext;
	private LayoutInflater inflater;

	public GameNewSingsAdapter(ArrayList<SingModel> songs, Context mContext,
			LayoutInflater inflater) {
		super();
		this.songs = songs;
		this.mContext = mContext;
		this.inflater = inflater;
	}

	public ArrayList<SingModel> getSongs() {
		return songs;
	}

	/**
	 * Replaces the list without refreshing; the caller must call notifyDataSetChanged for the rows
	 * to follow.
	 */
	public void setSongs(ArrayList<SingModel> songs) {
		this.songs = songs;
	}

	@Override
	public int getCount() {
		// songs must not be null, or getCount throws.
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Each row is inflated once and its views cached in the Holder tag.
			convertView = inflater.inflate(R.layout.game_top100_item, null);
			holder = new Holder();
			holder.rankView = (TextView) convertView.findViewById(R.id.rank_num);
			holder.nickView = (TextView) convertView.findViewById(R.id.nick);
			holder.songNameView = (TextView) convertView.findViewById(R.id.song_name);
			holder.voteCountView = (TextView) convertView.findViewById(R.id.like_count);
			holder.headface = (ImageView) convertView.findViewById(R.id.headface);
			holder.changeHeaface = (ImageView) convertView.findViewById(R.id.change_headface);
			holder.arrawView = (ImageView) convertView.findViewById(R.id.arraw_icon);
			holder.changeLayout = convertView.findViewById(R.id.change_layout);
			holder.rankLayout = convertView.findViewById(R.id.rank_layout);
			// The rank layout is hidden once at inflation and never shown again, so recycled rows
			// need no reset for it.
			holder.rankLayout.setVisibility(View.GONE);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		// sm is final so the click listeners below capture this row's song.
		final SingModel sm = songs.get(position);
		Picasso.with(SolraLixSnakeApp.app)
		.load(Constants.getPictureUrl(sm.getHmid(), 100, 100, 2, 80, "jpg"))
		.placeholder(R.drawable.loadingimage)
		.into(holder.headface);
		
		// The rank number is hidden on every bind.
		holder.rankView.setVisibility(View.GONE);
		String nick = sm.getSinger().getNick();
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(nick,
				SolraLixSnakeApp.app);
		holder.nickView.setText(html,
				TextView.BufferType.SPANNABLE);
		holder.songNameView.setText(sm.getName());
		holder.voteCountView.setText(String.valueOf(sm.getWinCount()));
		// Both branches set the arrow and change-layout visibility, so a recycled row never keeps
		// the other state; a song with no chgToSing shows only the arrow.
		if(sm.getChgToSing() == null){
			holder.arrawView.setVisibility(View.VISIBLE);
			holder.changeLayout.setVisibility(View.GONE);
		}else{
			holder.arrawView.setVisibility(View.GONE);
			holder.changeLayout.setVisibility(View.VISIBLE);
			Picasso.with(SolraLixSnakeApp.app)
			.load(Constants.getPictureUrl(sm.getChgToSing().getHmid(), 100, 100, 2, 80, "jpg"))
			.placeholder(R.drawable.loadingimage)
			.into(holder.changeHeaface);
			// This listener is set only when chgToSing exists and opens that row's replacement
			// song.
			holder.changeHeaface.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PlayActivity.class);
					intent.putExtra("sing", sm.getChgToSing());
					mContext.startActivity(intent);
				}
			});
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The old list is cleared only if it is a different object. PlayActivity takes its
				// own copy of songs, so a later clear() of PlayActivity.sings, such as the one in
				// ForwardlistAdapter, leaves this adapter's list alone.
				if(PlayActivity.sings != null && PlayActivity.sings != songs){
					PlayActivity.sings.clear();
				}
				PlayActivity.sings = songs;
				Intent intent = new Intent(mContext, PlayActivity.class);
				intent.putExtra("sing", sm);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class Holder {
		TextView rankView;
		TextView nickView;
		TextView songNameView;
		TextView voteCountView;
		ImageView headface;
		ImageView changeHeaface;
		ImageView arrawView;
		View changeLayout;
		View rankLayout;

	}
}
