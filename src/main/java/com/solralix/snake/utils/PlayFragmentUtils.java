/*
 * Builds the comment previews on the play screen by inflating one play_comment_item row per
 * comment into a caller-supplied ViewGroup. Both layout methods fill each row the same way,
 * branching on the comment's ctype to show an audio button, emoji text, or a GIF or still image.
 * Audio rows share the StreamCommentPlayer singleton: every start stops the current stream first,
 * so at most one preview plays at a time. Each call to a layout method clears the container, so it
 * can be called again whenever the comment list changes.
 */
package com.solralix.snake.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.StubActivity;
import com.solralix.snake.data.CommentListData;
import com.solralix.snake.entity.Comment;
import com.solralix.snake.entity.MediaFormat;
import com.solralix.snake.fragments.CommentFragment;
import com.solralix.snake.oldmessage.utils.LoadGifThumbFromNet;
import com.solralix.widget.GIFView;
import com.solralix.widget.PlayAudioButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PlayFragmentUtils {

	/**
	 * Shows the total in hotCommentCount and adds at most the first three comments from mComments
	 * as rows. Rows get no click handler of their own; only audio buttons react to taps.
	 */
	public static void setHotCommentLayout(ViewGroup viewgroup, TextView hotCommentCount, LayoutInflater mInflater, ArrayList<Comment> mComments, int total) {
		viewgroup.removeAllViews();
		hotCommentCount.setText(total + "条评论");
		int count = 0;
		for (final Comment one : mComments) {
			// The count caps the preview at three rows, so a list of ten still yields rows for
			// indices 0, 1 and 2 only.
			if (count >= 3) {
				break;
			}
			// Inflated with no parent, so the row's own root layout params are dropped and the
			// LayoutParams given to addView below decide its size.
			View view = mInflater.inflate(R.layout.play_comment_item, null);
			ImageView head = (ImageView) view.findViewById(R.id.head_img);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView content = (TextView) view.findViewById(R.id.content_text);
			WidgetUtils.setEmojiText(name, one.getUser().getNick() + ":");
			// For ctype 400 the text view is hidden and the audio button shows the comment's times
			// value. The stream URL is read from the "400-300" media entry, both here and in the
			// click handler.
			if (one.getCtype() == 400) {
				final PlayAudioButton voice = (PlayAudioButton) view.findViewById(R.id.content_voice);
				voice.setVisibility(View.VISIBLE);
				voice.setText(one.getTimes() + "");
				content.setVisibility(View.GONE);
				voice.setTag(one.getMediaDetail().getMediaInfoHashMap().get("400-300").getUrl());

				voice.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggle on the button's play state: any state other than 1 starts
						// playback, and state 1 stops it and sets state 2.
						if (voice.getPlayState() != 1) {

							// Stopping the shared player before starting the new stream keeps two
							// preview buttons from playing together.
							StreamCommentPlayer.getInstance().stopPlay();
							voice.setPlayState(1);
							StreamCommentPlayer.getInstance().startPlay(one.getMediaDetail().getMediaInfoHashMap().get("400-300").getUrl(), voice);
						} else {
							voice.setPlayState(2);
							StreamCommentPlayer.getInstance().stopPlay();
						}
					}
				});
				GIFView gifView = (GIFView) view.findViewById(R.id.comment_gif);
				gifView.setVisibility(View.GONE);
			} else if (one.getCtype() == 0) {
				content.setText(one.getContent());
				GIFView gifView = (GIFView) view.findViewById(R.id.comment_gif);
				gifView.setVisibility(View.GONE);
				// Replaces the plain text set above with the emoji-rendered version of the same
				// content.
				WidgetUtils.setEmojiText(content, one.getContent());
			} else if (one.getCtype() == 11000) {
				content.setVisibility(View.GONE);
				GIFView gifView = (GIFView) view.findViewById(R.id.comment_gif);
				ImageView img = (ImageView) view.findViewById(R.id.img);
				//load image
				if(one.getMediaDetail().getSuffix().equals("gif")){
					img.setVisibility(View.GONE);
					gifView.setVisibility(View.VISIBLE);
					gifView.setFilePath(one.getMediaDetail().getMediaInfoHashMap().get("300-0").getUrl());
					LoadGifThumbFromNet.loadThumbFromNet(SolraLixSnakeApp.app, false, gifView, null, one.getMediaDetail().getMediaInfoHashMap().get("300-0").getUrl(),null,null);
				} else{
					img.setVisibility(View.VISIBLE);
					gifView.setVisibility(View.GONE);
					Picasso.with(SolraLixSnakeApp.app).load(one.getMediaDetail().getMediaInfoHashMap().get("300-0").getUrl()).placeholder(R.drawable.loading_motion).into(img);
				}
			} else {
				// Any other ctype leaves the row with an empty text line.
				content.setText("");
			}
			// Users with stype 100 get the master icon, and their name and text are shown in
			// opaque red.
			if(one.getUser().getStype()==100){
				view.findViewById(R.id.master_icon).setVisibility(View.VISIBLE);
				name.setTextColor(0xffff0000);
				content.setTextColor(0xffff0000);
			}
			
			// Avatar is loaded asynchronously by Picasso from a PathUtil-built URL, so the row is
			// added before the image arrives.
			Picasso.with(SolraLixSnakeApp.app).load(PathUtil.getPictureUrl(one.getUser().getHeadface(), 100, 100, 2, 80, "jpg")).into(head);
			// Full width and content height, so rows stack vertically when the container is a
			// vertical LinearLayout.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			viewgroup.addView(view, lp);
			++count;
		}
	}

	/**
	 * Lets the caller stop its own playback before a voice comment starts.
	 */
	public static interface clickVoiceListener {
		public void stopPlay();
	}

	/**
	 * Shows mComments.getTotal() in countView and adds rows for the first two comments. If the
	 * list has a third entry, a centred "view all" link is added instead of that row and the loop
	 * ends. With five comments that gives rows 0 and 1, then the link; with two or fewer, no link
	 * appears. The link and every row open StubActivity, hosting CommentFragment, with sqid in the
	 * extras.
	 */
	public static void setVoiceCommentLayout(ViewGroup viewgroup, LayoutInflater mInflater, CommentListData mComments, final Context context, final String sqid, TextView countView,
			final clickVoiceListener sListener) {
		viewgroup.removeAllViews();
		countView.setText("练声作品(" + mComments.getTotal() + ")");
		for (int i = 0; i < mComments.getComments().size(); i++) {
			final Comment one = mComments.getComments().get(i);
			// The link replaces the third row, so it only appears when more than two comments were
			// loaded.
			if (i == 2) {
				TextView textView = new TextView(SolraLixSnakeApp.app);
				// Sized to the app's stored screen width rather than through LayoutParams, because
				// it is added without any.
				textView.setWidth(SolraLixSnakeApp.screenwidth);
				textView.setPadding(3, 10, 3, 10);
				textView.setTextColor(0xff888888);
				textView.setText("查看全部练声作品>>");
				textView.setGravity(Gravity.CENTER);
				viewgroup.addView(textView);
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("sqid", sqid);
						intent.putExtras(bundle);
						intent.putExtra("fragmentclass", CommentFragment.class);
						context.startActivity(intent);
					}
				});
				break;
			} else {
				View view = mInflater.inflate(R.layout.play_comment_item, null);
				ImageView head = (ImageView) view.findViewById(R.id.head_img);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView content = (TextView) view.findViewById(R.id.content_text);
				WidgetUtils.setEmojiText(name, one.getUser().getNick() + ":");
				if (one.getCtype() == 400) {
					final PlayAudioButton voice = (PlayAudioButton) view.findViewById(R.id.content_voice);
					voice.setVisibility(View.VISIBLE);
					voice.setText(one.getTimes() + "");
					content.setVisibility(View.GONE);
					// The tag is set only when the media map has entries, since this variant reads
					// the "400-200" entry and an empty map has none.
					if (one.getMediaDetail().getMediaInfoHashMap().size() > 0) {
						voice.setTag(one.getMediaDetail().getMediaInfoHashMap().get("400-200").getUrl());
					}
					voice.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Playback needs a positive times value and at least one media entry.
							// sListener.stopPlay() is called before the toggle, so sListener must
							// be non-null whenever such a button is tapped.
							if (one.getTimes() > 0 && one.getMediaDetail().getMediaInfoHashMap().size() > 0) {
								sListener.stopPlay();
								if (voice.getPlayState() != 1) {
									StreamCommentPlayer.getInstance().stopPlay();
									voice.setPlayState(1);
									StreamCommentPlayer.getInstance().startPlay(one.getMediaDetail().getMediaInfoHashMap().get("400-200").getUrl(), voice);
								} else {
									voice.setPlayState(2);
									StreamCommentPlayer.getInstance().stopPlay();
								}
							} else {
								// Without playable media the button is set to state 1 and straight
								// back to state 2, and nothing is streamed.
								voice.setPlayState(1);
								voice.setPlayState(2);
							}
						}
					});
					GIFView gifView = (GIFView) view.findViewById(R.id.comment_gif);
					gifView.setVisibility(View.GONE);
				} else if (one.getCtype() == 0) {
					content.setText(one.getContent());
					GIFView gifView = (GIFView) view.findViewById(R.id.comment_gif);
					gifView.setVisibility(View.GONE);
					WidgetUtils.setEmojiText(content, one.getContent());

				} else if (one.getCtype() == 11000) {
					content.setVisibility(View.GONE);
					GIFView gifView = (GIFView) view.findViewById(R.id.comment_gif);
					ImageView img = (ImageView) view.findViewById(R.id.img);
					//load image
					if(one.getMediaDetail().getSuffix().equals("gif")){
						img.setVisibility(View.GONE);
						gifView.setVisibility(View.VISIBLE);
						gifView.setFilePath(one.getMediaDetail().getMediaInfoHashMap().get("300-0").getUrl());
						LoadGifThumbFromNet.loadThumbFromNet(SolraLixSnakeApp.app, false, gifView, null, one.getMediaDetail().getMediaInfoHashMap().get("300-0").getUrl(),null,null);
					} else{
						img.setVisibility(View.VISIBLE);
						gifView.setVisibility(View.GONE);
						Picasso.with(SolraLixSnakeApp.app).load(one.getMediaDetail().getMediaInfoHashMap().get("300-0").getUrl()).placeholder(R.drawable.loading_motion).into(img);
					}
				} else {
					content.setText("");
				}
				if(one.getUser().getStype()==100){
					view.findViewById(R.id.master_icon).setVisibility(View.VISIBLE);
					name.setTextColor(0xffff0000);
					content.setTextColor(0xffff0000);
				}
				// Tapping anywhere on a row opens the same full comment screen as the "view all"
				// link.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("sqid", sqid);
						intent.putExtras(bundle);
						intent.putExtra("fragmentclass", CommentFragment.class);
						context.startActivity(intent);

					}
				});
				Picasso.with(SolraLixSnakeApp.app).load(PathUtil.getPictureUrl(one.getUser().getHeadface(), 100, 100, 2, 80, "jpg")).into(head);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				viewgroup.addView(view, lp);
			}
		}
	}
	
	/**
	 * Stops whichever preview stream the shared player is running, for callers that leave the
	 * screen.
	 */
	public static void stopVoiceCommentPlay(){
		StreamCommentPlayer.getInstance().stopPlay();
	}
}
