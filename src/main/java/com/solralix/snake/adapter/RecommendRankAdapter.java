/*
 * Shows volumes (DulcetSingModel) as expandable groups whose children are rows of up to maxcol
 * songs. Each group header shows the volume number, title and intro, with one of four colours
 * chosen by group index. getChildrenCount rounds the song count up to whole rows. getChildView
 * hands off to getView, which builds a row container once with maxcol small cells. On every bind
 * it hides all cells, then shows only those that have a song in this row.
 */
package com.solralix.snake.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.DulcetSingModel;
import com.solralix.snake.entity.SingModel;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.dLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RecommendRankAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Header background colours, picked by groupPosition % 4.
	 */
	public static final int COLOR1 = 0xFF62C49E;
	public static final int COLOR2 = 0xFFF0605F;
	public static final int COLOR3 = 0xFFF9C436 ;
	public static final int COLOR4 = 0xFFC98EAE;
	
	private List<DulcetSingModel> volumes;
	private Activity mContext;
	/**
	 * Songs per child row; it drives the row count, the cell width and the slice of songs bound to
	 * each row.
	 */
	private int maxcol = 3;

	public RecommendRankAdapter(List<DulcetSingModel> volumes ,Activity context) {
		this.volumes = volumes;
		this.mContext = context;
	}

	/**
	 * Ceiling division of the volume list by maxcol: 7 volumes give (7 + 2) / 3 = 3. A null or
	 * empty list returns 3.
	 */
	public int getCount() {		
		//适配Listview 的ListAdapter
		if(volumes!=null&&volumes.size()>0)
		return (volumes.size() + maxcol -1 )/maxcol;
		else 
			return 3;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds songs start to end-1 of the group into the row's cells. Example: with 8 songs, row 2
	 * gives start 6 and end 9, clamped to 8, so two cells are filled and the third stays
	 * invisible.
	 */
	public View getView(int group, int position, boolean isLastChild, View convertView, ViewGroup parent) {
		    long startTime = System.nanoTime();
		
			ChildListHolder holder;
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.music_wall_list_item, null);
				holder = new ChildListHolder();
				holder.viewGroup =(ViewGroup) convertView;
				//辣么创建一个子Item
				for(int j = 0;j < maxcol;j++){
					View v = inflater.inflate(R.layout.music_wall_small_item, null);
					holder.viewGroup.addView(v);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
					// Example with screenwidth 1080: width 1080/3 - 2 = 358, height 358 * 230 /
					// 208 = 395. Only cells that are neither first nor last get 1 px side margins.
					params.width = (SolraLixSnakeApp.screenwidth/maxcol)-2;
					params.height = params.width * 230/208;
					
					if(j!=0&&j!=maxcol-1){
						params.leftMargin = 1;
						params.rightMargin = 1;
					}
					v.setLayoutParams(params);
				}
				//设置标志
				convertView.setTag(holder);
			}else{
				holder = (ChildListHolder) convertView.getTag();
			}

			
			//这里获取到此Group的数据
			ArrayList<SingModel> sings = volumes.get(group).getSings();
			
			//然后辣么找到这个子Item的数据
			ArrayList<SingModel> row = new ArrayList<SingModel>();
			int start = position*maxcol;
			int end = start + maxcol;
			if(end>sings.size()){
				end = sings.size();
			}
			row.clear();
			for(int i =start;i<end;i++){
				row.add(sings.get(i));
			}
			
			// Every cell is reset first because a recycled row may have held more songs. Only the
			// first row gets a 1 px top margin.
			int childCount = holder.viewGroup.getChildCount();
			for(int j = 0 ;j <childCount&&j<maxcol;j++){
				//首先把所有没东西的地方都隐藏起来
				View v = holder.viewGroup.getChildAt(j);
				if(position!=0){
					((LinearLayout.LayoutParams)v.getLayoutParams()).topMargin = 0 ;
				}else{
					((LinearLayout.LayoutParams)v.getLayoutParams()).topMargin = 1 ;
				}
				((LinearLayout.LayoutParams)v.getLayoutParams()).bottomMargin = 1 ;
				
				
				v.findViewById(R.id.image_layout).setVisibility(View.INVISIBLE);
				v.findViewById(R.id.text_layout).setVisibility(View.INVISIBLE);
				
				// Clears any listener left from an earlier bind, so hidden cells do not react to
				// clicks.
				v.setOnClickListener(null);
			}
			
			// Fills only as many cells as this row has songs; i1 is the song's index within the
			// whole group.
			for(int i = 0 ; i < childCount && i < maxcol && i < row.size();i++){
				final SingModel value = row.get(i);
				final int i1 = start+i;
				View v = holder.viewGroup.getChildAt(i);
				// Resizes the image and frame on every bind, using the cell size fixed when the
				// row was built.
				setItemLayout(v,v.getLayoutParams().width,v.getLayoutParams().height);
				v.findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
				v.findViewById(R.id.text_layout).setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) v.findViewById(R.id.user_image);
				Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(value.getSinger().getHeadface(),300,300, 2, 70, "jpg")).placeholder(R.drawable.loadingimage).error(R.drawable.loadingimage).into(imageView);
				TextView textView = (TextView) v.findViewById(R.id.song_name);
				textView.setText(value.getName());
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			}
			
			// Bind time is logged in microseconds (nanoseconds / 1000).
			long consumingTime = System.nanoTime() - startTime;
			dLog.d("MusicWall","构建Wall Cell="+consumingTime/1000+"微秒");
			return convertView;
	}
	
	class ChildListHolder {
		ViewGroup viewGroup;
	}

	
	//设置Item给定大小
	private void setItemLayout(View view,int width,int height){
		// Makes the image and its frame square at three quarters of the given width; the height
		// argument is not used. Example: a width of 358 gives 268.
		View userImage = view.findViewById(R.id.user_image);
		ViewGroup.LayoutParams vlp = userImage.getLayoutParams();
		vlp.width = (width*3)/4;
		vlp.height = vlp.width;
		userImage.setLayoutParams(vlp);
		
		View userImageFrame = view.findViewById(R.id.user_image_frame);
		ViewGroup.LayoutParams vlp1 = userImageFrame.getLayoutParams();
		vlp1.width = (width*3)/4;
		vlp1.height = vlp1.width;
		userImageFrame.setLayoutParams(vlp1);
	}

	@Override
	public int getGroupCount() {
		return volumes != null ? volumes.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		DulcetSingModel volume = volumes.get(groupPosition);
		// A null volume gives 0 rows; otherwise the song count is rounded up to whole rows, so 4
		// songs give (4 + 2) / 3 = 2.
		return volume != null && volume.getSings().size() > 0 ? (volume.getSings().size() + maxcol -1 )/maxcol : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return volumes.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return volumes.get(groupPosition).getSings().get(childPosition);
	}


	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs the group index into the upper 32 bits and the child index into the lower 32.
		return ((long) groupPosition << 32) | childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder ;
		if(convertView == null){
			convertView = LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.recommend_group_item, null);
			holder = new GroupHolder();
			holder.volname = (TextView) convertView.findViewById(R.id.vol_name);
			holder.voltitle = (TextView) convertView.findViewById(R.id.vol_title);
			holder.volintro = (TextView) convertView.findViewById(R.id.vol_intro);
			convertView.setTag(holder);
		}else{
			holder = (GroupHolder) convertView.getTag();
		}
		DulcetSingModel one = volumes.get(groupPosition);
		// Label built from the volume number.
		holder.volname.setText("第"+one.getNum()+"期");
		
		switch (groupPosition%4) {
		case 0:
			holder.volname.setBackgroundColor(COLOR1);
			break;
		case 1:
			holder.volname.setBackgroundColor(COLOR2);
			break;
		case 2:
			holder.volname.setBackgroundColor(COLOR3);
			break;
		case 3:
			holder.volname.setBackgroundColor(COLOR4);
			break;
		}
		
		holder.voltitle.setText(one.getName());
		holder.volintro.setText(one.getIntro());

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Child rows share the row binding in getView, with childPosition used as the row index.
		return getView(groupPosition, childPosition, isLastChild, convertView, parent );
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	class GroupHolder{	
		TextView volname;
		TextView voltitle;
		TextView volintro;
	}

	
	public void destroyAdapter(){
	}

}
