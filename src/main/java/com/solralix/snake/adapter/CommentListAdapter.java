/*
 * Renders a comment list in which each row shows the author's avatar, a text, audio or sticker
 * body chosen by the comment's ctype, an optional reply target, an up count and a relative time.
 * Rows reuse a Holder stored as the view tag. Every audio tap goes through the one
 * StreamingMediaPlayer singleton. lastPlayView remembers which row's button shows the playing
 * background, so only one row is marked at a time. upComment sends a Volley request tagged with
 * mRObject, and destoryAdapter stops playback and cancels every request carrying that tag, so it
 * belongs in the owning screen's teardown.
 */
package com.solralix.snake.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.StubActivity;
import com.solralix.snake.data.BaseJsonData;
import com.solralix.snake.entity.Comment;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.fragments.HomepageFragment;
import com.solralix.snake.oldmessage.utils.LoadGifThumbFromNet;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.StreamingMediaPlayer;
import com.solralix.snake.utils.TimeUtil;
import com.solralix.snake.utils.WidgetUtils;
import com.solralix.snake.utils.dLog;
import com.solralix.widget.GIFView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Comment> comments;
	private LayoutInflater inflater;
	/**
	 * The audio view whose background currently shows the playing state, or null when no row is
	 * marked; every row's click listener reads and updates it.
	 */
	private TextView lastPlayView;
	/**
	 * Tag object attached to each request from upComment, so destoryAdapter can cancel all of them
	 * in one call.
	 */
	Object mRObject=new Object();

	public CommentListAdapter(Context mContext, List<Comment> comments, LayoutInflater inflater) {
		this.mContext = mContext;
		this.comments = comments;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A view is inflated only when no recycled one is given, and its child lookups are cached
		// in a Holder, which keeps findViewById off the scroll path; a recycled view's tag is a
		// Holder because only this branch sets tags.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder = new Holder();
			holder.headface = (ImageView) convertView.findViewById(R.id.headface);
			holder.masterIcon=(ImageView) convertView.findViewById(R.id.master_icon);
			holder.textContent = (TextView) convertView.findViewById(R.id.text_comment_content);
			holder.audioContent = (TextView) convertView.findViewById(R.id.audio_comment_conent);
			holder.createTime = (TextView) convertView.findViewById(R.id.time);
			holder.gifView = (GIFView) convertView.findViewById(R.id.sticker_comment_content);
			holder.upCount = (TextView) convertView.findViewById(R.id.up_count);
			holder.notGifImage = (ImageView) convertView.findViewById(R.id.sticker_comment_content_notgif);
			holder.toUser = (TextView) convertView.findViewById(R.id.to_user);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		final Comment comment = comments.get(position);
		String nickStr = comment.getUser().getNick();
		// Nicknames longer than 8 characters are cut, so a 10-character nick becomes its first 8
		// characters followed by "...".
		if (nickStr.length()>8) {
			nickStr = nickStr.substring(0, 8)+"...";
		}
		// ctype 0 shows nick and content as text, 400 shows an audio button labelled with the
		// duration, and 11000 shows a sticker as a GIF or a still image; any other value leaves
		// the row's visibilities as a recycled view had them.
		switch (comment.getCtype()) {
		case 0:
			holder.audioContent.setVisibility(View.GONE);
			holder.notGifImage.setVisibility(View.GONE);
			holder.gifView.setVisibility(View.GONE);
			WidgetUtils.setEmojiText(holder.textContent, nickStr+":"+comment.getContent());
			break;
		case 400:
			holder.audioContent.setVisibility(View.VISIBLE);
			holder.gifView.setVisibility(View.GONE);
			holder.notGifImage.setVisibility(View.GONE);
			WidgetUtils.setEmojiText(holder.textContent, nickStr+":");
			holder.audioContent.setText(String.valueOf(comment.getTimes()+" \""));
			holder.audioContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Comments without a positive duration ignore taps.
					if (comment.getTimes()<=0) {
						return;
					}
					// Tapping the marked view again stops playback and clears the mark; tapping
					// another view stops the current clip, starts this comment's audio and moves
					// the mark there, so at most one row looks like it is playing.
					if (lastPlayView!=null) {
						if (lastPlayView == v) {
							lastPlayView.setBackgroundResource(R.drawable.play_comment);
							StreamingMediaPlayer.getInstance().stopPlaying();
							lastPlayView = null;
						}else{
							lastPlayView.setBackgroundResource(R.drawable.play_comment);
							StreamingMediaPlayer.getInstance().stopPlaying();
							StreamingMediaPlayer.getInstance().startPlaying(comment.getMediaDetail().getMediaInfoHashMap().get("400-300").getUrl(),false,R.id.audio_comment_conent);
							lastPlayView = (TextView)v;
							lastPlayView.setBackgroundResource(R.drawable.playing_com);
						}
					}else{
						((TextView)v).setBackgroundResource(R.drawable.playing_com);
						StreamingMediaPlayer.getInstance().startPlaying(comment.getMediaDetail().getMediaInfoHashMap().get("400-300").getUrl(),false,R.id.audio_comment_conent);
						lastPlayView = (TextView)v;
					}

				}
			});
			break;
		case 11000:
			WidgetUtils.setEmojiText(holder.textContent, nickStr+":");
			holder.audioContent.setVisibility(View.GONE);
			// The media suffix picks the renderer: "gif" goes to the GIFView with a thumbnail
			// loaded from the net, and anything else goes through Picasso into the plain ImageView
			// with a placeholder.
			if (comment.getMediaDetail().getSuffix().equals("gif")) {
				holder.gifView.setVisibility(View.VISIBLE);
				holder.gifView.setFilePath(comment.getMediaDetail().getMediaInfoHashMap().get("300-0").getUrl());
				holder.notGifImage.setVisibility(View.GONE);
				LoadGifThumbFromNet.loadThumbFromNet(mContext, false, holder.gifView, null, comment.getMediaDetail().getMediaInfoHashMap().get("300-0").getUrl(), null, null);
			}else{
				holder.gifView.setVisibility(View.GONE);
				holder.notGifImage.setVisibility(View.VISIBLE);
				Picasso.with(SolraLixSnakeApp.app).load(comment.getMediaDetail().getMediaInfoHashMap().get("300-0").getUrl()).placeholder(R.drawable.loading_motion).into(holder.notGifImage);
			}


			break;
		default:
			break;
		}
		// Runs after the switch so the author's colour applies to whatever text the chosen case
		// wrote.
		setStrContent(comment.getUser(), holder.textContent);

		// The reply line appears only when the comment targets another user, and it is hidden
		// explicitly otherwise because a recycled row may still show one.
		if (comment.getToUser()!=null) {
			holder.toUser.setVisibility(View.VISIBLE);
			WidgetUtils.setEmojiText(holder.toUser, "回复:"+comment.getToUser().getNick());
		}else{
			holder.toUser.setVisibility(View.GONE);
		}
		holder.upCount.setText(String.valueOf(comment.getUpCount())+"顶");

		holder.createTime.setText(TimeUtil.getBeforeTimeStr(comment.getCreateTime()));
		Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(comment.getUser().getHeadface(), 100, 100, 2, 80, "jpg")).placeholder(R.drawable.loadingimage).into(holder.headface);
		// Tapping the avatar opens StubActivity hosting HomepageFragment and passes the author's
		// uid as a string in the extras.
		holder.headface.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", String.valueOf(comment.getUser().getUid()));
				intent.putExtras(bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				mContext.startActivity(intent);
			}
		});
		// The master icon uses the same stype 100 test that setStrContent uses for red text; both
		// branches set visibility because rows are recycled.
		if (comment.getUser().getStype()==100) {
			holder.masterIcon.setVisibility(View.VISIBLE);
		}else{
			holder.masterIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Authors with stype 100 get red comment text and all others black; a colour is set either way
	 * so a recycled row never keeps the previous author's colour.
	 */
	private void setStrContent(UserModel user,TextView textContent){
		if (user.getStype() == 100) {
			textContent.setTextColor(Color.RED);
		}else{
			textContent.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Cached child views of one row, kept as the row view's tag.
	 */
	class Holder{
		ImageView headface;
		ImageView notGifImage;
		TextView textContent;
		TextView audioContent;
		TextView createTime;
		GIFView gifView;
		TextView upCount;
		TextView toUser;
		ImageView masterIcon;
	}

	/**
	 * Clears the playing mark without stopping the player, unlike a second tap on the same row;
	 * after this, the next audio tap takes the branch that starts playback without stopping
	 * anything first.
	 */
	public void updatePlayerStatus(){
		if (lastPlayView!=null) {
			lastPlayView.setBackgroundResource(R.drawable.play_comment);
			lastPlayView = null;
		}
	}

	/**
	 * Stops the shared player and cancels every pending up request tagged with mRObject, so no
	 * callback touches comments or views after teardown.
	 */
	public void destoryAdapter() {
		StreamingMediaPlayer.getInstance().stopPlaying();
		SolraLixSnakeApp.queue.cancelAll(mRObject);
	}

	/**
	 * Sends the up request for comment cid. On a non-empty response whose parsed status is 200,
	 * the cached count at position rises by one and both views show it, so 5 becomes 6 followed by
	 * the suffix. Any other response, or a network error, leaves the count and the views
	 * unchanged. position must still index the same comment when the response arrives.
	 */
	public void upComment(String cid,final TextView upcountView,final int position,final TextView view){
		StringRequest myReq = new StringRequest(Request.Method.GET,
				getUpCommentUrl(cid), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response!=null&&!response.equals("")) {
							BaseJsonData data = new BaseJsonData(response);
							data.parseBaseJsonData();
							if (data.getStatus() == 200) {
								int upCount = comments.get(position).getUpCount()+1;
								comments.get(position).setUpCount(upCount);
								upcountView.setText(String.valueOf(upCount)+"顶");
								view.setText(String.valueOf(upCount)+"顶");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		myReq.setTag(mRObject);
		SolraLixSnakeApp.queue.add(myReq);
	}

	/**
	 * Builds the request URL from the logged-in user's id and token plus cid through
	 * Constants.buildURL.
	 */
	private String getUpCommentUrl(String cid) {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://apiv5.example/icomment/up.json";
		paras.put("uid", SolraLixSnakeApp.user.getId());
		paras.put("token", SolraLixSnakeApp.user.getToke());
		paras.put("cid", cid);
		String bulidUrl = Constants.buildURL(paras, url);
		// the built URL carries the token, so only the base URL is logged
		dLog.d("url_get", url);
		return bulidUrl;
	}

}
