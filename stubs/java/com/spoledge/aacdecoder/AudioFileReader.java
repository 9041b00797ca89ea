/*
 * Part of the stand-in for the aacdecoder library's two-track player and file reader, which no
 * registry serves: AudioFileReader, the file reader of TWOAACPreview and TWOAACPlay.
 */
package com.spoledge.aacdecoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.solralix.ktv.MusicConfig;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Reads an audio file as 16-bit PCM at MusicConfig.SAMPLERATE with the channel count asked for
 * (mono is copied to both sides, stereo is averaged down to mono, other rates are resampled
 * linearly). A RIFF/WAVE file is read directly; anything else (the .aac tracks) goes through
 * MediaExtractor and MediaCodec, and open fails with an IOException when no audio track or
 * decoder is found.
 */
abstract class AudioFileReader {

	static final int RATE = MusicConfig.SAMPLERATE;

	static AudioFileReader open(String path, int channels) throws IOException {
		if (isWav(path)) {
			return new Wav(path, channels);
		}
		return new Decoded(path, channels);
	}

	/**
	 * Length of the file in ms, read from its header only, or -1 when it cannot be read or does not
	 * say.
	 */
	static long probeDurationMs(String path) {
		try {
			if (isWav(path)) {
				Wav wav = new Wav(path, 1);
				long ms = wav.getDurationMs();
				wav.close();
				return ms;
			}
			MediaExtractor extractor = new MediaExtractor();
			try {
				extractor.setDataSource(path);
				for (int i = 0; i < extractor.getTrackCount(); i++) {
					MediaFormat f = extractor.getTrackFormat(i);
					String mime = f.getString(MediaFormat.KEY_MIME);
					if (mime != null && mime.startsWith("audio/")) {
						return f.containsKey(MediaFormat.KEY_DURATION) ? f.getLong(MediaFormat.KEY_DURATION) / 1000 : -1;
					}
				}
			} finally {
				extractor.release();
			}
		} catch (Exception e) {
			// unreadable: length unknown
		}
		return -1;
	}

	private static boolean isWav(String path) throws IOException {
		if (path == null) {
			throw new IOException("no path");
		}
		byte[] head = new byte[12];
		RandomAccessFile f = new RandomAccessFile(path, "r");
		try {
			f.readFully(head);
		} catch (IOException e) {
			return false;
		} finally {
			f.close();
		}
		return new String(head, 0, 4, "US-ASCII").equals("RIFF")
				&& new String(head, 8, 4, "US-ASCII").equals("WAVE");
	}

	private final int channels;
	protected int srcRate = RATE;
	protected int srcChannels = 1;

	/** Source frames already mapped to the target channel count, not yet at the target rate. */
	private float[] frames = new float[0];
	private int frameCount;
	private double pos;
	private boolean sourceEnd;
	private short[] raw = new short[8192];

	protected AudioFileReader(int channels) {
		this.channels = channels;
	}

	/** Length in ms, or -1 when the file does not say. */
	abstract long getDurationMs();

	/** Reads interleaved source samples into buf, returns how many, or -1 at the end. */
	protected abstract int readSource(short[] buf) throws IOException;

	/** Moves the source to the given time. */
	protected abstract void seekSource(long us) throws IOException;

	abstract void close();

	long getDurationFrames() {
		long ms = getDurationMs();
		return ms < 0 ? -1 : ms * RATE / 1000;
	}

	/**
	 * Fills out with up to count frames and returns how many were written; 0 only at the end.
	 */
	int read(short[] out, int count) throws IOException {
		int done = 0;
		while (done < count) {
			double step = srcRate / (double) RATE;
			int i = (int) pos;
			if (i + 1 >= frameCount) {
				if (sourceEnd) {
					if (i < frameCount) {
						// last frame, nothing to interpolate towards
						for (int c = 0; c < channels; c++) {
							out[done * channels + c] = clip(frames[i * channels + c]);
						}
						done++;
						pos += step;
					}
					break;
				}
				fill();
				continue;
			}
			float f = (float) (pos - i);
			for (int c = 0; c < channels; c++) {
				float v = frames[i * channels + c] * (1 - f) + frames[(i + 1) * channels + c] * f;
				out[done * channels + c] = clip(v);
			}
			done++;
			pos += step;
		}
		return done;
	}

