package com.solralix.ktv;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.solralix.snake.utils.dLog;

import java.io.IOException;
import java.util.Arrays;

/**
 * Captures the microphone with AudioRecord into a 16-bit WAV file (through FilePCMOutput), running
 * each captured block through the ReverbEffect given at construction.
 * Order of use: constructor (INITIALIZING), setOutputFile, prepare (READY), start (RECORDING),
 * stop (STOPPED), reset (INITIALIZING again), release. A call in the wrong state sets ERROR.
 * Blocks read while setStarted(false) are dropped. getStartTime is the wall-clock time of the
 * first sample written, which the preview lines up against the music start.
 */
public class RehearsalAudioRecorder {

	public enum State {
		INITIALIZING, READY, RECORDING, ERROR, STOPPED
	}

	private static final String TAG = "RehearsalAudioRecorder";

	private final int sampleRate;
	private final short channels;
	private final ReverbEffect effect;
	private final int blockFrames;

	private AudioRecord audioRecord;
	private String filePath;
	private FilePCMOutput output;
	private Thread captureThread;

	private volatile State state;
	private volatile boolean started;
	private volatile long startTime = -1;
	private volatile int maxAmplitude;

	/**
	 * @param uncompressed only true (raw PCM to WAV) is supported; false gives ERROR
	 * @param audioSource e.g. 1, MediaRecorder.AudioSource.MIC
	 * @param channelConfig e.g. 2, AudioFormat.CHANNEL_CONFIGURATION_MONO
	 * @param audioFormat 2, AudioFormat.ENCODING_PCM_16BIT
	 */
	@SuppressWarnings("deprecation")
	public RehearsalAudioRecorder(boolean uncompressed, int audioSource,
			int sampleRate, int channelConfig, int audioFormat,
			ReverbEffect effect) {
		this.sampleRate = sampleRate;
		this.channels = (short) (channelConfig == AudioFormat.CHANNEL_IN_STEREO
				|| channelConfig == AudioFormat.CHANNEL_CONFIGURATION_STEREO ? 2 : 1);
		this.effect = effect;
		// 50 ms per block
		this.blockFrames = sampleRate / 20;
		if (!uncompressed || audioFormat != AudioFormat.ENCODING_PCM_16BIT) {
			dLog.e(TAG, "only uncompressed 16-bit capture is supported");
			state = State.ERROR;
			return;
		}
		try {
			int minSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
			int size = Math.max(minSize, blockFrames * channels * 2 * 4);
			audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig,
					audioFormat, size);
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IllegalStateException("AudioRecord not initialized");
			}
			state = State.INITIALIZING;
		} catch (Exception e) {
			dLog.e(TAG, "cannot open the microphone", e);
			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}
			state = State.ERROR;
		}
	}

	public State getState() {
		return state;
	}

	/**
	 * Wall-clock ms of the first sample written to the file, or -1 before any was written.
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Gate for writing: captured blocks reach the file only while it is true.
	 */
	public void setStarted(boolean started) {
		this.started = started;
	}

	/**
	 * Largest absolute sample value (0..32767) captured since the previous call.
	 */
	public int getMaxAmplitude() {
		int amplitude = maxAmplitude;
		maxAmplitude = 0;
		return amplitude;
	}

	public void setOutputFile(String path) {
		if (state == State.INITIALIZING) {
			filePath = path;
		}
	}

	public void prepare() {
		if (state != State.INITIALIZING || filePath == null) {
			dLog.e(TAG, "prepare() in state " + state + ", file " + filePath);
			state = State.ERROR;
			return;
		}
		try {
			output = new FilePCMOutput(filePath, (short) 16, channels, sampleRate, effect);
			output.prepare();
			state = State.READY;
		} catch (IOException e) {
			dLog.e(TAG, "cannot write " + filePath, e);
			output = null;
			state = State.ERROR;
		}
	}

	public void start() {
		if (state != State.READY) {
			dLog.e(TAG, "start() in state " + state);
			state = State.ERROR;
			return;
		}
		startTime = -1;
		maxAmplitude = 0;
		if (effect != null) {
			// nothing of an earlier take may echo into this one
			effect.clear();
		}
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			dLog.e(TAG, "startRecording failed", e);
			state = State.ERROR;
			return;
		}
		state = State.RECORDING;
		captureThread = new Thread(new Runnable() {
			@Override
			public void run() {
				capture();
			}
		}, "voice-capture");
		captureThread.start();
	}

	private void capture() {
		short[] buffer = new short[blockFrames * channels];
		long begin = System.currentTimeMillis();
		long framesRead = 0;
		while (state == State.RECORDING) {
			int n = audioRecord.read(buffer, 0, buffer.length);
			if (n < 0) {
				dLog.e(TAG, "read failed: " + n);
				break;
			}
			long now = System.currentTimeMillis();
			framesRead += n / channels;
			if (n > 0 && started && state == State.RECORDING) {
				if (startTime < 0) {
					// the block's first sample was taken one block length before the read returned
					startTime = Math.max(begin, now - (n / channels) * 1000L / sampleRate);
				}
				short[] block = Arrays.copyOf(buffer, n);
				int peak = 0;
				for (short s : block) {
					peak = Math.max(peak, Math.abs((int) s));
				}
				if (peak > maxAmplitude) {
					maxAmplitude = Math.min(peak, Short.MAX_VALUE);
				}
				try {
					output.writePCM(block, 0, block.length);
				} catch (IOException e) {
					dLog.e(TAG, "write failed", e);
					break;
				}
			}
			// read() blocks on a device; where it returns at once, keep to real time
			long ahead = framesRead * 1000L / sampleRate - (System.currentTimeMillis() - begin);
			if (ahead > 20) {
				try {
					Thread.sleep(ahead);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	/**
	 * Ends the capture and completes the WAV header.
	 */
	public void stop() {
		if (state != State.RECORDING) {
			dLog.e(TAG, "stop() in state " + state);
			state = State.ERROR;
			return;
		}
		state = State.STOPPED;
		if (captureThread != null) {
			try {
				captureThread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			captureThread = null;
		}
		try {
			audioRecord.stop();
		} catch (IllegalStateException e) {
			dLog.e(TAG, "AudioRecord stop failed", e);
		}
		closeOutput();
		dLog.d("recordstop", "rar stopped at " + System.currentTimeMillis());
	}

	/**
	 * Back to INITIALIZING with no output file, ready for setOutputFile and prepare. A running
	 * capture is stopped first. getStartTime keeps the last take's value.
	 */
	public void reset() {
		if (state == State.RECORDING) {
			stop();
		}
		closeOutput();
		filePath = null;
		state = audioRecord != null ? State.INITIALIZING : State.ERROR;
	}

	public void release() {
		if (state == State.RECORDING) {
			stop();
		}
		closeOutput();
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	private void closeOutput() {
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				dLog.e(TAG, "cannot finish " + filePath, e);
			}
			output = null;
		}
	}
}
