/*
 * Runs one karaoke recording session, with record() acting as a start/stop toggle. Starting builds
 * a microphone recorder (RehearsalAudioRecorder) that applies recordEffect and writes to filename.
 * It opens the backing-track and original-vocal files into two MediaPlayers started at volume 0,
 * then hands both paths to a TWOAACPlay started asynchronously. musicMediaPlayer supplies
 * getDuration and getTimeStmap, and triggerOrig unmutes origPlayer. Status codes go to the
 * RecordStatusListener; tonCreate must run first to store the paths and chain pitch then volume
 * into musicAllEffect.
 */
package com.solralix.ktv;

import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.solralix.snake.utils.dLog;
import com.spoledge.aacdecoder.TWOAACPlay;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class KTVRecorder2 implements Runnable, OnCompletionListener,OnTouchListener{

    /**
     * Rebuilt by prepareRAR on every session start, so settings live in recordEffect rather than
     * here.
     */
    RehearsalAudioRecorder RAR; 
    String mMusicPath, filename;


    private FileInputStream fis;
    
    /**
     * Zero when idle and RECORDING during a session; record() chooses between start and stop on
     * this value.
     */
    int recording = 0;
    /**
     * Delay 0 and decay 0 pass samples through unchanged until setRecordReverb is called; every
     * new RAR receives this same instance, so settings survive across sessions.
     */
    private ReverbEffect recordEffect = new ReverbEffect(0,0);
    private KeyEffect musicEffect = new KeyEffect(1.0f);
    private VolumeEffect musicVolumeEffect = new VolumeEffect(1.0f);
    /**
     * Each tonCreate call appends pitch then volume again, so calling it twice runs both effects
     * twice.
     */
    private MultiEffect musicAllEffect = new MultiEffect();
    private float musicVolume = 1.0f;
	private FileInputStream musicFis;
	TWOAACPlay player;
    private SpeakerPCMOutput pcmOutput;
    
    private long musicStartTime = -1;
    private long musicStopTime = -1;
    private long musicPlayTime = -1;
    /**
     * True while origPlayer is at volume 0; triggerOrig flips it and each session start resets it.
     */
    private boolean origMute = true;
    MediaPlayer musicMediaPlayer, origPlayer;
    /**
     * Time in milliseconds of the last accepted triggerOrig toggle.
     */
    private long tiggertime = 0;

    String origPath;
    /**
     * Must be called before record(); a null listener just means status changes are not reported.
     */
    public void tonCreate(String musicpath, String toFilename, String origpath,
    		RecordStatusListener listener){
		mMusicPath = musicpath;
		this.origPath = origpath;
		filename = toFilename;
		
		
		statusListener = listener;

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
		this.musicEffect.setPitch(pitch);
	}
	
	/**
	 * clear() drops the buffered history so the new delay starts from an empty buffer.
	 */
	public void setRecordReverb(int delay,float decay){
		recordEffect.setDelayMilliseconds(delay);
		recordEffect.setDecay(decay);
		recordEffect.clear();
	}

	/**
	 * The effect volume always updates, but the MediaPlayer only changes while playing; record()
	 * forces that player back to 0 at start.
	 */
	public void setMusicVolume(float musicVolume) {
		this.musicVolume = musicVolume;
		this.musicVolumeEffect.setVolume(musicVolume);
		if (musicMediaPlayer != null && musicMediaPlayer.isPlaying()) {
			musicMediaPlayer.setVolume(musicVolume, musicVolume);
		}
	}

	public long getMusicStartTime() {
		return musicStartTime;
	}

	public void setMusicStartTime(long musicStartTime) {
		this.musicStartTime = musicStartTime;
	}

	/**
	 * Valid only after record() has created RAR.
	 */
	public long getRecordStartTime(){
		return RAR.getStartTime();
	}

	public Effect getMusicEffect() {
		return musicEffect;
	}

	public long getMusicStopTime() {
		return musicStopTime;
	}

	public void setMusicStopTime(long musicStopTime) {
		this.musicStopTime = musicStopTime;
	}
	
	public long getMusicPlayTime() {
		return player!=null?player.getMusicPlayTime():0;
	}

	public void setMusicPlayTime(long musicPlayTime) {
		this.musicPlayTime = musicPlayTime;
	}
	
	public boolean isRecording(){
		return recording != 0;
	}

	// Toggles the original vocal track; repeated toggles within 300 ms are ignored.
	public void triggerOrig() {
		if (System.currentTimeMillis() - tiggertime >= 300) {
			if (origMute) {
				// origPlayer exists only from a record() start until stop() or release(), so
				// toggling must happen within a session.
				origPlayer.setVolume(0.5f, 0.5f);
				musicVolume = this.musicVolumeEffect.getVolume();
				origMute = false;
			} else {
				origMute = true;
				origPlayer.setVolume(0, 0);
			}
			tiggertime = System.currentTimeMillis();
		}
	}

	/**
	 * A second call while recording stops the session and reports STOP instead of starting again.
	 */
	public synchronized void record(){
		if (this.musicMediaPlayer == null) {
			musicMediaPlayer = new MediaPlayer();
			musicMediaPlayer
					.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (statusListener != null) {
								statusListener
										.onRecordStatusChanged(COMPLETE);
							}
						}
					});
		}
		if (origPlayer == null) {
			origPlayer = new MediaPlayer();
		}
		// Streams from the previous session are closed before new ones are opened for the same
		// players.
		if(fis != null){
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (this.musicFis != null) {
			try {
				this.musicFis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(recording == 0){
			// A fresh recorder gets its output file before prepare(), as it needs it to set up
			// writing.
			prepareRAR(); 	
			RAR.setOutputFile(filename);
			RAR.prepare();
			// A missing or unreadable file is only printed; the session still starts without that
			// player.
			try {
				File file=new File(origPath);
				fis = new FileInputStream(file);
				origPlayer.reset();
				origPlayer.setDataSource(fis.getFD());
				origPlayer.prepare();
				origPlayer.setVolume(0, 0);
				origPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				File file = new File(mMusicPath);
				musicFis = new FileInputStream(file);
				musicMediaPlayer.reset();
				musicMediaPlayer.setDataSource(musicFis.getFD());
				musicMediaPlayer.prepare();
				musicMediaPlayer.setVolume(0, 0);
				musicMediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The microphone starts before TWOAACPlay, and the two log lines bracket playAsync so
			// its start cost can be measured.
			RAR.setStarted(true);
			RAR.start();
			
			dLog.d("mixsync", "before play="+System.currentTimeMillis());
			player = new TWOAACPlay();
			player.playAsync(mMusicPath, origPath, -1, -1);
			
			dLog.d("mixsync", "after play="+System.currentTimeMillis());
			
			if (statusListener != null) {
				statusListener
						.onRecordStatusChanged(RECORDING);
			}
			// Every session begins with both MediaPlayers silent and the original vocal muted.
			origPlayer.setVolume(0, 0);
			musicMediaPlayer.setVolume(0, 0);
			origMute = true;
			
			recording = RECORDING;
			
			Log.d("record","ktvrecord start");
		}else{
			stop();
			if(statusListener != null){
				statusListener.onRecordStatusChanged(STOP);
			}
		}
			
		
	}
	
	/**
	 * Players are released and nulled so the next record() builds new ones; needs RAR, so call
	 * only after record() has run.
	 */
	public synchronized void stop(){
		if(this.pcmOutput != null){
			try {
				this.pcmOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		origMute = true;
		dLog.d("mixsync", "before player time="+System.currentTimeMillis());
		dLog.d("mixsync", "after player time="+System.currentTimeMillis());
		if(player != null){
			player.stop();
			player=null;
		}
		if(origPlayer != null){
			origPlayer.stop();
			origPlayer.release();
			origPlayer=null;
		}
		if (musicMediaPlayer != null) {
			musicMediaPlayer.stop();
			musicMediaPlayer.release();
			musicMediaPlayer = null;
		}
		// The recorder is stopped and released only when it is in the RECORDING state.
		if(RAR.getState() == RehearsalAudioRecorder.State.RECORDING){
			dLog.d("recordstop","rar stop");
			RAR.stop();
			RAR.reset();
			RAR.release();
		}
	        try {
	            if(fis!=null)fis.close();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	        try {
	            if(musicFis!=null)musicFis.close();
	        } catch (Exception e) {
	        	
	        }
	        Log.d("record", "ktvrecord stop");
	        recording = 0;
	}

	public void replay(View v){
		
	}
	
	public void prepareRAR(){

		// Mono 16-bit microphone capture at MusicConfig.SAMPLERATE (44100 Hz) through
		// recordEffect.
		RAR = new RehearsalAudioRecorder(true, MediaRecorder.AudioSource.MIC,
				MusicConfig.SAMPLERATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				recordEffect);
	}

	public int getMaxAmplitude(){
		return RAR.getMaxAmplitude();
	}
	/**
	 * Values passed to onRecordStatusChanged; COMPLETE comes from the music player's completion
	 * callback.
	 */
	public static final int 
	RECORDING = 1,
	STOP = 2,
	COMPLETE = 4;
	
	
	
	@Override
	public void run() {
	    
	    
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
	}
	

	
	private RecordStatusListener statusListener;
	
	public static interface RecordStatusListener{
		public void onRecordStatusChanged(int status);
	}
	
	 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true reports every touch delivered here as consumed.
		return true;
	}
	
	public int getDuration(){
		// Falls back to 1, not 0, when the player is absent, not playing or throws.
		int duration = 1;
		if(musicMediaPlayer != null && musicMediaPlayer.isPlaying()){
			try {
				duration = musicMediaPlayer.getDuration();
			} catch (Exception e) {
			}
		}
		return duration;
	}
	
	public int getTimeStmap(){
		// Position in milliseconds, or 0 under the same fallbacks as getDuration.
		int timestmp = 0;
		if(musicMediaPlayer != null && musicMediaPlayer.isPlaying()){
			try {
				timestmp = musicMediaPlayer.getCurrentPosition();
			} catch (Exception e) {
			}
		}
		return timestmp;
	}
	
	/**
	 * Unlike stop(), this releases without stopping and leaves TWOAACPlay and the file streams
	 * untouched.
	 */
	public void release(){
		if (RAR != null) {
			RAR.release();
			RAR = null;
		}
		if (this.musicMediaPlayer != null) {
			musicMediaPlayer.release();
			musicMediaPlayer = null;
		}
		if (this.origPlayer != null) {
			origPlayer.release();
			origPlayer = null;
		}
	}



}
