/*
 * Runs a karaoke take. tonCreate stores the accompaniment, original vocal and output paths and
 * chains the pitch and volume effects, and record toggles between starting and stopping. Starting
 * builds a microphone recorder carrying the reverb effect and opens both tracks in MediaPlayers.
 * It then starts the recorder and both players, muting the players at once. triggerOrig later
 * unmutes the original vocal. Stopping closes the speaker output, releases both players, stops the
 * recorder if it is recording, and closes the file streams. Status changes go to an optional
 * listener.
 */
package com.solralix.ktv;

import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solralix.snake.utils.dLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class KTVRecorder implements Runnable,MediaPlayer.OnCompletionListener,View.OnTouchListener{
	/**
	 * Receives RECORDING when a take starts, STOP when record ends one, and COMPLETE when the
	 * accompaniment finishes playing.
	 */
	public interface RecordStatusListener{
		public void onRecordStatusChanged(int status);
	}
	
	public static final int RECORDING=1;
	public static final int STOP=2;
	public static final int COMPLETE=4;
	
	RehearsalAudioRecorder RAR;
	/**
	 * 0 when idle, RECORDING during a take; record uses it to choose between start and stop.
	 */
	int recording=0;
	
	
	/**
	 * Created eagerly, but stop and release null these, so record recreates them when needed.
	 */
	MediaPlayer origPlayer=new MediaPlayer(),musicMediaPlayer=new MediaPlayer();
	String mMusicPath,origPath,filename;
	private ReverbEffect recordEffect = new ReverbEffect(0, 0);
	private KeyEffect musicEffect = new KeyEffect(1.0f);
	private VolumeEffect musicVolumeEffect=new VolumeEffect(1.0f);
	private MultiEffect musicAllEffect=new MultiEffect();
	private SpeakerPCMOutput pcmOutput;
	private RecordStatusListener statusListener;

	private FileInputStream fis;
	private FileInputStream musicFis;
	/**
	 * Must run before record, which opens origPath and mMusicPath set here.
	 */
	public void tonCreate(String musicpath,String toFilename,String origpath,RecordStatusListener listener){
		
		mMusicPath=musicpath;
		origPath=origpath;
		filename=toFilename;
		statusListener=listener;
		musicAllEffect.addEffect(musicEffect);
		musicAllEffect.addEffect(musicVolumeEffect);
		
		dLog.d("music download", "play music local="+musicpath+";play orig url="+origpath);

	}
	public RecordStatusListener getStatusListener() {
		return statusListener;
	}
	public void setStatusListener(RecordStatusListener statusListener) {
		this.statusListener = statusListener;
	}
	
	public void setMusicPitch(float pitch){
		musicEffect.setPitch(pitch);
	}
	
	/**
	 * Settings go to recordEffect, which prepareRAR hands to each new recorder, so they carry into
	 * later takes too.
	 */
	public void setRecordReverb(int delay,float decay){
		recordEffect.setDelayMilliseconds(delay);
		recordEffect.setDecay(decay);
		recordEffect.clear();
	}
	
	private float musicVolume=1.0f;
	/**
	 * The effect volume always updates, but the player only while it is playing, so a paused
	 * player keeps its old volume.
	 */
	public void setMusicVolume(float volume){
		musicVolume=volume;
		musicVolumeEffect.setVolume(volume);
		if (musicMediaPlayer!=null&&musicMediaPlayer.isPlaying()) {
			musicMediaPlayer.setVolume(volume, volume);
		}
	}
	/**
	 * -1 means unset; record sets it to wall-clock time just after both players start.
	 */
	private long musicStartTime=-1;
	public long getMusicStartTime() {
		return musicStartTime;
	}
	public void setMusicStartTime(long musicStartTime) {
		this.musicStartTime = musicStartTime;
	}
	
	/**
	 * Throws NullPointerException before the first record or after release, while RAR is null.
	 */
	public long getRecordStartTime(){
		return RAR.getStartTime();
	}
	public Effect getMusicEffect(){
		return musicEffect;
	}
	private long musicStopTime=-1;
	public long getMusicStopTime() {
		return musicStopTime;
	}
	public void setMusicStopTime(long musicStopTime) {
		this.musicStopTime = musicStopTime;
	}
	
	private long musicPlayTime=-1;
	public long getMusicPlayTime() {
		return musicPlayTime;
	}
	public void setMusicPlayTime(long musicPlayTime) {
		this.musicPlayTime = musicPlayTime;
	}

	public boolean isRecording() {
		return recording!=0;
	}
	
	private boolean origMute=true;
	private long tiggertime=0;
	/**
	 * Toggles the original vocal between half volume and silence; the first call passes because
	 * tiggertime starts at 0. On unmute it copies the effect's volume into musicVolume.
	 */
	public void triggerOrig(){
		// ignore toggles within 300 ms of the previous one
		if (System.currentTimeMillis()-tiggertime<300) {
			return;
		}
		if (origMute) {
			origPlayer.setVolume(0.5f, 0.5f);
			musicVolume=musicVolumeEffect.getVolume();
			origMute=false;
		}else{
			origMute=true;
			origPlayer.setVolume(0, 0);
		}
		tiggertime=System.currentTimeMillis();
	}
	
	

	/**
	 * Synchronized with stop so starting and stopping a take cannot interleave. When idle it
	 * starts a take; otherwise it stops and reports STOP.
	 */
	public synchronized void record(){
		
		if (musicMediaPlayer==null) {
			musicMediaPlayer=new MediaPlayer();
		}
		// The listener is attached on every call because stop releases and replaces the player.
		musicMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (statusListener!=null) {
					statusListener.onRecordStatusChanged(COMPLETE);
				}
			}
		});
		if (origPlayer==null) {
			origPlayer=new MediaPlayer();
		}
		// Closes streams left from the previous take before new ones are opened.
		if (fis!=null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (musicFis!=null) {
			try {
				musicFis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		
		if(recording==0){
			prepareRAR();

			RAR.setOutputFile(filename);
			RAR.prepare();
			// A failure opening either track is logged and the take is abandoned.
			try {
				File file = new File(origPath);
				fis = new FileInputStream(file);
				origPlayer.reset();
				origPlayer.setDataSource(fis.getFD());
				origPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				RAR.release();
				return;
			}
			try {
				File file = new File(mMusicPath);
				musicFis = new FileInputStream(file);
				musicMediaPlayer.reset();
				musicMediaPlayer.setDataSource(musicFis.getFD());
				musicMediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
				RAR.release();
				return;
			}
			
			// The recorder starts first, then both players back to back; musicStartTime is taken
			// after both have started, so it trails the recorder start.
			RAR.setStarted(true);
			
			RAR.start();
			dLog.d("mixsync", "before play="+System.currentTimeMillis());
			origPlayer.start();
			musicMediaPlayer.start();
			dLog.d("mixsync", "after play="+System.currentTimeMillis());
			musicStartTime=System.currentTimeMillis();
			if (statusListener!=null) {
				statusListener.onRecordStatusChanged(RECORDING);
			}
			// Both players start muted; origMute is set to true to match, so the first triggerOrig
			// unmutes the original.
			origPlayer.setVolume(0, 0);
			musicMediaPlayer.setVolume(0, 0);
			origMute=true;
			// Set only after everything has started, so an early return above leaves recording at
			// 0 and the next call tries to start again.
			recording=RECORDING;
			
			Log.d("record", "ktvrecord start");
		}else {
			stop();
			if (statusListener!=null) {
				statusListener.onRecordStatusChanged(STOP);
			}
		}
		
	}
	
	
	/**
	 * Nulls both players so the next record creates fresh ones. The recorder is stopped, reset and
	 * released only while its state is RECORDING. Throws NullPointerException if no take was ever
	 * prepared, because RAR is still null.
	 */
	public synchronized void stop(){
		if (pcmOutput != null) {
			try {
				pcmOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		origMute=true;
		dLog.d("mixsync", "before player time="+System.currentTimeMillis());
		dLog.d("mixsync", "after player time="+System.currentTimeMillis());
		
		if (origPlayer != null) {
			
			origPlayer.stop();
			origPlayer.release();
			origPlayer=null;
		}
		if (musicMediaPlayer != null) {
		
			musicMediaPlayer.stop();
			musicMediaPlayer.release();
			musicMediaPlayer=null;
		}
		if (RAR.getState() == RehearsalAudioRecorder.State.RECORDING) {
			dLog.d("recordstop", "rar stop");
			RAR.stop();
			RAR.reset();
			RAR.release();

		}
		try {
			if (fis!=null) {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (musicFis!=null) {
				musicFis.close();
			}
		} catch (Exception e) {
		}

		Log.d("record", "ktvrecord stop");
		// Cleared last, so isRecording stays true until every resource has been handled.
		recording=0;
	}

	public void replay(View v){

	}
	
	/**
	 * Mono 16-bit microphone capture at MusicConfig.SAMPLERATE, with recordEffect passed in so the
	 * reverb settings apply to the captured voice.
	 */
	public void prepareRAR(){
		RAR = new RehearsalAudioRecorder(true, MediaRecorder.AudioSource.MIC,
				MusicConfig.SAMPLERATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				recordEffect);

	}
	
	public int getMaxAmplitude(){
		return RAR.getMaxAmplitude();
	}
	@Override
	public void run() {
		
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		
	}
	/**
	 * Returning true consumes every touch event it receives, although it takes no action.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return true;
	}
	
	/**
	 * Falls back to 1 rather than 0 when the player is missing, not playing, or throws.
	 */
	public int getDuration(){
		
		if (musicMediaPlayer!=null&&musicMediaPlayer.isPlaying()) {
			try {
				return musicMediaPlayer.getDuration();
			} catch (Exception e) {
				
			}
		}
		return 1;
	}
	
	/**
	 * Accompaniment position in milliseconds; 0 when the player is missing, not playing, or
	 * throws.
	 */
	public int getTimeStmap(){
		if (musicMediaPlayer!=null&&musicMediaPlayer.isPlaying()) {
			try {
				return musicMediaPlayer.getCurrentPosition();
			} catch (Exception e) {
				
			}
		}
		return 0;
	}
	
	/**
	 * Releases without stopping and without closing the file streams. After this, record builds
	 * new players and a new recorder.
	 */
	public void release(){
		if (RAR!=null) {
			RAR.release();
			RAR=null;
		}
		if (musicMediaPlayer!=null) {
			musicMediaPlayer.release();
			musicMediaPlayer=null;
		}
		if (origPlayer!=null) {
			origPlayer.release();
			origPlayer=null;
		}
	}

	
}
