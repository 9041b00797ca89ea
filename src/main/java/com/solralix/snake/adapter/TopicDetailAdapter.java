/*
 * Backs an expandable list in which each SingSection is a group headed by its title and each of
 * its SingQuestion entries is a child row. Child rows show the question text, view and up counts,
 * answer length and a thumbnail, and open LearnDetailActivity on tap. The tap sends the question
 * together with the thumbnail as currently drawn, turned into a byte array.
 */
package com.solralix.snake.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.LearnDetailActivity;
import com.solralix.snake.R;
import com.solralix.snake.entity.SingAnswer;
import com.solralix.snake.entity.SingQuestion;
import com.solralix.snake.entity.SingSection;
import com.solralix.snake.utils.TimeUtil;
import com.solralix.snake.utils.WidgetUtils;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.platformtools.Util;

import java.util.ArrayList;

public class TopicDetailAdapter extends BaseExpandableListAdapter{

	private ArrayList<SingSection> sections = new ArrayList<SingSection>();
	private  Context mContext;

	public TopicDetailAdapter(ArrayList<SingSection> sections,Context context) {
		this.sections = sections;
		this.mContext = context;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public int getGroupCount() {
		return sections.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A section whose question list is null counts as having no children rather than failing.
		return sections.get(groupPosition).getQuestions() == null ? 0 : sections.get(groupPosition).getQuestions().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return sections.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return sections.get(groupPosition).getQuestions().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group rows keep no holder, so the title view is looked up on each bind.
		if(convertView == null){
			convertView = LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.topic_group_item, null);
		}
		
		TextView titleView = (TextView) convertView.findViewById(R.id.group_view_title);
		
		// Title text goes through WidgetUtils.setEmojiText instead of plain setText.
		WidgetUtils.setEmojiText(titleView, sections.get(groupPosition).getTitle());
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		Holder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.learnsing_listitem, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.question_title);
			holder.flowerCount = (TextView) convertView.findViewById(R.id.flower_count);
			holder.playCount = (TextView) convertView.findViewById(R.id.play_count);
			holder.playTimes = (TextView) convertView.findViewById(R.id.video_times);
			holder.videoThumbs = (ImageView) convertView.findViewById(R.id.video_thumbs);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		final SingQuestion question = sections.get(groupPosition).getQuestions().get(childPosition);
		
		holder.title.setText(question.getContent());
		holder.playCount.setText(String.valueOf(question.getViewCount()));
		holder.flowerCount.setText(String.valueOf(question.getUpCount()));
		// Without an answer, the length shows "00:00" and the thumbnail shows the placeholder.
		if(question.getAnswer() != null){
			holder.playTimes.setText(TimeUtil.getFormatTimes(question.getAnswer().getTimes()));
			SingAnswer answer = question.getAnswer();
			// Each link is checked for null before the "300-200" entry is read; any gap sets the
			// placeholder directly, so a recycled row does not keep another question's image.
			if(answer != null && answer.getMediaDetail() != null && answer.getMediaDetail().getMediaInfoHashMap() != null && answer.getMediaDetail().getMediaInfoHashMap().get("300-200") != null){
				Picasso.with(SolraLixSnakeApp.app).load(question.getAnswer().getMediaDetail().getMediaInfoHashMap().get("300-200").getUrl()).placeholder(R.drawable.loadingimage).into(holder.videoThumbs);
			}else{
				holder.videoThumbs.setImageResource(R.drawable.loadingimage);
			}
			
		}else{
			holder.playTimes.setText("00:00");
			holder.videoThumbs.setImageResource(R.drawable.loadingimage);
		}
		
		
		// Set on every bind so a recycled row opens its current question, captured through the
		// final local.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LearnDetailActivity.class);
				intent.putExtra("question", question);
				ImageView im = (ImageView) v.findViewById(R.id.video_thumbs);
				// The drawing cache is on only while the thumbnail's bitmap is read and turned
				// into bytes, and is switched off again before the activity starts.
				im.setDrawingCacheEnabled(true);
				byte[] b4s = Util.bmpToByteArray(im.getDrawingCache(), true);
				// The bytes travel as the "bitmap" extra alongside the "question" extra.
				intent.putExtra("bitmap", b4s);
				im.setDrawingCacheEnabled(false);
				mContext.startActivity(intent);
				
			}
		});
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	class Holder{
		TextView title;
		TextView flowerCount;
		TextView playCount;
		TextView playTimes;
		ImageView videoThumbs;
	}

}