	/** Moves to the given frame at the target rate. */
	void seekFrames(long frame) throws IOException {
		seekSource(Math.max(0, frame) * 1000000L / RATE);
		frameCount = 0;
		pos = 0;
		sourceEnd = false;
	}

	/** Drops the frames before pos and appends the next source block. */
	private void fill() throws IOException {
		int drop = Math.min((int) pos, frameCount);
		System.arraycopy(frames, drop * channels, frames, 0, (frameCount - drop) * channels);
		frameCount -= drop;
		pos -= drop;
		int n = readSource(raw);
		if (n < 0) {
			sourceEnd = true;
			return;
		}
		int sc = Math.max(1, srcChannels);
		int got = n / sc;
		if ((frameCount + got) * channels > frames.length) {
			frames = java.util.Arrays.copyOf(frames, (frameCount + got) * channels * 2);
		}
		for (int k = 0; k < got; k++) {
			int s = k * sc;
			int d = (frameCount + k) * channels;
			if (channels == 1) {
				frames[d] = sc == 1 ? raw[s] : (raw[s] + raw[s + 1]) / 2f;
			} else {
				frames[d] = raw[s];
				frames[d + 1] = sc == 1 ? raw[s] : raw[s + 1];
			}
		}
		frameCount += got;
	}

	private static short clip(float v) {
		return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
	}

	/** 16-bit PCM WAV, as RehearsalAudioRecorder writes it. */
	private static class Wav extends AudioFileReader {
		private final RandomAccessFile file;
		private long dataStart, dataSize;
		private int blockAlign;
		private long readPos;
		private byte[] bytes = new byte[0];

		Wav(String path, int channels) throws IOException {
			super(channels);
			file = new RandomAccessFile(path, "r");
			try {
				file.seek(12);
				boolean fmt = false;
				while (file.getFilePointer() + 8 <= file.length()) {
					byte[] id = new byte[4];
					file.readFully(id);
					long size = Integer.reverseBytes(file.readInt()) & 0xffffffffL;
					String name = new String(id, "US-ASCII");
					if (name.equals("fmt ")) {
						long next = file.getFilePointer() + size;
						int format = Short.reverseBytes(file.readShort());
						srcChannels = Short.reverseBytes(file.readShort());
						srcRate = Integer.reverseBytes(file.readInt());
						file.readInt();
						blockAlign = Short.reverseBytes(file.readShort());
						int bits = Short.reverseBytes(file.readShort());
						if (format != 1 || bits != 16 || srcChannels < 1 || srcRate <= 0) {
							throw new IOException("not 16-bit PCM: " + path);
						}
						fmt = true;
						file.seek(next + (size & 1));
					} else if (name.equals("data")) {
						dataStart = file.getFilePointer();
						long rest = file.length() - dataStart;
						// a take cut short may leave the size at 0
						dataSize = size == 0 || size > rest ? rest : size;
						break;
					} else {
						file.seek(file.getFilePointer() + size + (size & 1));
					}
				}
				if (!fmt || dataStart == 0) {
					throw new IOException("bad wav file: " + path);
				}
			} catch (IOException e) {
				file.close();
				throw e;
			}
			dataSize -= dataSize % blockAlign;
			file.seek(dataStart);
		}

		@Override
		long getDurationMs() {
			return dataSize / blockAlign * 1000L / srcRate;
		}

		@Override
		protected int readSource(short[] buf) throws IOException {
			int want = (int) Math.min(buf.length / srcChannels * blockAlign, dataSize - readPos);
			if (want <= 0) {
				return -1;
			}
			if (bytes.length < want) {
				bytes = new byte[want];
			}
			file.seek(dataStart + readPos);
			int n = file.read(bytes, 0, want);
			if (n <= 0) {
				return -1;
			}
			n -= n % 2;
			if (n <= 0) {
				return -1;
			}
			readPos += n;
			ByteBuffer.wrap(bytes, 0, n).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buf, 0, n / 2);
			return n / 2;
		}

		@Override
		protected void seekSource(long us) {
			long frame = us * srcRate / 1000000L;
			readPos = Math.min(dataSize, frame * blockAlign);
		}

