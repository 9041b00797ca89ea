/*
 * Renders a user's favourite songs as rows showing a cover, the name, the feeling text, view,
 * comment and share counts, and up to three comment previews from each FavData. Tapping a row
 * rebuilds the static PlayActivity.sings list from every item in adapter order, then starts
 * PlayActivity with the tapped song. The player therefore gets the whole list through that shared
 * static field rather than through the intent.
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
import com.solralix.snake.PlayActivity;
import com.solralix.snake.R;
import com.solralix.snake.data.FavData;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FavlistAdapter extends BaseAdapter{
	
	private List<FavData> items;
	private Context mContext;
	
	

	public FavlistAdapter(List<FavData> items, Context mContext) {
		super();
		this.items = items;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		Holder holder;
		if (convertView == null) {
			// The inflater comes from the application object rather than mContext; the row reuses
			// the fans-detail item layout, so the views it does not need (game name and the
			// forward block) are hidden on every bind.
			convertView = ((LayoutInflater) SolraLixSnakeApp.app.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dynamic_fansdetail_listitem, null);
			holder = new Holder();
			holder.headface = (ImageView) convertView.findViewById(R.id.user_image);
			holder.songName = (TextView) convertView.findViewById(R.id.song_name);
			holder.songIntro = (TextView) convertView.findViewById(R.id.intro);
			holder.listenCount = (TextView) convertView.findViewById(R.id.listen_times);
			holder.commentCount = (TextView) convertView.findViewById(R.id.comment_times);
			holder.forwardCount = (TextView) convertView.findViewById(R.id.forward_times);
			holder.gameName = (TextView) convertView.findViewById(R.id.game_name);
			//all the comment layout
			holder.line = convertView.findViewById(R.id.line);
			holder.firstCommentLayout = convertView.findViewById(R.id.first_comment_layout);
			holder.secondCommentLayout = convertView.findViewById(R.id.second_comment_layout);
			holder.thirdCommentLayout = convertView.findViewById(R.id.third_comment_layout);
			//the forwarded user info
			holder.forwordContent = (TextView) convertView.findViewById(R.id.forward_content);
			holder.forwardLayout = convertView.findViewById(R.id.forward_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		final FavData sm = items.get(position);
		
		// The cover is a 150x150 image keyed by the song's hmid, with a loading placeholder shown
		// until it arrives.
		Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(sm.getSing().getHmid(), 150, 150, 2, 80, "jpg")).placeholder(R.drawable.loadingimage).into(holder.headface);
		holder.songName.setText(sm.getSing().getName());
		holder.songIntro.setText(sm.getSing().getFeeling());
		holder.listenCount.setText(String.valueOf(sm.getSing().getViewCount()) + "次");
		holder.commentCount.setText(String.valueOf(sm.getSing().getCommentCount()) + "次");
		holder.forwardCount.setText(String.valueOf(sm.getSing().getShareCount()) + "次");
		holder.gameName.setVisibility(View.GONE);

		// getComments must not be null. With at least one comment, WidgetUtils.setCommentLayout
		// fills the three comment slots; otherwise all three slots and the divider line are
		// hidden, so a recycled row never keeps another song's comments.
		if (sm.getComments().size() > 0) {
			holder.line.setVisibility(View.VISIBLE);
			WidgetUtils.setCommentLayout(holder.firstCommentLayout, holder.secondCommentLayout, holder.thirdCommentLayout, sm.getComments());
		} else {
			holder.firstCommentLayout.setVisibility(View.GONE);
			holder.secondCommentLayout.setVisibility(View.GONE);
			holder.thirdCommentLayout.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}
		
		holder.forwardLayout.setVisibility(View.GONE);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The previously shared list is emptied before the static reference is replaced
				// with a fresh list built from all items.
				if(PlayActivity.sings!=null){
					PlayActivity.sings.clear();;
				}
				PlayActivity.sings = getSings();
				Intent intent = new Intent(mContext, PlayActivity.class);
				// The tapped song travels as an extra, so SingModel must be Serializable or
				// Parcelable for one of the putExtra overloads to accept it.
				intent.putExtra("sing", sm.getSing());
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Builds a new list holding the SingModel of each FavData in row order; for example, three
	 * favourites give a three-element list with the tapped song at the same index as its row.
	 */
	private ArrayList<SingModel> getSings(){
		ArrayList<SingModel> sings = new ArrayList<SingModel>();
		for (int i = 0; i < items.size(); i++) {
			sings.add(items.get(i).getSing());
		}
		return sings;
	}
	
	/**
	 * A non-static inner class, so each Holder keeps a reference to its adapter.
	 */
	class Holder{
		ImageView headface;
		TextView songName;
		TextView songIntro;
		
		TextView gameName;
		TextView listenCount;
		TextView commentCount;
		TextView forwardCount;
		
		View line;
		View firstCommentLayout;
		View secondCommentLayout;
		View thirdCommentLayout;
		TextView forwordContent;
		View forwardLayout;
	}

}
