/*
 * Feeds a grid with emoji codes, inflating the emoji layout only when no recycled cell is given
 * and showing a drawable found by the code's name. The list handed in is kept as the same
 * reference, not copied, so the caller and this adapter share it.
 */
package com.solralix.snake.oldmessage.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solralix.snake.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends BaseAdapter {
	private Context context;
	private List<String> allemos = new ArrayList<String>();
	
	EmojiAdapter(Context context,List<String> emos) {
		this.context = context;
		this.allemos = emos;
	}
	
	@Override
	public int getCount() {
		int all = allemos.size();
		return all;
	}

	@Override
	public Object getItem(int i) {
		return allemos.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0; EmojiPageFragment reads the tapped code through
		// getItemAtPosition instead.
		return 0;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {
		if(convertView==null){
			convertView = ((LayoutInflater)context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.emoji, null);
		}
		ImageView view = (ImageView)convertView.findViewById(R.id.img);
		String code = allemos.get(pos);
		// The drawable is looked up by name, so code X needs a drawable named emoji_X in package
		// com.solralix.snake; if it is missing, getIdentifier returns 0.
		int id = context.getResources().getIdentifier("emoji_"+code, "drawable", "com.solralix.snake");
		view.setImageResource(id);
		return convertView;
	}

}
