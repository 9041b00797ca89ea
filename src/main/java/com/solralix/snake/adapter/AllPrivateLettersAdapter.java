/*
 * Lists private-message conversations, each row showing the other user's avatar, name, unread
 * count, last-message preview and relative time. Each bind wires the row's actions. A delete
 * button removes the conversation from LocalMsgDBUtil and the list. The avatar opens a homepage
 * through StubActivity. A row tap marks the last letter read, broadcasts the cleared unread count
 * and opens ChatActivity. The conversation list is shared with the caller and changed in place on
 * delete.
 */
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

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.StubActivity;
import com.solralix.snake.data.Conversation;
import com.solralix.snake.entity.Letter;
import com.solralix.snake.entity.UserInfo;
import com.solralix.snake.fragments.HomepageFragment;
import com.solralix.snake.oldmessage.ChatActivity;
import com.solralix.snake.privateletter.utils.LocalMsgDBUtil;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.TimeUtil;
import com.solralix.snake.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AllPrivateLettersAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The constructor replaces this with the caller's list, so deletions here also change the
     * caller's list.
     */
    private List<Conversation>letters = new ArrayList<Conversation>();
    
    public AllPrivateLettersAdapter(Context context,LayoutInflater inflater,List<Conversation>letters){
    	this.mContext = context;
		this.mInflater = inflater;
		this.letters = letters;
    }
    
	@Override
	public int getCount() {
		return letters.size();
	}

	@Override
	public Object getItem(int position) {
		return letters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift whenever a row is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.private_letters_listitem, null);
			holder = new Holder();
			holder.headface = (ImageView) convertView.findViewById(R.id.headface);
			holder.delete=(ImageView) convertView.findViewById(R.id.delete_letter);
			holder.nickname=(TextView) convertView.findViewById(R.id.nick);
			holder.unreadcount=(TextView) convertView.findViewById(R.id.unread_count);
			holder.msgContent=(TextView) convertView.findViewById(R.id.msg_content);
			holder.time=(TextView)convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		final Conversation conversation = letters.get(position);
		// Headface holds a numeric picture id as a string. Long.parseLong throws
		// NumberFormatException if it is not a number, and Constants.getPictureUrl builds the
		// image URL from it.
		Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(Long.parseLong(conversation.getUser().getHeadface()), 100, 100, 2, 80, "jpg"))
		.placeholder(R.drawable.default_vis).into(holder.headface);
		WidgetUtils.setEmojiText(holder.nickname, conversation.getUser().getNickname());
		// Unread rows show the count badge and red preview text. Read rows hide the badge and
		// reset the text to black, which matters because recycled rows keep their previous color.
		if(conversation.getUnReadCount()>0){
			holder.unreadcount.setVisibility(View.VISIBLE);
			holder.unreadcount.setText(String.valueOf(conversation.getUnReadCount()));
			holder.msgContent.setTextColor(0xffff0000);
		}else{
			holder.unreadcount.setVisibility(View.GONE);
			holder.msgContent.setTextColor(0xff000000);
		}
		WidgetUtils.setEmojiText(holder.msgContent, getContent(conversation.getLastLetter()));
		holder.time.setText(TimeUtil.getBeforeTimeStr(conversation.getLastLetter().getCreateTime()));
		// Each bind resets the delete/time swap, so a recycled row never shows another row's
		// delete button.
		holder.delete.setVisibility(View.INVISIBLE);
		holder.time.setVisibility(View.VISIBLE);
		
		// Listeners are set again on every bind so a recycled row never acts on an older
		// conversation. Long press swaps the delete button and the time in the same spot.
		// Returning true consumes the long click, so the row's click does not also run on release.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				View del = v.findViewById(R.id.delete_letter);
				View time = v.findViewById(R.id.time);
				if(del.getVisibility()==View.VISIBLE){
					del.setVisibility(View.INVISIBLE);
					time.setVisibility(View.VISIBLE);
				}else{
					del.setVisibility(View.VISIBLE);
					time.setVisibility(View.INVISIBLE);
				}
				return true;
			}
		});
		// The position is captured at bind time. notifyDataSetChanged rebinds every row, so the
		// remaining rows get fresh positions after a removal. Storage is cleared by the other
		// user's id before the row is dropped.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalMsgDBUtil.getInstance().deleteUserById(conversation.getUser().getId());
				letters.remove(position);
				notifyDataSetChanged();
			}
		});
		
		holder.headface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StubActivity.class);
				Bundle bundle = new Bundle();
				// When the last letter's getMe() is nonzero, the logged-in user's id is passed;
				// otherwise the conversation partner's id is passed. StubActivity reads the
				// fragmentclass extra to host HomepageFragment.
				if(conversation.getLastLetter().getMe()!=0){
					bundle.putString("uid", String.valueOf(SolraLixSnakeApp.user.getId()));
				}else{
					bundle.putString("uid", String.valueOf(conversation.getUser().getId()));
				}
				intent.putExtras(bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				mContext.startActivity(intent);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only unread conversations touch storage. The last letter's status is set to 1
				// and saved, then a local broadcast carries msg_type and the unread count to any
				// listener for that action. The badge on this row is hidden directly, without a
				// rebind.
				if(conversation.getUnReadCount()>0){
					conversation.getLastLetter().setStatus(1);
					LocalMsgDBUtil.getInstance().updateLetterByUid(conversation.getLastLetter(),conversation.getUser().getId());
					Intent intent = new Intent("com.solralix.snake.updatecount.action");
					// 2 = private message type
					intent.putExtra("msg_type", 2);
					intent.putExtra("update_count", conversation.getUnReadCount());
					LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);
					TextView unreadCount=(TextView) v.findViewById(R.id.unread_count);
					unreadCount.setVisibility(View.GONE);
				}
				Intent intent =new Intent(mContext, ChatActivity.class);
           	 	// The chat screen receives a UserInfo built from the conversation user. Headface
           	 	// is passed both as the string and parsed to a long for hmid, so a non-numeric
           	 	// headface also fails here.
           	 	UserInfo userInfo=new UserInfo();
           	 	userInfo.setHeadface(String.valueOf(conversation.getUser().getHeadface()));
           	 	userInfo.setHmid(Long.parseLong(conversation.getUser().getHeadface()));
           	 	userInfo.setId(String.valueOf(conversation.getUser().getId()));
           	 	userInfo.setNickname(conversation.getUser().getNickname());
           	 	intent.putExtra("userinfo", userInfo);
           	 	mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Cached row views, stored as the row's tag so a recycled row skips findViewById.
	 */
	class Holder{
		ImageView headface,delete;
		TextView nickname,unreadcount,time,msgContent;
	}

	/**
	 * Maps the letter's content type to preview text. Type 0 shows the letter's own content, types
	 * 300, 400 and 11000 show fixed bracketed labels, and any other type yields an empty string.
	 */
	private String getContent(Letter letter){
		String content="";
		switch(letter.getCtype()){
		case 0: // text
			content=letter.getContent();
			break;
		case 300: // image
			content="[图片]";
			break;
		case 400: // voice
			content="[语音]";
			break;
		case 11000: // emoticon
			content="[表情]";
			break;
		}
		return content;
	}
	
}
