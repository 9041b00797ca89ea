/*
 * Part of the stand-in for the aacdecoder library's two-track player and file reader, which no
 * registry serves: TWOAACPlay, the accompaniment player; written from its caller (KTVRecorder2).
 */
package com.spoledge.aacdecoder;

import com.solralix.ktv.SpeakerPCMOutput;
import com.solralix.snake.utils.dLog;

import java.util.Arrays;

/**
 * Plays the accompaniment of a take on a worker thread through SpeakerPCMOutput, and records when
 * it was really heard so the voice can be lined up with it.
 */
public class TWOAACPlay {

	private static final String TAG = "TWOAACPlay";
	private static final int RATE = AudioFileReader.RATE;
	private static final int BLOCK = 2048;

	/** The running playback; playback ends when this no longer points at it. */
	private volatile Object current;
	private volatile long musicPlayTime;

	/**
	 * Starts playing musicPath from its beginning. The original vocal track (origPath) is not played
	 * here (KTVRecorder2 keeps its own muted MediaPlayer for it), and the two ints (callers pass -1,
	 * -1) are not used.
	 */
	public void playAsync(final String musicPath, String origPath, int p2, int p3) {
		final Object run = new Object();
		current = run;
		musicPlayTime = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				play(musicPath, run);
			}
		}, "accompaniment").start();
	}

	/**
	 * Wall-clock ms when the first music was handed to the speaker, 0 before.
	 */
	public long getMusicPlayTime() {
		return musicPlayTime;
	}

	public void stop() {
		current = null;
	}

	private void play(String path, Object run) {
		AudioFileReader reader = null;
		SpeakerPCMOutput speaker = null;
		try {
			reader = AudioFileReader.open(path, 2);
			speaker = new SpeakerPCMOutput(RATE, null);
			speaker.prepare();
			short[] buffer = new short[BLOCK * 2];
			long begin = 0;
			long written = 0;
			int n;
			while (current == run && (n = reader.read(buffer, BLOCK)) > 0) {
				if (written == 0) {
					begin = System.currentTimeMillis();
					musicPlayTime = begin;
				}
				speaker.writePCM(n == BLOCK ? buffer : Arrays.copyOf(buffer, n * 2), 0, n * 2);
				written += n;
				// AudioTrack.write blocks on a device; where it returns at once, keep to real time
				long ahead = written * 1000 / RATE - (System.currentTimeMillis() - begin);
				if (ahead > 1000) {
					Thread.sleep(ahead - 1000);
				}
			}
		} catch (Exception e) {
			dLog.e(TAG, "cannot play " + path, e);
		} finally {
			if (speaker != null) {
				try {
					speaker.close();
				} catch (Exception e) {
					dLog.e(TAG, "speaker close failed", e);
				}
			}
			if (reader != null) {
				reader.close();
			}
		}
	}
}
