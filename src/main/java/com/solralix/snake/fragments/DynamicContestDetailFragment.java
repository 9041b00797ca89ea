/*
 * Lists locally stored contest messages, read once from MessageData.getAllContestMsg() when the
 * view is created. An inline BaseAdapter shows each contest's name and content and an image loaded
 * by Picasso. Pull-to-refresh and load-more are off, so the list stays fixed for the life of the
 * view. Holder caches each row's child views between recycles.
 */
package com.solralix.snake.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.data.MessageData;
import com.solralix.snake.entity.db.LocalContest;
import com.solralix.snake.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.maxwin.view.XListView;

public class DynamicContestDetailFragment extends Fragment{
	
	XListView mListView;
	
	List<LocalContest> contestModels;

	public DynamicContestDetailFragment(){
		
	}

	public DynamicContestDetailFragment(Bundle bundle){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dynamic_message_detail_fragment, null);
		((TextView)v.findViewById(R.id.title)).setText("比赛");
		mListView = (XListView) v.findViewById(R.id.dynamic_message_detail_list);
		mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        contestModels = MessageData.getAllContestMsg();
        mListView.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				// A new row is inflated and its children looked up only when no recycled view is
				// offered; a recycled row brings its Holder in its tag.
				if(convertView==null){
					holder = new Holder();
					convertView = LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.dynamic_contest_list_item, null);
					holder.gameContent = (TextView) convertView.findViewById(R.id.msg_content);
					holder.gameName = (TextView) convertView.findViewById(R.id.game_name);
					holder.gameImage = (ImageView) convertView.findViewById(R.id.headface);
					convertView.setTag(holder);
				}else{
					holder = (Holder) convertView.getTag();
				}
				
				LocalContest contest = contestModels.get(position);
				holder.gameContent.setText(contest.getContent());
				holder.gameName.setText(contest.getCotestName());
				// The image URL comes from Constants.getPictureUrl with the contest's hmid, and
				// the loading drawable shows until Picasso finishes or the row is reused.
				Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(contest.getHmid(), 150, 150, 2, 80, "jpg")).placeholder(R.drawable.loadingimage).into(holder.gameImage);
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				// The position doubles as the id, so ids stay stable only while contestModels is
				// unchanged.
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return contestModels.get(position);
			}
			
			@Override
			public int getCount() {
				return contestModels.size();
			}
		});
		return v;
	}
	
	
	/**
	 * Per-row cache of child views, stored in the row's tag so lookups happen once per inflated
	 * row.
	 */
	class Holder{
		TextView gameName;
		TextView gameContent;
		ImageView gameImage;
	}
	
}
