/*
 * Plays one audio comment at a time from a URL through a single shared MediaPlayer and keeps the
 * PlayAudioButton icons in step. The button passed to startPlay shows the playing image, while
 * earlier buttons go back to the play image. Playback starts asynchronously once preparation
 * completes. release frees the player, and the next startPlay builds a new one.
 */
package com.solralix.snake.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.widget.PlayAudioButton;

import java.io.IOException;

public class StreamCommentPlayer {

	/**
	 * Lazily creates the single instance bound to the application context, so every caller shares
	 * one player and one current button.
	 */
	public static StreamCommentPlayer getInstance(){
		if (instance == null) {
			instance = new StreamCommentPlayer(SolraLixSnakeApp.app);
		}
		return instance;
	}
	private StreamCommentPlayer(Context context){
		this.context = context;
	}
	private Context context;
	private MediaPlayer mediaPlayer;
	private PlayAudioButton lastCtrlButton;
	private PlayAudioButton ctrlButton;
	private static StreamCommentPlayer instance;
	public synchronized void startPlay(String url,PlayAudioButton button){
		ctrlButton = button;
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		// reset returns a reused player to the idle state, which MediaPlayer requires before
		// setDataSource accepts a new URL; any clip still playing stops here.
		mediaPlayer.reset();
		try {
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					ctrlButton.setPlayState(2);
					ctrlButton.setBackgroundResource(R.drawable.play_comment);
				}
			});
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(url);
			// Preparation runs in the background and playback begins only in onPrepared above. If
			// setDataSource throws, the icon updates below are skipped.
			mediaPlayer.prepareAsync();
			ctrlButton.setBackgroundResource(R.drawable.playing_com);
			// lastCtrlButton is set only by stopPlay, so only the button last stopped is reset
			// here, and only when a different button starts.
			if (lastCtrlButton != null&&lastCtrlButton != ctrlButton) {
				lastCtrlButton.setBackgroundResource(R.drawable.play_comment);
			}
		} catch (IOException e) {
			dLog.e("mediaplayer", "", e);
		}
	}


	/**
	 * Does nothing until startPlay has set a button, and nothing after release has cleared it.
	 */
	public synchronized void stopPlay(){
		if (ctrlButton != null) {
			ctrlButton.setBackgroundResource(R.drawable.play_comment);
			mediaPlayer.stop();
			lastCtrlButton = ctrlButton;
		}
	}

	public void release(){
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			ctrlButton = null;
		}
	}
}
