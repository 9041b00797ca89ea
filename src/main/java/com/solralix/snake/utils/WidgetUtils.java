/*
 * Fills user and comment widgets: a gender icon beside a nickname, a row of level badges, a row of
 * page-indicator dots, and up to three comment previews. Every method is static and uses the
 * application instance in SolraLixSnakeApp.app for resources and for creating ImageViews. Comment
 * nicknames and bodies both go through setEmojiText, which turns emoji markup into spannable text.
 * setPointLayout builds the dots, and upDatePointLayout later moves the highlight among them.
 */
package com.solralix.snake.utils;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.solralix.emoji.ParseMsgUtil;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.Comment;

import java.util.ArrayList;

public class WidgetUtils {
	
	/**
	 * Gender 0 clears all compound drawables, and 1 or 2 puts the male or female icon at the right
	 * end of the text. Any other value leaves the view's current drawables as they are.
	 */
	public static void setUserGenderIcon(TextView nickTv, int gender) {
		if(gender == 0) {
			nickTv.setCompoundDrawables(null, null, null, null);
		}
		
		if(gender == 1) {
			Drawable drawable = SolraLixSnakeApp.app.getResources().getDrawable(R.drawable.male_icon);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size here; without bounds the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			nickTv.setCompoundDrawables(null, null, drawable, null);
		}
		
		if(gender == 2) {
			Drawable drawable = SolraLixSnakeApp.app.getResources().getDrawable(R.drawable.female_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			nickTv.setCompoundDrawables(null, null, drawable, null);
		}
	}
	
	public static void setUserLevelLayout(LinearLayout userLevelLayout, int userLevel) {
		// Clears the old badges first, so binding the layout again does not stack icons.
		userLevelLayout.removeAllViews();
		
		// one "best" icon stands for 9 levels, one "better" for 3, one "good" for 1
		int bestcont = userLevel / 9;
		// Worked example: level 14 gives 14/9 = 1 best, (14-9)/3 = 1 better and 14-9-3 = 2 good,
		// so four icons. A level of 0 or below adds nothing.
		int bettercont = ((userLevel - (bestcont*9)) / 3);
		int goodcount = userLevel - (bestcont*9) - (bettercont*3);
		
		// This one LayoutParams instance is shared by every badge and gives each a one-pixel left
		// gap.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.leftMargin = 1;
		
		for (int i = 0; i < bestcont; i++) {
			ImageView imageView = new ImageView(SolraLixSnakeApp.app);
			imageView.setImageResource(R.drawable.userlevel_best);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			userLevelLayout.addView(imageView,params);
		}
		
		for (int i = 0; i < bettercont; i++) {
			ImageView imageView = new ImageView(SolraLixSnakeApp.app);
			imageView.setImageResource(R.drawable.userlevel_better);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			userLevelLayout.addView(imageView,params);
		}
		
		for (int i = 0; i < goodcount; i++) {
			ImageView imageView = new ImageView(SolraLixSnakeApp.app);
			imageView.setImageResource(R.drawable.userlevel_good);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			userLevelLayout.addView(imageView,params);
		}
		
	}
	
	/**
	 * Rebuilds the dots from scratch, with dot 0 white and the rest gray. A null group is ignored,
	 * and a count of 0 or less leaves the group empty.
	 */
	public static void setPointLayout(ViewGroup mPoint,int count){
		if(mPoint != null){
			mPoint.removeAllViews();
			for (int i = 0; i < count; i++) {
				ImageView view = new ImageView(SolraLixSnakeApp.app);
				if(i == 0){
					view.setImageResource(R.drawable.white_point);
				}else{
					view.setImageResource(R.drawable.gray_point);
				}
				mPoint.addView(view);
			}
		}
	}
	
	/**
	 * Paints the dot at position white and every other dot gray; a position outside the child
	 * range turns them all gray. Each child is cast to ImageView, so the group must hold only
	 * dots.
	 */
	public static void upDatePointLayout(ViewGroup mPoint,int position){
		if(mPoint != null){
			for (int i = 0; i <  mPoint.getChildCount(); i++) {
				View view = mPoint.getChildAt(i);
				if(position == i){
					((ImageView) view).setImageResource(R.drawable.white_point);
				}else{
					((ImageView) view).setImageResource(R.drawable.gray_point);
				}
			}
		}
	}
	
	/**
	 * Null, empty or whitespace-only content leaves the view's current text in place instead of
	 * clearing it.
	 */
	public static void setEmojiText(TextView textView, String content) {
		
		if(content != null && content.trim().length() != 0) {
			SpannableStringBuilder emojiContent = ParseMsgUtil.convetToHtml(content, SolraLixSnakeApp.app);
			textView.setText(emojiContent, BufferType.SPANNABLE);
		}
	}
	
	/**
	 * Fills one slot per comment, in list order; an empty list, or one with more than three
	 * entries, hides all three slots. Each nickname view gets the user's nick followed by " : ".
	 * Each slot must contain the TextViews with the matching first_, second_ or third_ ids.
	 */
	public static void setCommentLayout(View firstCommentLayout, View secondCommentLayout, View thirdCommentLayout, ArrayList<Comment> commentList) {
		switch (commentList.size()) {
		case 0:
			firstCommentLayout.setVisibility(View.GONE);
			secondCommentLayout.setVisibility(View.GONE);
			thirdCommentLayout.setVisibility(View.GONE);
			break;
		case 1:
			firstCommentLayout.setVisibility(View.VISIBLE);
			secondCommentLayout.setVisibility(View.GONE);
			thirdCommentLayout.setVisibility(View.GONE);
			
			TextView firstNickTv = (TextView)firstCommentLayout.findViewById(R.id.first_comment_nick);
			TextView firstContentTv = (TextView)firstCommentLayout.findViewById(R.id.first_comment_content);
			
			WidgetUtils.setEmojiText(firstNickTv, commentList.get(0).getUser().getNick() + " : ");
			setCommentText(firstContentTv, commentList.get(0));
			
			break;
		case 2:
			firstCommentLayout.setVisibility(View.VISIBLE);
			secondCommentLayout.setVisibility(View.VISIBLE);
			thirdCommentLayout.setVisibility(View.GONE);
			
			TextView firstNickView = (TextView)firstCommentLayout.findViewById(R.id.first_comment_nick);
			TextView firstContentView = (TextView)firstCommentLayout.findViewById(R.id.first_comment_content);
			
			WidgetUtils.setEmojiText(firstNickView, commentList.get(0).getUser().getNick() + " : ");
			setCommentText(firstContentView, commentList.get(0));
			
			TextView secondNickView = (TextView)secondCommentLayout.findViewById(R.id.second_comment_nick);
			TextView secondContentView = (TextView)secondCommentLayout.findViewById(R.id.second_comment_content);
			
			WidgetUtils.setEmojiText(secondNickView, commentList.get(1).getUser().getNick() + " : ");
			setCommentText(secondContentView, commentList.get(1));
			
			break;
		case 3:
			firstCommentLayout.setVisibility(View.VISIBLE);
			secondCommentLayout.setVisibility(View.VISIBLE);
			thirdCommentLayout.setVisibility(View.VISIBLE);
			
			TextView fNickView = (TextView)firstCommentLayout.findViewById(R.id.first_comment_nick);
			TextView fContentView = (TextView)firstCommentLayout.findViewById(R.id.first_comment_content);
			
			WidgetUtils.setEmojiText(fNickView, commentList.get(0).getUser().getNick() + " : ");
			setCommentText(fContentView, commentList.get(0));
			
			TextView sNickView = (TextView)secondCommentLayout.findViewById(R.id.second_comment_nick);
			TextView sContentView = (TextView)secondCommentLayout.findViewById(R.id.second_comment_content);
			
			WidgetUtils.setEmojiText(sNickView, commentList.get(1).getUser().getNick() + " : ");
			setCommentText(sContentView, commentList.get(1));
			
			TextView tNickView = (TextView)thirdCommentLayout.findViewById(R.id.third_comment_nick);
			TextView tContentView = (TextView)thirdCommentLayout.findViewById(R.id.third_comment_content);
			
			WidgetUtils.setEmojiText(tNickView, commentList.get(2).getUser().getNick() + " : ");
			setCommentText(tContentView, commentList.get(2));
			
			break;

		default:
			firstCommentLayout.setVisibility(View.GONE);
			secondCommentLayout.setVisibility(View.GONE);
			thirdCommentLayout.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Type 0 shows the comment body, and 11000 and 400 show fixed bracketed labels. Any other type
	 * yields an empty string, which setEmojiText ignores, so the view keeps its old text.
	 */
	private static void setCommentText(TextView commentText, Comment comment) {
		String content = "";
		switch (comment.getCtype()) {
		case 0:
			content = comment.getContent();
			break;
		case 11000:
			content = "[表情]";
			break;
		case 400:
			content = "[语音]";
			break;

		default:
			break;
		}
		
		setEmojiText(commentText, content);
	}
}
