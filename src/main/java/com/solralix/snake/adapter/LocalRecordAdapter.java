/*
 * Lists locally recorded songs and previews them one at a time through a single MediaPlayer shared
 * by all rows. Clicking a row's info area shows that row's playback panel and hides the previous
 * one. It also points the shared seek bar, time label and play-button fields at the new panel,
 * then switches the player to the row's file. A Handler ticks every 500 ms to advance the elapsed
 * counter cur and redraw progress. Pausing, stopping, switching, refreshing and completion all
 * remove the pending ticks. A long press swaps the upload and delete buttons: delete removes the
 * entry and its file, and upload requires login before it opens PublishActivity.
 */
package com.solralix.snake.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.PublishActivity;
import com.solralix.snake.R;
import com.solralix.snake.entity.Song;
import com.solralix.snake.entity.net.XFile;
import com.solralix.snake.utils.LoginHelper;
import com.solralix.snake.utils.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class LocalRecordAdapter extends BaseAdapter {
	LayoutInflater mInflater ;
	private Context mContext;
	private MediaPlayer mMediaplayer;
	private SeekBar mSeekBar;
	private TextView  mPlayTime;
	/**
	 * Elapsed playback in milliseconds, counted by Handler ticks rather than read from the player.
	 * It is zeroed on switch, on completion and by message 1.
	 */
	public long cur = 0;
	/**
	 * The playback panel currently shown, or null; at most one row's panel is visible at a time.
	 */
	private View previewPlayView;
	private ImageView playImage;
	List<Song> songs;
	/**
	 * Message 0 is one progress tick, which reschedules itself; message 1 only zeroes cur.
	 */
	Handler mHandler = new Handler(){
		
		// Formats milliseconds as minutes and seconds. The UTC zone keeps the device's time offset
		// out of the formatted values.
		SimpleDateFormat formatter = new SimpleDateFormat ("mm:ss");
		{
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					if(mMediaplayer != null){
						cur += 500;
						// Example: for a 10000 ms recording, five ticks make cur 2500, and
						// progress is 2500 / 10000 * 100 = 25.
						int progress = (int)(cur * 1.0f / mMediaplayer.getDuration() * 100);
						
						mSeekBar.setProgress(progress);
						
						mPlayTime.setText(formatter.format(cur) + "/" + formatter.format(mMediaplayer.getDuration()));
					}
				} catch (Exception e) {
				}
				// Reschedules even when the update above failed, so ticks continue until something
				// calls removeMessages(0).
				sendEmptyMessageDelayed(0, 500);
				break;
			case 1:
				cur = 0;
				break;

			default:
				break;
			}
		};
	};
	public LocalRecordAdapter(List<Song> songs,LayoutInflater inflater,Context context){
		this.songs = songs;
		mInflater = inflater;
		this.mContext = context;
		// Creates the one shared player here; rows only change its data source.
		initMediaplayer();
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
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder ;
		if (view == null) {
			view = mInflater.inflate(R.layout.local_record_item, null);
			holder = new Holder();
			holder.recordName = (TextView) view.findViewById(R.id.song_name);
			holder.during = (TextView) view.findViewById(R.id.record_during);
			holder.creatDate = (TextView) view.findViewById(R.id.record_date);
			holder.createTime = (TextView) view.findViewById(R.id.record_time);
			holder.upload = (TextView) view.findViewById(R.id.upload_record);
			holder.delete = (ImageView) view.findViewById(R.id.delete_record);
			holder.playTime = (TextView) view.findViewById(R.id.play_time);
			holder.play = (ImageView) view.findViewById(R.id.play_btn);
			holder.seekbar = (SeekBar) view.findViewById(R.id.play_seekbar);
			holder.recordInfoLayout = view.findViewById(R.id.record_info_layout);
			holder.recordPlayLayout = view.findViewById(R.id.listen_layout);
			view.setTag(holder);
		}else {
			holder = (Holder) view.getTag();
		}
		final Song song = songs.get(position);
		holder.recordName.setText(song.getSongName());
		holder.during.setText(TimeUtil.MilliSecondToString(song.getDuration()));
		holder.createTime.setText(TimeUtil.longTime2DateFormat(song.getRecordTime()));
		holder.play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chooses pause or resume from the shared player's state, not from which row's
				// button was pressed.
				if (mMediaplayer != null && mMediaplayer.isPlaying()) {
					((ImageView)v).setImageResource(R.drawable.play_btn);
					pause();
				}else {
					((ImageView)v).setImageResource(R.drawable.stop_btn);
					start();
				}
			}
		});
		// The info layout's tag carries this row's playback panel, so the click listener can reach
		// the panel from the clicked view.
		holder.recordInfoLayout.setTag(holder.recordPlayLayout);
		holder.recordInfoLayout.setOnClickListener(new View.OnClickListener() {
			// Remembers the panel this listener last opened, so clicking a row whose panel is
			// already open returns early.
			View playview;
			@Override
			public void onClick(View v) {
				
				if (playview != null && previewPlayView == playview) {
					return;
				}
			      
				 if (previewPlayView != null) {
					 previewPlayView.setVisibility(View.GONE);
				 }
				playview =  (View) v.getTag();
				playview.setVisibility(View.VISIBLE);
				// Repoints the shared fields so that the Handler and the completion listener
				// update this row's controls.
				mSeekBar = (SeekBar) playview.findViewById(R.id.play_seekbar);
				mPlayTime = (TextView) playview.findViewById(R.id.play_time);
				playImage = (ImageView) playview.findViewById(R.id.play_btn);
				mSeekBar.setProgress(0);
				mPlayTime.setText("00:00");  
				
				switchMusic(song.getRecordPath());
				// switchMusic catches its errors, so a player that is not playing is the only sign
				// that the file could not be played. The panel is then hidden again and a message
				// is shown.
				if (!mMediaplayer.isPlaying()) {
					playview.setVisibility(View.GONE);
					previewPlayView = null;
					Toast.makeText(SolraLixSnakeApp.app, SolraLixSnakeApp.app.getResources().getString(R.string.cannot_palay), Toast.LENGTH_SHORT).show();
					return;
				}
				// The tick loop starts only after playback has actually begun.
				mHandler.sendEmptyMessage(0);
				previewPlayView = playview;
			}
		});
		// Visibility is reset on each bind because a recycled row may still show the delete button
		// or an open panel.
		holder.delete.setVisibility(View.GONE);
		holder.upload.setVisibility(View.VISIBLE);
		holder.recordPlayLayout.setVisibility(View.GONE);
		holder.recordInfoLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				View delete = v.findViewById(R.id.delete_record);
				View upload = v.findViewById(R.id.upload_record);
				if (delete != null && upload != null) {
					if (delete.getVisibility() == View.VISIBLE) {
						delete.setVisibility(View.GONE);
						upload.setVisibility(View.VISIBLE);
					}else {
						delete.setVisibility(View.VISIBLE);
						upload.setVisibility(View.GONE);
					}
				}
				return true;
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the position captured when the row was bound; notifyDataSetChanged then
				// rebinds every row at its new position.
				String path = songs.get(position).getRecordPath();
				songs.remove(position);
				deleteLocalRecords(path);
				notifyDataSetChanged();
			}
		});
		holder.upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				    // The callback runs once login succeeds. It publishes only a file of nonzero
				    // length, and File.length also returns 0 for a missing file.
				    LoginHelper.login((Activity) mContext, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							XFile file = new XFile();
							file.setFullPath(songs.get(position).getRecordPath());
							if (new File(songs.get(position).getRecordPath()).length() > 0) {
								Intent intent = new Intent(mContext, PublishActivity.class);
								intent.putExtra("song", songs.get(position));
								intent.putExtra("record", file);
								mContext.startActivity(intent);
							}else {
								Toast.makeText(SolraLixSnakeApp.app, "文件内容太小", Toast.LENGTH_SHORT).show();
							}
						}
					});
				    // Preview stops at once, whether or not login completes.
				    stop();
			}
		});
		return view;
	}
	class Holder{
		TextView recordName;
		TextView during;
		TextView creatDate;
		TextView createTime;
		TextView upload;
		ImageView delete;
		
		TextView playTime;
		ImageView play;
		SeekBar seekbar;
		
		View recordInfoLayout;
		View recordPlayLayout;
	}
	
	private void initMediaplayer(){
		
		mMediaplayer = new MediaPlayer();
		
		mMediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// At the end of playback, ticks stop and the shared controls return to their start
				// state.
				mHandler.removeMessages(0);
				
				if(playImage != null){
					playImage.setImageResource(R.drawable.play_btn);
				}
				
				if(mSeekBar != null){
					mSeekBar.setProgress(0);
				}
				
				if(mPlayTime != null){
					mPlayTime.setText("00:00");
				}
				
				cur = 0L;
			}
		});
	}
	
	
	/**
	 * Sets the path, prepares synchronously and starts. Any of the caught exceptions is only
	 * printed.
	 */
	public void play(String path){
		
		try {
			mMediaplayer.setDataSource(path);
			mMediaplayer.prepare();
			mMediaplayer.start();
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Acts only while the player is playing. Removing pending ticks freezes cur, so a later
	 * start() continues counting from that value.
	 */
	public void pause(){
		if(mMediaplayer.isPlaying()){
			mHandler.removeMessages(0);
			mMediaplayer.pause();
		}
	}
	/**
	 * If start throws IllegalStateException, the button shows play again and no tick is scheduled.
	 */
	public void start(){
		if (mMediaplayer != null) {
			try {
				mMediaplayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				if (playImage != null) {
					playImage.setImageResource(R.drawable.play_btn);
				}
				return;
			}
			mHandler.sendEmptyMessage(0);
		}
	}
	/**
	 * Stops ticks and zeroes cur first. reset returns the player to idle so that a new data source
	 * can be set, and prepare blocks the calling thread until loading finishes.
	 */
	public void switchMusic(String path){
		mHandler.removeMessages(0);
		cur = 0L;
		if (mMediaplayer != null) {
			try {
				if (mMediaplayer.isPlaying()) {
					mMediaplayer.stop();
				}
				mMediaplayer.reset();
				mMediaplayer.setDataSource(path);
				mMediaplayer.prepare();
				mMediaplayer.start();
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * A stopped MediaPlayer must be prepared again before it can start, so a later start() call
	 * ends in its IllegalStateException branch.
	 */
	private void stop(){
		mHandler.removeMessages(0);
		if(mMediaplayer != null && mMediaplayer.isPlaying()){
			mMediaplayer.stop();
		}
	}
	/**
	 * Stops ticks and playback, then frees the player's native resources.
	 */
	public void releaseMediaplayer(){
		mHandler.removeMessages(0);
		if(mMediaplayer != null){
			if (mMediaplayer.isPlaying()) {
				mMediaplayer.stop();
			}
			mMediaplayer.release();
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Each refresh closes the open panel and stops playback, so rows rebound at new positions
		// start collapsed.
		mHandler.removeMessages(0);
		if (previewPlayView != null) {
			previewPlayView.setVisibility(View.GONE);
			previewPlayView = null;
		}
		stop();
		super.notifyDataSetChanged();
	}
	private void deleteLocalRecords(String recordPath){
		File file = new File(recordPath);
		// Deletes only an existing regular file, and the result of delete is not checked.
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}
	
	

}
