/*
 * Feeds a grid with MotionItem stickers and caches each cell's image views in a Holder kept as the
 * view's tag. A gif badge is shown only when the picture's suffix is gif. Each cell gets a touch
 * listener that shows a pressed state and turns a short tap into performItemClick on the parent.
 * That way the grid's OnItemClickListener still fires even though the touch is consumed on
 * ACTION_DOWN.
 */
package com.solralix.snake.oldmessage.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solralix.snake.R;
import com.solralix.snake.oldmessage.oldentity.MotionItem;

import java.util.ArrayList;
import java.util.List;

public class MotionAdapter extends BaseAdapter {
	private Context context;
	private List<MotionItem> items = new ArrayList<MotionItem>();
	private PopupWindow popupWindow;
	
	public MotionAdapter(Context context, List<MotionItem> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		int all = items.size();
		return all;
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int pos) {
		// The id is the position, which is the value the touch listener passes to
		// performItemClick.
		return pos;
	}
	
	@Override
	public View getView(final int pos, View convertView, final ViewGroup viewGroup) {
		final View finalConvertView = convertView;
		Holder holder;
		if(convertView==null){
			convertView = ((LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.motion, null);
			holder = new Holder();
			holder.motionView = (ImageView)convertView.findViewById(R.id.img);
			holder.motionGif=(ImageView)convertView.findViewById(R.id.motion_gif);
			holder.motionDown=(ImageView)convertView.findViewById(R.id.img_down);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		
		final MotionItem item = items.get(pos);
		if(item.getPicture().getPicUrl("300-350")!=null){
			item.getPicture().getPicUrl("300-350");
		}
		
		if(item.getPicture().getSuffix().equalsIgnoreCase("gif")){
			holder.motionGif.setVisibility(View.VISIBLE);
		}else{
			holder.motionGif.setVisibility(View.GONE);
		}
		
		final Holder holder1=holder;
		// getView sets a new listener every time it runs, so a recycled cell's press timer always
		// belongs to its current position.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			private long time;

			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					time=System.currentTimeMillis();
					holder1.motionDown.setPressed(true);
	                // Returning true on ACTION_DOWN is what lets this view receive the matching UP
	                // or CANCEL event.
	                return true;
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					holder1.motionDown.setPressed(false);
		             // A press counts as a click only if it lasts more than 50 ms and at most 1000
		             // ms. A 30 ms or 1200 ms press does nothing, while a 500 ms press clicks. The
		             // cast requires the parent to be an AdapterView.
		             if(System.currentTimeMillis()-time<=1000 && (System.currentTimeMillis()-time>50)){
		            	 ((AdapterView) viewGroup).performItemClick(finalConvertView, pos, getItemId(pos));
		            	 return false;
		             }else{
		            	 return false;
		             }
				}else if(event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_OUTSIDE){
					holder1.motionDown.setPressed(false);
		            return false;
				}else{
					return false;
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Does nothing when no popup window is held.
	 */
	public void destory(){
		if(popupWindow!=null){
			popupWindow.dismiss();
		}
	}
	
	class Holder{
		ImageView motionView;
		ImageView motionGif;
		ImageView motionDown;
	}

}
