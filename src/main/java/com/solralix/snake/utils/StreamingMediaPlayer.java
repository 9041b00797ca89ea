package com.solralix.snake.utils;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.support.v4.content.LocalBroadcastManager;

import com.solralix.snake.SolraLixSnakeApp;

import java.io.File;
import java.io.IOException;

/**
 * The one player for streamed songs and voice clips, and the recorder for voice messages.
 * Playback changes go out as local broadcasts "playstate" with the int extra "state"
 * (EVENT_*), the int "viewid" given to the call that started the clip, and "file", the
 * clip's URL or path (voice buttons carry it as their tag). Use it from the main thread.
 */
public class StreamingMediaPlayer {

	private static final String TAG = "streamplayer";

	/** Values of getPlayState(). IDLE also follows a stop, the end of a clip and an error. */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PLAYING = 2;
	private static final int STATE_PAUSED = 3;

	/**
	 * Values of the "state" extra. A clip that plays to its end sends COMPLETED and then STOPPED;
	 * stopPlaying and a failing clip send STOPPED only. Starting a new clip over a playing one
	 * sends nothing for the old one.
	 */
	private static final int EVENT_STARTED = 1;
	private static final int EVENT_STOPPED = 2;
	private static final int EVENT_PAUSED = 3;
	private static final int EVENT_COMPLETED = 4;

	private static StreamingMediaPlayer instance;

	public static synchronized StreamingMediaPlayer getInstance() {
		if (instance == null) {
			instance = new StreamingMediaPlayer();
		}
		return instance;
	}

	private MediaPlayer mediaPlayer;
	private MediaRecorder recorder;
	private String recordPath;
	private int playState = STATE_IDLE;
	private String source;
	private int viewId;
	private String playfile;

	private StreamingMediaPlayer() {
	}

	/**
	 * Plays url (a stream URL or a local path) from the start, dropping whatever played before.
	 * looping repeats the clip until stopped. viewId names the view that asked; it comes back in
	 * every broadcast about this clip.
	 */
	public void startPlaying(String url, boolean looping, int viewId) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.reset();
		this.source = url;
		this.viewId = viewId;
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setLooping(looping);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					playState = STATE_PLAYING;
					broadcast(EVENT_STARTED);
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					playState = STATE_IDLE;
					broadcast(EVENT_COMPLETED);
					broadcast(EVENT_STOPPED);
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					dLog.e(TAG, "play error " + what + "/" + extra + " on " + source);
					mp.reset();
					playState = STATE_IDLE;
					broadcast(EVENT_STOPPED);
					return true;
				}
			});
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
			playState = STATE_PREPARING;
		} catch (IOException e) {
			dLog.e(TAG, "cannot play " + url, e);
			mediaPlayer.reset();
			playState = STATE_IDLE;
			broadcast(EVENT_STOPPED);
		}
	}

	/**
	 * Stops the current clip, if any, and sends STOPPED for it.
	 */
	public void stopPlaying() {
		if (playState == STATE_IDLE) {
			return;
		}
		mediaPlayer.reset();
		playState = STATE_IDLE;
		broadcast(EVENT_STOPPED);
	}

	/**
	 * Pauses a playing clip; viewId is the view that asked and goes out with PAUSED.
	 */
	public void pausePlaying(int viewId) {
		if (playState != STATE_PLAYING) {
			return;
		}
		mediaPlayer.pause();
		playState = STATE_PAUSED;
		this.viewId = viewId;
		broadcast(EVENT_PAUSED);
	}

	/**
	 * Goes on with a paused clip and sends STARTED.
	 */
	public void resumePlaying(int viewId) {
		if (playState != STATE_PAUSED) {
			return;
		}
		mediaPlayer.start();
		playState = STATE_PLAYING;
		this.viewId = viewId;
		broadcast(EVENT_STARTED);
	}

	public boolean isPlaying() {
		return playState == STATE_PLAYING;
	}

	public boolean isPreparing() {
		return playState == STATE_PREPARING;
	}

	/**
	 * One of the STATE_* values; STATE_IDLE (0) when nothing is loaded.
	 */
	public int getPlayState() {
		return playState;
	}

	/**
	 * The player itself, for position, duration and seeking; null before the first clip.
	 */
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * A label the screens keep with the player, to tell whose clip is playing.
	 */
	public void setPlayfile(String playfile) {
		this.playfile = playfile;
	}

	public String getPlayfile() {
		return playfile;
	}

	/**
	 * Records the microphone as AMR in a 3GPP file at path, until stopRecording.
	 */
	public void startRecording(String path) {
		if (recorder != null) {
			stopRecording();
		}
		MediaRecorder r = new MediaRecorder();
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(path);
			r.prepare();
			r.start();
			recorder = r;
			recordPath = path;
		} catch (IOException e) {
			dLog.e(TAG, "cannot record to " + path, e);
			r.release();
		} catch (RuntimeException e) {
			dLog.e(TAG, "cannot record to " + path, e);
			r.release();
		}
	}

	/**
	 * Ends the recording. A recording stopped before any sound was taken leaves no file.
	 */
	public void stopRecording() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded yet, e.g. after a very short press
			dLog.d(TAG, "empty recording " + recordPath);
			new File(recordPath).delete();
		}
		recorder.release();
		recorder = null;
	}

	public boolean isRecording() {
		return recorder != null;
	}

	private void broadcast(int event) {
		Intent intent = new Intent("playstate");
		intent.putExtra("state", event);
		intent.putExtra("viewid", viewId);
		intent.putExtra("file", source);
		LocalBroadcastManager.getInstance(SolraLixSnakeApp.app).sendBroadcast(intent);
	}
}
