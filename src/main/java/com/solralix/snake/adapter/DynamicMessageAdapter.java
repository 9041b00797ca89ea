package com.solralix.snake.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.snake.DynamicActivity;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.ThanksRecommendActivity;
import com.solralix.snake.data.MessageData;
import com.solralix.snake.entity.db.MessageModel;
import com.solralix.snake.fragments.DynamicCommentListFragment;
import com.solralix.snake.fragments.DynamicContestDetailFragment;
import com.solralix.snake.fragments.DynamicFansMsgDetailFragment;
import com.solralix.snake.fragments.DynamicRecRcmDetailFragment;
import com.solralix.snake.fragments.DynamicSystemDetailFragment;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.TimeUtil;
import com.solralix.snake.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One row per message type. Each row shows the type's icon, the latest title and content, a
 * relative time and an unread badge. Tapping a row opens the detail screen for that type.
 */
public class DynamicMessageAdapter extends BaseAdapter{
	
	private List<MessageModel> msgs = null;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public DynamicMessageAdapter(List<MessageModel> msgs, Context mContext, LayoutInflater mInflater) {
		super();
		this.msgs = msgs;
		this.mContext = mContext;
		this.mInflater = mInflater;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return msgs == null ? 0 : msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs == null ? 0 : msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Rows are recycled. Child views are looked up once at inflate time and cached in the tag,
		// so every field and listener below must be set again on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dynamic_msg_listitem, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.headface);
			holder.msgImageView = (ImageView) convertView.findViewById(R.id.content_headface);
			holder.deleteMsgView = (ImageView) convertView.findViewById(R.id.delete_message);
			holder.unreadCount = (TextView) convertView.findViewById(R.id.unread_count);
			holder.msgTitle = (TextView) convertView.findViewById(R.id.msg_title);
			holder.msgContent = (TextView) convertView.findViewById(R.id.msg_content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// The listeners capture this model, so a click acts on the message bound in this call and
		// not on what a recycled row held before.
		final MessageModel model = msgs.get(position);
		
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// msgType picks the screen. DynamicActivity hosts the fragment class passed under
				// "fragmentclass", and type 4 has its own activity. Other types open nothing but
				// still clear the unread state below.
				switch (model.msgType) {
				case 1:
					//comment message
					Intent intent = new Intent(mContext, DynamicActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("fragmentclass", DynamicCommentListFragment.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					break;
				case 2:
					//recommend me msg
					Intent intent3 = new Intent(mContext, DynamicActivity.class);
					Bundle bundle3 = new Bundle();
					bundle3.putSerializable("fragmentclass", DynamicRecRcmDetailFragment.class);
					intent3.putExtras(bundle3);
					mContext.startActivity(intent3);
					break;
				case 3:
					//contest msg
					Intent intent2 = new Intent(mContext, DynamicActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putSerializable("fragmentclass", DynamicContestDetailFragment.class);
					intent2.putExtras(bundle2);
					mContext.startActivity(intent2);
					break;
				case 4:
					//thank me msg
					Intent intent1 = new Intent(mContext, ThanksRecommendActivity.class);
					mContext.startActivity(intent1);
					break;
				case 5:
					//fans msg
					Intent intent4 = new Intent(mContext, DynamicActivity.class);
					Bundle bundle4 = new Bundle();
					bundle4.putSerializable("fragmentclass", DynamicFansMsgDetailFragment.class);
					intent4.putExtras(bundle4);
					mContext.startActivity(intent4);
					break;
				case 6:
					//system msg
					Intent intent5 = new Intent(mContext, DynamicActivity.class);
					Bundle bundle5 = new Bundle();
					bundle5.putSerializable("fragmentclass", DynamicSystemDetailFragment.class);
					intent5.putExtras(bundle5);
					mContext.startActivity(intent5);
				default:
					break;
				}
				// Clearing unread does three things: it broadcasts the count to remove under
				// "update_count", hides this row's badge, and marks the type as read in storage.
				if (model.unReadCount > 0) {
					Intent intent6 = new Intent("com.solralix.snake.updatecount.action");
					intent6.putExtra("msg_type", 3);
					intent6.putExtra("update_count", model.unReadCount);
					LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent6);
				    v.findViewById(R.id.unread_count).setVisibility(View.GONE);
				    MessageData.updateMsgReadStatus(model.msgType, 1);
				}
			}
			
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press swaps the time for the delete button, and a second long press swaps
				// them back.
				View del = v.findViewById(R.id.delete_message);
				View time = v.findViewById(R.id.time);
				if (del.getVisibility() == View.VISIBLE) {
					del.setVisibility(View.GONE);
					time.setVisibility(View.VISIBLE);
				} else {
					del.setVisibility(View.VISIBLE);
					time.setVisibility(View.GONE);
				}
				return true;
			}
		});
		
		// Deleting removes every stored message of this type, not just the latest one, and then
		// drops the row.
		holder.deleteMsgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageData.delAllMsgByType(model.msgType);
				msgs.remove(position);
				notifyDataSetChanged();
			}
		});
		
		holder.imageView.setImageResource(model.msgImageIcon);
		// A msgHeadface of 0 means there is no picture. Otherwise a 50x50 image loads, with a
		// placeholder shown until it arrives.
		if (model.msgHeadface == 0) {
			holder.msgImageView.setVisibility(View.GONE);
		} else {
			holder.msgImageView.setVisibility(View.VISIBLE);
			Picasso.with(SolraLixSnakeApp.app)
			.load(Constants.getPictureUrl(model.msgHeadface, 50, 50, 2, 100, "jpg"))
			.placeholder(R.drawable.default_vis)
			.into(holder.msgImageView);
		}
		holder.time.setText(TimeUtil.getBeforeTimeStr(model.messageTime));
		holder.deleteMsgView.setVisibility(View.GONE);
		holder.time.setVisibility(View.VISIBLE);
		holder.msgTitle.setText(model.msgTitle);
		WidgetUtils.setEmojiText(holder.msgTitle, model.msgTitle);
		WidgetUtils.setEmojiText(holder.msgContent, model.msgContent);
		// The badge appears only for positive counts. It is hidden explicitly so a recycled row
		// never keeps an old badge.
		if (model.unReadCount > 0) {
			holder.unreadCount.setVisibility(View.VISIBLE);
			holder.unreadCount.setText(String.valueOf(model.unReadCount));
		} else {
			holder.unreadCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Cached child views of one row.
	 */
	class Holder{
		ImageView imageView;
		ImageView deleteMsgView;
		ImageView msgImageView;
		TextView unreadCount;
		TextView msgTitle;
		TextView time;
		TextView msgContent;
	}
	
}
