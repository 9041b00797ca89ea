/*
 * Shows RecommendSongModel entries in a three-column layout, with square Picasso images sized from
 * the screen width and margins chosen by column.
 */
package com.solralix.snake.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.RecommendSongModel;
import com.solralix.snake.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecommendListAdapter extends BaseAdapter {
	
	private ArrayList<RecommendSongModel> songs = new ArrayList<RecommendSongModel>();
	private int imageViewSize = 0 ; 
	
	public RecommendListAdapter (ArrayList<RecommendSongModel> songs) {
		super();
		this.songs = songs;
		// Computed once at construction; with screenwidth 1080 each image is 1080/3 - 16 = 344
		// pixels square.
		imageViewSize = SolraLixSnakeApp.screenwidth /3-16;
	}
	
	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder ;
		if(convertView == null){
			convertView = LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.recommend_list_item, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.recommend_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.recommend_item_name);
			holder.innerLayout = convertView.findViewById(R.id.inner_layout);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		holder.name.setText(songs.get(position).getName());
		Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(songs.get(position).getOmid(),200,200,2, 70, "jpg")).into(holder.imageView);
		
		holder.imageView.getLayoutParams().width = imageViewSize;
		holder.imageView.getLayoutParams().height = imageViewSize;
		
		// The cast requires the inner layout's parent to be a LinearLayout. Outer edges get 12 and
		// inner edges 6, so two neighbouring cells sit 12 apart, the same as the outer gutter.
		// Example: position 4 gives 4 % 3 = 1, a middle cell with 6 on both sides.
		LinearLayout.LayoutParams flp = (LinearLayout.LayoutParams) holder.innerLayout.getLayoutParams();
		
		switch (position%3) {
		case 0:		
			flp.leftMargin = 12;
			flp.rightMargin = 6;
			break;
		case 1:			
			flp.leftMargin = 6;
			flp.rightMargin = 6;
			break;
		case 2:
			flp.leftMargin = 6;
			flp.rightMargin = 12;
			break;
		}
		// Setting the params again makes the view lay out with the changed margins.
		holder.innerLayout.setLayoutParams(flp);
		
		return convertView;
	}
	class Holder{
		ImageView imageView;
		TextView name;
		View innerLayout;
	}
}