		@Override
		void close() {
			try {
				file.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	/** Any format the device can decode, through MediaExtractor and MediaCodec. */
	private static class Decoded extends AudioFileReader {
		private static final long TIMEOUT_US = 10000;
		private final MediaExtractor extractor;
		private final MediaCodec codec;
		private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		private long durationUs = -1;
		private boolean inputDone, outputDone;
		/** After a seek, decoded samples before this time are dropped. */
		private long skipUntilUs = -1;
		/** Decoded samples not handed out yet. */
		private short[] pending = new short[0];
		private int pendingPos, pendingLen;

		Decoded(String path, int channels) throws IOException {
			super(channels);
			extractor = new MediaExtractor();
			MediaCodec c = null;
			try {
				extractor.setDataSource(path);
				MediaFormat format = null;
				for (int i = 0; i < extractor.getTrackCount(); i++) {
					MediaFormat f = extractor.getTrackFormat(i);
					String mime = f.getString(MediaFormat.KEY_MIME);
					if (mime != null && mime.startsWith("audio/")) {
						extractor.selectTrack(i);
						format = f;
						break;
					}
				}
				if (format == null) {
					throw new IOException("no audio track in " + path);
				}
				srcRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
				srcChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
				if (format.containsKey(MediaFormat.KEY_DURATION)) {
					durationUs = format.getLong(MediaFormat.KEY_DURATION);
				}
				c = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
				c.configure(format, null, null, 0);
				c.start();
			} catch (Exception e) {
				if (c != null) {
					c.release();
				}
				extractor.release();
				throw e instanceof IOException ? (IOException) e : new IOException("cannot decode " + path, e);
			}
			codec = c;
		}

		@Override
		long getDurationMs() {
			return durationUs < 0 ? -1 : durationUs / 1000;
		}

		@Override
		protected int readSource(short[] buf) throws IOException {
			int idle = 0;
			while (pendingPos >= pendingLen && !outputDone) {
				if (!inputDone) {
					int in = codec.dequeueInputBuffer(TIMEOUT_US);
					if (in >= 0) {
						ByteBuffer b = codec.getInputBuffer(in);
						int size = extractor.readSampleData(b, 0);
						if (size < 0) {
							codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else {
							codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
							extractor.advance();
						}
					}
				}
				int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
				if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					MediaFormat f = codec.getOutputFormat();
					if (f.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
						srcRate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE);
					}
					if (f.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
						srcChannels = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
					}
					continue;
				}
				if (out < 0) {
					if (++idle > 500) {
						throw new IOException("decoder stalled");
					}
					continue;
				}
				idle = 0;
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					outputDone = true;
				}
				ByteBuffer b = codec.getOutputBuffer(out);
				if (b != null && info.size > 0) {
					b.position(info.offset);
					b.limit(info.offset + info.size);
					ShortBuffer sb = b.order(ByteOrder.nativeOrder()).asShortBuffer();
					int skip = 0;
					if (skipUntilUs > info.presentationTimeUs) {
						skip = (int) ((skipUntilUs - info.presentationTimeUs) * srcRate / 1000000L) * srcChannels;
					}
					pendingLen = sb.remaining();
					if (skip < pendingLen) {
						skipUntilUs = -1;
					}
					if (pending.length < pendingLen) {
						pending = new short[pendingLen];
					}
					sb.get(pending, 0, pendingLen);
					pendingPos = Math.min(skip, pendingLen);
				}
				codec.releaseOutputBuffer(out, false);
			}
			if (pendingPos >= pendingLen) {
				return -1;
			}
			int n = Math.min(buf.length / srcChannels * srcChannels, pendingLen - pendingPos);
			System.arraycopy(pending, pendingPos, buf, 0, n);
			pendingPos += n;
			return n;
		}

		@Override
		protected void seekSource(long us) {
			extractor.seekTo(us, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			codec.flush();
			pendingPos = pendingLen = 0;
			inputDone = false;
			outputDone = false;
			skipUntilUs = us;
		}

		@Override
		void close() {
			try {
				codec.stop();
			} catch (Exception e) {
				// already stopped
			}
			codec.release();
			extractor.release();
		}
	}
}
