/*
 * Lists conversations, one row per StoryConversation, showing the other user's avatar, nickname
 * with gender icon, unread count, last message and relative time. Rows reuse a Holder kept in the
 * view tag, and tapping an avatar opens that user's homepage.
 */
package com.solralix.snake.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.StubActivity;
import com.solralix.snake.entity.StoryConversation;
import com.solralix.snake.fragments.HomepageFragment;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.TimeUtil;
import com.solralix.snake.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DynamicFansFriendAdapter extends BaseAdapter {
	private ArrayList<StoryConversation> storys;
	private LayoutInflater mInflater;
	private Context mContext;

	public DynamicFansFriendAdapter(ArrayList<StoryConversation> storys,
			LayoutInflater mInflater,Context mContext) {
		this.storys = storys;
		this.mInflater = mInflater;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView and getItem are not asked for any position.
		return storys == null ? 0 : storys.size();
	}

	@Override
	public Object getItem(int position) {
		return storys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when no recycled view is given, and its child lookups are cached;
		// recycled rows reuse the cached Holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fans_friend_listitem, null);
			holder = new Holder();
			holder.headface = (ImageView)convertView.findViewById(R.id.headface);
			holder.nickname= (TextView)convertView.findViewById(R.id.nick);
			holder.unreadcount = (TextView)convertView.findViewById(R.id.unread_count);
			holder.msgContent = (TextView)convertView.findViewById(R.id.msg_content);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final StoryConversation sc = storys.get(position);
		// The avatar URL is built from the user's headface through Constants.getPictureUrl, with a
		// default image shown while Picasso loads.
		Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(sc.getUser().getHeadface(), 100, 100, 2, 80, "jpg")).placeholder(R.drawable.default_vis).into(holder.headface);
		// Opens StubActivity hosting HomepageFragment, with the user's uid as a string extra.
		holder.headface.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", String.valueOf(sc.getUser().getUid()));
				intent.putExtras(bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				mContext.startActivity(intent);
			}
		});
		// The badge shows only for a positive count; INVISIBLE instead of GONE keeps its space, so
		// the row layout does not shift between read and unread rows.
		if (sc.getUnreadcount()>0) {
			holder.unreadcount.setVisibility(View.VISIBLE);
			holder.unreadcount.setText(String.valueOf(sc.getUnreadcount()));
		}else{
			holder.unreadcount.setVisibility(View.INVISIBLE);
		}
		// Creation time is shown as a relative string from TimeUtil.
		holder.time.setText(TimeUtil.getBeforeTimeStr(sc.getCreateTime()));
		holder.msgContent.setText(sc.getContent());
		WidgetUtils.setEmojiText(holder.nickname, sc.getUser().getNick());
        WidgetUtils.setUserGenderIcon(holder.nickname, sc.getUser().getGender());
		return convertView;
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	class Holder {
		ImageView headface;
		TextView nickname;
		TextView unreadcount;
		TextView msgContent;
		TextView time;
	}
}
