/*
 * Binds one kind of message record to a shared list row layout, where the constructor's msgType
 * decides how every item in msgs is cast and shown: 1 for LocalComment, 4 for LocalThankRcm, 5 for
 * LocalFans and 6 for LocalSystem, while 2 and 3 only hide the second text line. getView reuses
 * row views through a Holder kept in the view tag, fills the avatar, title, content and relative
 * time, then attaches click listeners that branch on the same msgType. Comment rows open
 * CommentActivity when tapped, and their avatar opens a StubActivity hosting HomepageFragment.
 * getCommentText turns a comment's ctype into preview text.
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
import android.widget.Toast;

import com.solralix.snake.CommentActivity;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.StubActivity;
import com.solralix.snake.entity.Comment;
import com.solralix.snake.entity.db.LocalComment;
import com.solralix.snake.entity.db.LocalFans;
import com.solralix.snake.entity.db.LocalSystem;
import com.solralix.snake.entity.db.LocalThankRcm;
import com.solralix.snake.fragments.HomepageFragment;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.TimeUtil;
import com.solralix.snake.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DynamicMessageDetailListAdapter extends BaseAdapter {

	/**
	 * Raw list, so each element must be of the entity class that msgType selects, because getView
	 * casts it without checking.
	 */
	List msgs = new ArrayList<>();
	/**
	 * Fixed for the adapter's lifetime and read both when binding and inside the click listeners;
	 * values other than 1 to 6 leave the row unbound and make clicks do nothing.
	 */
	int msgType = -1;
	Context mContext;
	LayoutInflater mInflater;

	public DynamicMessageDetailListAdapter(List msgs, int msgType,
			Context mContext, LayoutInflater mInflater) {
		super();
		this.msgs = msgs;
		this.msgType = msgType;
		this.mContext = mContext;
		this.mInflater = mInflater;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views are inflated and looked up only for a new row; a recycled row brings its Holder in
		// the tag, which saves the findViewById calls on each scroll.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dynamic_message_detail_listitem, null);
			holder = new Holder();
			holder.headface = (ImageView) convertView.findViewById(R.id.headface);
			holder.msgTitle = (TextView) convertView.findViewById(R.id.nick);
			holder.msgContent = (TextView) convertView.findViewById(R.id.msg_content);
			holder.msgSecondContent = (TextView) convertView.findViewById(R.id.msg_second_content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Final so the anonymous listeners can capture it; both listeners are replaced on every
		// bind, so a recycled row always acts on the item it currently shows.
		final Object msgObj = msgs.get(position);

		switch (msgType) {
		case 1:
			final LocalComment comment = (LocalComment) msgObj;
			// The avatar is requested as a 100x100 image through Constants.getPictureUrl, and the
			// placeholder shows until Picasso delivers it into the reused ImageView.
			Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(comment.getComment().getUser().getHeadface(), 100, 100, 2, 80, "jpg"))
			.placeholder(R.drawable.default_vis).into(holder.headface);
			WidgetUtils.setEmojiText(holder.msgTitle, comment.getComment().getUser().getNick());
			WidgetUtils.setEmojiText(holder.msgContent, getCommentText(comment.getComment()));
			// Comment rows must show the second line again, because the other message types set it
			// to GONE on the same recycled view.
			holder.msgSecondContent.setVisibility(View.VISIBLE);
			// Type 160 labels the second line with getSname, and every other type uses getSqName.
			if (comment.getComment().getType() == 160) {
				WidgetUtils.setEmojiText(holder.msgSecondContent, "作品:" + comment.getSname());
			} else {
				WidgetUtils.setEmojiText(holder.msgSecondContent, "视频:" + comment.getSqName());
			}
			holder.time.setText(TimeUtil.getBeforeTimeStr(comment.getComment().getMsgTime()));
			break;
		case 2:
			holder.msgSecondContent.setVisibility(View.GONE);
			break;
		case 3:
			holder.msgSecondContent.setVisibility(View.GONE);
			break;
		case 4:
			LocalThankRcm thankRec = (LocalThankRcm) msgObj;
			Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(thankRec.getRecommender().getHeadface(), 100, 100, 2, 80, "jpg"))
			.placeholder(R.drawable.default_vis).into(holder.headface);
			WidgetUtils.setEmojiText(holder.msgTitle, thankRec.getRecommender().getNick());
			holder.msgContent.setText("推荐了"+thankRec.getRecommentCount()+"次您演唱的歌曲---'"+thankRec.getSingModel().getName()+"'");
			holder.time.setText(TimeUtil.getBeforeTimeStr(thankRec.getTime()));
			holder.msgSecondContent.setVisibility(View.GONE);
			break;
		case 5:
			LocalFans fansModel = (LocalFans) msgObj;
			Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(fansModel.getUser().getHeadface(), 100, 100, 2, 80, "jpg"))
			.placeholder(R.drawable.default_vis).into(holder.headface);
			WidgetUtils.setEmojiText(holder.msgTitle, fansModel.getUser().getNick());
			holder.msgContent.setText("加入了你的粉丝团");
			holder.time.setText(TimeUtil.getBeforeTimeStr(fansModel.getTime()));
			holder.msgSecondContent.setVisibility(View.GONE);
			break;
		case 6:
			LocalSystem sysMsg = (LocalSystem) msgObj;
			// System messages use the app's bundled icon instead of a remote avatar.
			holder.headface.setImageResource(R.drawable.icon);
			holder.msgTitle.setText("系统消息");
			holder.msgContent.setText(sysMsg.getContent());
			holder.time.setText(TimeUtil.getBeforeTimeStr(sysMsg.getTime()));
			holder.msgSecondContent.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (msgType) {
				case 1:
					final LocalComment cdb = (LocalComment) msgObj;
					// Tapping a comment of type 195 opens nothing; any other type passes the sid
					// and the comment type to CommentActivity.
					if (cdb.getComment().getType() != 195) {
						Intent intent = new Intent(mContext, CommentActivity.class);
						intent.putExtra("sing_id", cdb.getSid());
						intent.putExtra("type", cdb.getComment().getType());
						mContext.startActivity(intent);
					}

					break;
				case 5:
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(SolraLixSnakeApp.app, "跳转他的个人主页", 0).show();
					break;
				default:
					break;
				}
			}
		});

		holder.headface.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (msgType) {
				case 1:
					final LocalComment cdb = (LocalComment) msgObj;
					Intent intent;
					intent = new Intent(mContext, StubActivity.class);
					Bundle bundle = new Bundle();
					// The user id is sent as a string inside a Bundle, while the fragment class
					// travels as a separate extra named "fragmentclass".
					bundle.putString("uid", String.valueOf(cdb.getComment().getUser().getUid()));
					intent.putExtras(bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					mContext.startActivity(intent);
					break;
				case 5:
					Toast.makeText(SolraLixSnakeApp.app, "跳转他的个人主页", 0).show();
					break;
				default:
					break;
				}
			}
		});

		return convertView;
	}

	/**
	 * Maps ctype to preview text: 0 gives the comment's own content, 300, 400 and 11000 give
	 * bracketed placeholder tags, and any other ctype leaves the empty string, so for example
	 * ctype 500 shows a blank content line.
	 */
	private String getCommentText(Comment comment) {
		String content = "";
		switch (comment.getCtype()) {
		case 0:
			content = comment.getContent();
			break;
		case 300:
			content = "[图片]";
			break;
		case 400:
			content = "[语音]";
			break;
		case 11000:
			content = "[表情]";
			break;
		default:
			break;
		}

		return content;
	}

	static class Holder {
		ImageView headface, deleteMsgView;
		TextView time, msgTitle, msgContent, msgSecondContent;
	}

}
