/*
 * Lists LiteArtist entries by name and shows a letter header above the first artist of each
 * initial taken from the pinyin. Whether a header shows is decided by comparing each item's first
 * pinyin character with the previous item's, so each letter appears once only if the list is
 * already sorted by pinyin. getPositionForSection maps a letter code to the first artist under
 * that letter.
 */
package com.solralix.snake.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.LiteArtist;

import java.util.ArrayList;
import java.util.List;

/**
 * 明星列表的适配器
 */
public class StarListAdapter extends BaseAdapter implements SectionIndexer {

	List<LiteArtist> stars = new ArrayList<LiteArtist>();
	public StarListAdapter(List<LiteArtist> stars) {
		this.stars = stars;
	}
	@Override
	public int getCount() {
		return stars.size();
	}

	@Override
	public Object getItem(int position) {
		return stars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LiteArtist star = stars.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(SolraLixSnakeApp.app).inflate(
					R.layout.starlist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvCatalog = (TextView) convertView
					.findViewById(R.id.staritem_catalog);
			viewHolder.tvNick = (TextView) convertView
					.findViewById(R.id.staritem_nick);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 根据自然排序获取排序的首字母
		String catalog = star.getPinyin().substring(0, 1);
		if (catalog == null) {
			catalog = "";
		}

		// 如果当前是第一个数据，则直接显示
		if (position == 0) {
			// The first row always gets a header, since there is no previous item to compare with.
			viewHolder.tvCatalog.setVisibility(View.VISIBLE);
			viewHolder.tvCatalog.setText(catalog);
		} else {

			// 获取上一个首字母
			String lastCatalog = stars.get(position - 1).getPinyin()
					.substring(0, 1);
			if (lastCatalog == null) {
				lastCatalog = "";
			}
			// 判断是否和上一个首字母相同
			if (catalog.equals(lastCatalog)) {
				// Same initial as the row above, so the header is hidden; this comparison is
				// case-sensitive.
				viewHolder.tvCatalog.setVisibility(View.GONE);
			} else {
				viewHolder.tvCatalog.setVisibility(View.VISIBLE);
				viewHolder.tvCatalog.setText(catalog);
			}
		}

		viewHolder.tvNick.setText(star.getArtistName());

		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {

		// Scans from the top and returns the first index whose uppercased pinyin initial equals
		// section read as a char code, e.g. section 66 ('B') matches a pinyin starting with "b";
		// returns -1 when none matches.
		for (int i = 0; i < stars.size(); i++) {
			String sortStr = stars.get(i).getPinyin().substring(0, 1);	
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	static class ViewHolder {
		TextView tvCatalog;// 目录
		TextView tvNick;
	}

}
