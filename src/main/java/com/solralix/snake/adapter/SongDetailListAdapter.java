/*
 * Binds Song entries to rows showing name, singer, a length label and, optionally, an avatar, and
 * sets two click paths per row. Tapping the download label checks the local ActiveAndroid Song
 * table and the file through QueueMusicDownload, and hands the song to the shared downloader if
 * either check fails. Tapping the row opens SingActivity with the song unless its duration is
 * under one second. Rows are recycled through a Holder kept in the view tag, so labels, styling
 * and listeners are set again on every bind.
 */
package com.solralix.snake.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.SingActivity;
import com.solralix.snake.entity.Song;
import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.QueueMusicDownload;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲及伴奏的选择列表
 */
public class SongDetailListAdapter extends BaseAdapter {
	private List<Song> songs = new ArrayList<Song>();
	private Context mContext;
	/**
	 * Read when a row is first built, to make the avatar visible, and on every bind, to load it.
	 */
	private boolean showHeadImage;//是否显示头像
	public SongDetailListAdapter(List<Song> songs) {
		this.songs = songs;
	}
	//可选择是否显示头像的构造函数
	public SongDetailListAdapter(List<Song> songs, boolean showHeadImage, Context context){
		this.songs = songs;
		mContext = context;
		this.showHeadImage = showHeadImage;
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
		final Song song = songs.get(position);
		
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(SolraLixSnakeApp.app).inflate(R.layout.songdetial_listitem, null);
			holder = new Holder();
			
			holder.songName = (TextView) convertView.findViewById(R.id.song_name);
			holder.singerName = (TextView) convertView.findViewById(R.id.singer_name);
			holder.download = (TextView) convertView.findViewById(R.id.download_accompany);
			holder.sing = (TextView) convertView.findViewById(R.id.sing_button);
			holder.headImage = (ImageView)convertView.findViewById(R.id.headface);
			holder.songTime = (TextView) convertView.findViewById(R.id.song_time);
			// Only ever switches the avatar on; otherwise its visibility comes from the layout.
			if(showHeadImage){
				holder.headImage.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		//设置歌曲名称
		holder.songName.setText(song.getSongName());
		//设置歌手名
		holder.singerName.setText(song.getSingerName());
		//设置下载点击事件
		holder.download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果已经下载到我的伴奏列表中
				if(isInMyAccompaniments(song) && QueueMusicDownload.isFileExist(song)){
					
					Toast.makeText(SolraLixSnakeApp.app,"已加入到我的伴奏列表中!",Toast.LENGTH_SHORT).show();
				}else{
					// Passes the song to the static downloader with a new ProgressBar that the
					// shown code never adds to the screen; the finish callback posts message 0 to
					// mHandler.
					mDownloader.onGetSongInfo(song, new QueueMusicDownload.DownloadListener() {
						
						@Override
						public void onFinish(int result, Song song) {
							mHandler.sendEmptyMessage(0);
						}
					}, new ProgressBar(SolraLixSnakeApp.app));
					Toast.makeText(SolraLixSnakeApp.app,"已加入到我的伴奏列表中!",Toast.LENGTH_SHORT).show();
					
				}
			}
		});
		// Type 0 songs show whole seconds on a badge, e.g. 15000 ms reads "15秒短歌"; padding,
		// background and color are set explicitly because a recycled row may come from the other
		// branch.
		if(song.getType() == 0){
			long dSecond = song.getDuration() / 1000;
			holder.songTime.setText(dSecond+"秒短歌");
			holder.songTime.setBackgroundResource(R.drawable.snap_sing_image);
			holder.songTime.setTextColor(Color.WHITE);
			holder.songTime.setPadding(8, 3, 8, 3);
		}else{
			//歌曲的时间
			long dSecond = song.getDuration() / 1000;
			// Splits whole seconds into zero-padded minutes and seconds, e.g. 125000 ms gives 125
			// s, m 2, s 5 and "02:05"; minutes of 100 or more print with more digits.
			long m = dSecond / 60;
			long s = dSecond % 60;
			// Undoes the badge styling that a recycled type-0 row may carry.
			holder.songTime.setPadding(0, 0, 0, 0);
			holder.songTime.setBackgroundColor(Color.TRANSPARENT);
			holder.songTime.setTextColor(0xFF999999);
			String sTime = "";
			if(m < 10){
				sTime += "0";
				sTime +=m;
			}else{
				sTime += m;
			}
			sTime += ":";
			if(s< 10){
				sTime += "0";
				sTime += s;
			} else{
				sTime += s;
			}
			holder.songTime.setText(sTime);
		}
		//如果显示头像
		if(showHeadImage){
			Picasso.with(SolraLixSnakeApp.app).load(Constants.getPictureUrl(song.getHmid(), 100, 100, 2, 80, "jpg")).placeholder(R.drawable.loadingimage).into(holder.headImage);
		}
		//点击整个item
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Durations under 1000 ms divide to 0, so those songs show a message instead of
				// opening the sing screen.
				if(song.getDuration()/1000 == 0){
					Toast.makeText(SolraLixSnakeApp.app, SolraLixSnakeApp.app.getResources().getString(R.string.cannot_palay), Toast.LENGTH_SHORT).show();
					
				}else{
					Intent intent = new Intent(mContext, SingActivity.class);
					intent.putExtra("song", song);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	class Holder{
		TextView songName;
		TextView singerName;
		TextView download;
		TextView sing;
		TextView songTime;
		ImageView headImage;
	}
	
	/**
	 * Static, so every adapter instance and every row share one downloader.
	 */
	private static QueueMusicDownload mDownloader = new QueueMusicDownload();
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	
	
	/**
	 * Returns true when at least one stored Song row has the same songid; a null or empty result
	 * counts as not stored.
	 */
	private boolean isInMyAccompaniments(Song song){
		
		List<Song> songs = new Select().from(Song.class).where("songid = ?",song.getSongId())
				.execute();
		
		if(songs != null && songs.size() != 0){
			return true;
		}else{
			return false;
		}
	}
}
