/*
 * Lists recommended Song entries, each with its name, a Picasso image, and actions that depend on
 * whether the song's file already exists locally. QueueMusicDownload.isFileExist decides per row
 * between two states. In the first, the download button is hidden and the sing button shows a
 * confirmation toast. In the second, the download button is shown and starts a QueueMusicDownload
 * for that song. getItem and getItemId map straight to list positions.
 */
package com.solralix.snake.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.Song;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.QueueMusicDownload;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecommenDetaileAdapter extends BaseAdapter {

	private List<Song> mSongs;
	private LayoutInflater mInflater;
	private Context mContext;

	public RecommenDetaileAdapter(List<Song> mSongs, LayoutInflater mInflater,
			Context context) {
		super();
		this.mSongs = mSongs;
		this.mInflater = mInflater;
		mContext = context;
	}

	@Override
	public int getCount() {
		// Assumes mSongs is non-null; the caller's list is used as passed, so its changes show
		// after notifyDataSetChanged.
		return mSongs.size();
	}

	@Override
	public Object getItem(int position) {
		return mSongs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.recommend_detail_item,
					null);
			holder = new Holder();
			holder.innerLayout = (LinearLayout) convertView
					.findViewById(R.id.inner_layout);
			holder.image = (ImageView) convertView
					.findViewById(R.id.user_image);
			holder.songName = (TextView) convertView
					.findViewById(R.id.song_name);
			holder.sing = convertView.findViewById(R.id.goto_sing);
			holder.download = convertView.findViewById(R.id.download_accompany);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Song song = mSongs.get(position);
		holder.songName.setText(song.getSongName());
		Picasso.with(SolraLixSnakeApp.app)
				.load(Constants.getPictureUrl(song.getHmid(), 100, 200, 2, 70, "jpg"))
				.placeholder(R.drawable.loadingimage).into(holder.image);
		
		// Both branches set visibility explicitly because a recycled row may still hold the other
		// state's visibility.
		if(QueueMusicDownload.isFileExist(song)){
			
			holder.download.setVisibility(View.GONE);
			holder.sing.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Toast.makeText(SolraLixSnakeApp.app, "已加入我的到伴奏列表", Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			holder.download.setVisibility(View.VISIBLE);
			
			holder.download.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new downloader is made for each tap. Its finish callback is empty, and
					// progress goes to a ProgressBar created here that is never added to a layout,
					// so the toast is the only visible response.
					QueueMusicDownload mDownloader = new QueueMusicDownload();
					mDownloader.onGetSongInfo(song,
							new QueueMusicDownload.DownloadListener() {
								@Override
								public void onFinish(int state, Song playsong) {
								}
							},new ProgressBar(SolraLixSnakeApp.app));
					Toast.makeText(SolraLixSnakeApp.app, "已加入我的到伴奏列表", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		switch (position % 3) {
		case 0:
			convertView.setPadding(0, 0, 1, 1);
			break;
		case 1:
		case 2:
			convertView.setPadding(0, 0, 1, 1);
			break;
		}

		return convertView;
	}

	/**
	 * Cached child views of one row.
	 */
	static class Holder {
		ImageView image;
		TextView songName;
		View sing;
		View download;
		LinearLayout innerLayout;
	}
}
