/*
 * Feeds a list of SingModel entries to a list view, one row per song with the singer's head-face
 * image and a numbered song name. Rows are recycled through a Holder kept in the view tag, and
 * Picasso shows a placeholder while the image loads and if it fails.
 */
package com.solralix.snake.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SongsRankAdapter  extends BaseAdapter{

	private ArrayList<SingModel> mSongsRankList = new ArrayList<SingModel>();
	
	
	public SongsRankAdapter(ArrayList<SingModel> songRankList){
		this.mSongsRankList = songRankList;
	}
	
	@Override
	public int getCount() {
		return mSongsRankList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSongsRankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.songs_rank_item, null);
			holder = new Holder();
			holder.songNameView = (TextView) convertView.findViewById(R.id.songs_name);
			holder.headfaceView = (ImageView) convertView.findViewById(R.id.songs_headface);
			// Makes the image a square one third of the screen wide minus 2 pixels, e.g. a width
			// of 720 gives 238.
			holder.headfaceView.getLayoutParams().width = SolraLixSnakeApp.screenwidth / 3 - 2;
			holder.headfaceView.getLayoutParams().height = SolraLixSnakeApp.screenwidth / 3 - 2;
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// Adding 4 before the "." is joined means position 0 reads "4.name", so numbering begins
		// at 4.
		holder.songNameView.setText(position + 4+"." + mSongsRankList.get(position).getName());
		// The image comes from the song's singer rather than the song, so each SingModel needs a
		// non-null singer here.
		Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(mSongsRankList.get(position).getSinger().getHeadface(), 300, 300, 2, 80, "jpg")).placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(holder.headfaceView);
		
		return convertView;
	}
	
	class Holder{
		TextView songNameView;
		ImageView headfaceView;
	}
}
