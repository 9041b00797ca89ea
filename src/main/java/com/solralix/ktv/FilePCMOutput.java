/*
 * Writes PCM bytes to a WAV file. prepare truncates the file and writes a 44-byte RIFF, fmt and
 * data header with zero sizes. write appends raw bytes and tallies their length. close patches
 * both size fields and closes the file.
 */
package com.solralix.ktv;

import com.solralix.snake.utils.dLog;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Wave format pcm file output
 * 
 *
 */
public class FilePCMOutput extends PCMOutput {

	private RandomAccessFile fWriter;

	private String fPath;

	private short nChannels;

	private int sRate;

	private short bSamples;

	private int payloadSize;

	public FilePCMOutput(String path, short bitsPerSample, short channels,
			int sampleRate, Effect pcmProcessor) {
		super(pcmProcessor);
		this.fPath = path;
		this.bSamples = bitsPerSample;
		this.nChannels = channels;
		this.sRate = sampleRate;
	}

	@Override
	public void prepare() throws IOException {
		fWriter = new RandomAccessFile(fPath, "rw");
		fWriter.setLength(0); 
		fWriter.writeBytes("RIFF");
		fWriter.writeInt(0); 
		fWriter.writeBytes("WAVE");
		fWriter.writeBytes("fmt ");
		// RandomAccessFile writes big-endian, so each number is byte-reversed to produce the
		// little-endian layout WAV uses.
		fWriter.writeInt(Integer.reverseBytes(16)); 
		fWriter.writeShort(Short.reverseBytes((short) 1)); 
		fWriter.writeShort(Short.reverseBytes(nChannels)); 
		fWriter.writeInt(Integer.reverseBytes(sRate)); 
		// For example, 44100 Hz, 16-bit mono gives a byte rate of 88200 and a block align of 2.
		fWriter.writeInt(Integer.reverseBytes(sRate * bSamples * nChannels / 8)); 
		fWriter.writeShort(Short.reverseBytes((short) (nChannels * bSamples / 8)));
		fWriter.writeShort(Short.reverseBytes(bSamples)); 
		fWriter.writeBytes("data");
		fWriter.writeInt(0); 
	}

	/**
	 * Arguments are passed straight through to RandomAccessFile.write(b, off, len), so count acts
	 * as the start index and offset as the length, which is the value payloadSize adds.
	 */
	@Override
	public void write(byte[] buffer, int count, int offset) throws IOException {
		fWriter.write(buffer, count, offset);
		this.payloadSize += offset;
	}

	@Override
	public void close() throws IOException {
		// Offset 4 holds the RIFF size, which is the payload plus the 36 header bytes after that
		// field; offset 40 holds the data size.
		fWriter.seek(4);
		fWriter.writeInt(Integer.reverseBytes(36 + this.payloadSize));
		fWriter.seek(40);
		fWriter.writeInt(Integer.reverseBytes(this.payloadSize));
		fWriter.close();
		dLog.d("recordstop", "file pcmoutput stop at "+System.currentTimeMillis());
	}

}
