/*
 * Binds a list of SingQuestion objects to rows that show each question's text, view count, up
 * count, answer duration and a thumbnail. getView reuses rows through a Holder kept in the row's
 * tag. Clicking a row starts LearnDetailActivity with the question and a byte array of the
 * thumbnail currently drawn in that row.
 */
package com.solralix.snake.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.LearnDetailActivity;
import com.solralix.snake.R;
import com.solralix.snake.entity.SingAnswer;
import com.solralix.snake.entity.SingQuestion;
import com.solralix.snake.utils.TimeUtil;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.platformtools.Util;

import java.util.ArrayList;

public class LearnSingAdapter extends BaseAdapter{
	
	/**
	 * The constructor replaces this list with the caller's list, so the adapter reads the caller's
	 * data directly.
	 */
	private ArrayList<SingQuestion> questions = new ArrayList<>();
	private Context mContext ;
    public LearnSingAdapter(ArrayList<SingQuestion> questions,Context context) {
    	this.questions = questions;
        mContext = context;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the SingQuestion at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	Holder holder ;
        // Views are inflated and looked up only when no recycled row is given. A recycled row
        // brings its Holder in the tag, so every field below must be set again for the new
        // position.
        if (convertView == null) {
        	convertView = LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.learnsing_listitem, null);
        	holder = new Holder();
        	holder.title = (TextView)convertView.findViewById(R.id.question_title);
        	holder.flowerCount = (TextView)convertView.findViewById(R.id.flower_count);
        	holder.playCount = (TextView)convertView.findViewById(R.id.play_count);
        	holder.playTimes = (TextView)convertView.findViewById(R.id.video_times);
        	holder.videoThumbs = (ImageView)convertView.findViewById(R.id.video_thumbs);
        	convertView.setTag(holder);
        } else {
     	   holder = (Holder)convertView.getTag();
        }

        final SingQuestion question = questions.get(position);
        
        holder.title.setText(question.getContent());
        holder.playCount.setText(String.valueOf(question.getViewCount()));
        holder.flowerCount.setText(String.valueOf(question.getUpCount()));
        // Without an answer the row shows 00:00 and the placeholder. With an answer, the thumbnail
        // loads only when the "300-200" media entry exists; otherwise the placeholder is set
        // explicitly so a recycled row does not keep another question's image.
        if (question.getAnswer() != null) {
        	holder.playTimes.setText(TimeUtil.getFormatTimes(question.getAnswer().getTimes()));
            SingAnswer answer = question.getAnswer();
            if (answer != null && answer.getMediaDetail() != null && answer.getMediaDetail().getMediaInfoHashMap() != null && answer.getMediaDetail().getMediaInfoHashMap().get("300-200") != null){
                   
            	// Picasso shows the placeholder until the URL has loaded, then draws into the
            	// row's ImageView.
            	Picasso.with(SolraLixSnakeApp.app).load(question.getAnswer().getMediaDetail().getMediaInfoHashMap().get("300-200").getUrl()).
                placeholder(R.drawable.loadingimage).into(holder.videoThumbs);
       		}else {
				holder.videoThumbs.setImageResource(R.drawable.loadingimage);
			}
       }else {
    	    holder.playTimes.setText("00:00");
			holder.videoThumbs.setImageResource(R.drawable.loadingimage);
		}
        // A new listener is set on each bind so that it captures this position's question, not the
        // one the recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mContext, LearnDetailActivity.class);
				intent.putExtra("question", question);
				
				
				// Reads the image from the clicked row itself, so the detail screen gets whatever
				// is drawn now, which is the placeholder if loading has not finished.
				ImageView im = (ImageView)v.findViewById(R.id.video_thumbs);
				
				// getDrawingCache returns a bitmap only while the drawing cache is enabled; it is
				// disabled again right after the bitmap has been converted to bytes.
				im.setDrawingCacheEnabled(true);
				
				
				byte[] thumbs = Util.bmpToByteArray(im.getDrawingCache(), true);
				
				intent.putExtra("bitmap", thumbs);
				
				im.setDrawingCacheEnabled(false);
				mContext.startActivity(intent);
			}
		});
        return convertView;
    }
    
    
    /**
     * Holds the row's child views so that findViewById runs once per inflated row.
     */
    class Holder{
    	
    	TextView title;
    	TextView playCount;
    	TextView flowerCount;
    	ImageView videoThumbs;
    	TextView playTimes;
    	
    }
}
