/*
 * Encodes incoming PCM bytes to an AAC file through the native AACEncode. prepare creates the
 * encoder with a frame of MIN_BUFFER_SIZE bytes per channel. write splits data into whole frames,
 * encoding each one and carrying any partial tail into the next write. close discards the tail and
 * releases the encoder.
 */
package com.solralix.ktv;

import com.solralix.encode.AACEncode;

import java.io.IOException;

/**
 * AAC format pcm file output
 * 
 *
 */
public class FileAACOutput extends PCMOutput {

	private int bitrate;

	private int channels;

	private int sampleRate;

	@SuppressWarnings("unused")
	private int bitsPerSample;

	private String output;

	private AACEncode aacEncoder;

	public FileAACOutput(Processable processable, int bitrate, int channels,
			int sampleRate, int bitsPerSample, String output) {
		super(processable);
		this.bitrate = bitrate;
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.bitsPerSample = bitsPerSample;
		this.output = output;
	}

	@Override
	public void prepare() throws IOException {
		aacEncoder = new AACEncode();
		aacEncoder.init(output, channels, bitrate, sampleRate, channels
				* AACEncode.MIN_BUFFER_SIZE);
	}

	// leftover bytes that did not fill a whole encoder frame
	byte[] unencodeBytes;

	/**
	 * Uses buffer.length and ignores count and offset. For example, with 2 channels a frame is
	 * 4096 bytes: a 6000-byte buffer plus a 3000-byte tail makes 9000 bytes, so times is 3 with
	 * hasLeft. Frames at 0 and 4096 are encoded and the last 808 bytes become the new tail.
	 */
	@Override
	protected synchronized void write(byte[] buffer, int count, int offset)
			throws IOException {
		// Writes made before prepare or after close are dropped.
		if (aacEncoder != null) {
			// One array is reused for every frame, so encode receives the same array each time.
			byte[] encodebyte = new byte[AACEncode.MIN_BUFFER_SIZE * channels];
			byte[] optbyte;
			if (unencodeBytes != null && unencodeBytes.length > 0) {
				optbyte = new byte[buffer.length + unencodeBytes.length];
				System.arraycopy(unencodeBytes, 0, optbyte, 0,
						unencodeBytes.length);
				System.arraycopy(buffer, 0, optbyte, unencodeBytes.length,
						buffer.length);
				unencodeBytes = null;
			} else {
				optbyte = new byte[buffer.length];
				System.arraycopy(buffer, 0, optbyte, 0, buffer.length);
			}
			int times;
			boolean hasLeft = false;
			if (optbyte.length % (AACEncode.MIN_BUFFER_SIZE * channels) == 0) {
				times = optbyte.length / (AACEncode.MIN_BUFFER_SIZE * channels);
			} else {
				times = optbyte.length / (AACEncode.MIN_BUFFER_SIZE * channels)
						+ 1;
				hasLeft = true;
			}

			for (int i = 0; i < times; i++) {
				if (hasLeft && i == times - 1) {
					unencodeBytes = new byte[optbyte.length
							% (AACEncode.MIN_BUFFER_SIZE * channels)];
					System.arraycopy(optbyte, i
							* (AACEncode.MIN_BUFFER_SIZE * channels),
							unencodeBytes, 0, unencodeBytes.length);
				} else {
					System.arraycopy(optbyte, i
							* (AACEncode.MIN_BUFFER_SIZE * channels),
							encodebyte, 0, encodebyte.length);
					aacEncoder.encode(encodebyte);
				}

			}
		}
	}

	/**
	 * A trailing partial frame is discarded rather than padded and encoded.
	 */
	@Override
	public synchronized void close() throws IOException {
		if (unencodeBytes != null) {
			unencodeBytes = null;
		}
		aacEncoder.release();
		aacEncoder = null;
	}

}
