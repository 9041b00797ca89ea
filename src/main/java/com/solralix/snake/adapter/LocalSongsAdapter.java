/*
 * Binds local accompaniment songs to rows showing the song name, the singer and the duration.
 * While a song is downloading, the row shows its progress percentage instead of the sing button.
 * Clicking a row opens SingActivity with the song when its duration is at least one second. A long
 * press swaps the sing and delete buttons, and delete removes the entry and both of its files
 * before refreshing the list.
 */
package com.solralix.snake.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.SingActivity;
import com.solralix.snake.entity.Song;
import com.solralix.snake.utils.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalSongsAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this list with the caller's list, which the adapter then shares and
	 * modifies on delete.
	 */
	List<Song> songs = new ArrayList<Song>();
	private Context context;

	public LocalSongsAdapter(Context context, List<Song> song) {
		this.songs = song;
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Song song = songs.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.my_accompany_listitem, null);
			holder = new Holder();
			holder.songName = (TextView) convertView.findViewById(R.id.song_name);
			holder.singerName = (TextView) convertView.findViewById(R.id.singer_name);
			holder.sing = (TextView) convertView.findViewById(R.id.sing_button);
			holder.downloadPregress = (TextView) convertView.findViewById(R.id.download_progress);
			holder.del = (TextView) convertView.findViewById(R.id.del);
			holder.duringView = (TextView) convertView.findViewById(R.id.song_time);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 歌曲名字
		holder.songName.setText(song.getSongName());
		// 歌手名字
		holder.singerName.setText(song.getSingerName());
		// A new listener is set on each bind so that it captures this position's song rather than
		// the recycled row's previous one.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Duration is in milliseconds, so integer division by 1000 gives 0 for anything
				// under one second. Such songs show a message instead of opening.
				if (song.getDuration() / 1000 == 0) {
					Toast.makeText(SolraLixSnakeApp.app,
							SolraLixSnakeApp.app.getResources().getString(R.string.cannot_palay), Toast.LENGTH_SHORT).show();
				} else if (song.getDuration() / 1000 > 0) {
					// 本地演唱
					Intent intent = new Intent(context, SingActivity.class);
					intent.putExtra("song", song);
					context.startActivity(intent);

				}
			}
		});
		// Both branches set visibility, so a recycled row cannot keep another song's download
		// state.
		if (song.isDownloading()) {
			holder.downloadPregress.setVisibility(View.VISIBLE);
			holder.sing.setVisibility(View.GONE);
			holder.downloadPregress.setText("正在下载" + String.valueOf(song.getProgress()) + "%");
		} else {
			holder.downloadPregress.setVisibility(View.GONE);
			holder.sing.setVisibility(View.VISIBLE);
		}
		/**
		 * 抽取歌曲时间
		 */
		if (song.getType() == 0) {
			// Type 0 shows whole seconds on a highlighted background; for example, 15400 ms gives
			// 15.
			long during = song.getDuration() / 1000;
			holder.duringView.setText(during + "秒短歌");
			holder.duringView.setBackgroundResource(R.drawable.snap_sing_image);
			holder.duringView.setTextColor(Color.WHITE);
			holder.duringView.setPadding(8, 3, 8, 3);
		} else {
			long during = song.getDuration() / 1000;
			// Example: 125000 ms gives 125 s, so min is 2 and second is 5, shown as 02:05. Minutes
			// of 10 or more print without padding.
			long min = during / 60;
			long second = during % 60;
			// Clears the padding, background and colour that the type 0 branch may have left on a
			// recycled row.
			holder.duringView.setPadding(0, 0, 0, 0);
			holder.duringView.setBackgroundColor(0);
			holder.duringView.setTextColor(0xFF999999);
			String duringStr = "";
			if (min < 10) {
				duringStr += "0";
				duringStr += min;
			} else {
				duringStr += min;
			}
			duringStr += ":";
			if (second < 10) {
				duringStr += "0";
				duringStr += second;
			} else {
				duringStr += second;
			}
			holder.duringView.setText(duringStr);
		}

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// Finds the buttons inside the pressed row, so the toggle affects only that row.
				View del = v.findViewById(R.id.del);
				View sing = v.findViewById(R.id.sing_button);
				if (del.getVisibility() == View.VISIBLE) {
					del.setVisibility(View.GONE);
					sing.setVisibility(View.VISIBLE);
				} else {
					del.setVisibility(View.VISIBLE);
					sing.setVisibility(View.GONE);
				}
				// Returning true consumes the long press, so the row's click listener does not
				// run on release.
				return true;
			}
		});
		holder.del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delete does nothing while the song is still downloading.
				if (!song.isDownloading()) {
					deleteLocalAccompany(song, position);
					v.setVisibility(View.GONE);
				}

			}
		});
		return convertView;
	}

	/**
	 * 删除本地的音频mp3 文件和原文件
	 */
	private void deleteLocalAccompany(Song song, int position) {
		// The entry is removed before the files are deleted, and the refresh at the end rebinds
		// rows so that later entries move up one position.
		songs.remove(position);
		// PathUtil derives both the accompaniment path and the original-file path from the song.
		// Each file is deleted only if it exists as a regular file.
		String musicFile = PathUtil.getAccompanyPath(song);
		String origFile = PathUtil.getOrigPath(song);
		File mf = new File(musicFile);
		File of = new File(origFile);

		if (mf.exists() && mf.isFile()) {
			mf.delete();
		}
		if (of.exists() && of.isFile()) {
			of.delete();
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views so that lookups run once per inflated row.
	 */
	class Holder {

		TextView songName;
		TextView singerName;
		TextView sing;
		TextView downloadPregress;
		TextView duringView;
		TextView del;

	}

}
