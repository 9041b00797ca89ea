/*
 * Shifts the pitch of interleaved stereo 16-bit audio by running each channel through its own
 * Sonic stream. Sonic's output is collected into per-channel ShortBuffers of 57600 samples. Only
 * as many frames as both channels have ready are returned, and the surplus carries over to the
 * next call. Output length can therefore differ from input length.
 */
package com.solralix.ktv;

import java.nio.ShortBuffer;

public class KeyEffect implements Effect{

	ShortBuffer leftsb = ShortBuffer.allocate(57600);
	ShortBuffer rightsb = ShortBuffer.allocate(57600);

	private float pitch = 1.0f;
	private Sonic leftsonic, rightsonic;
	public KeyEffect(float pitch) {
		this.pitch = pitch;
		leftsonic = new Sonic(MusicConfig.SAMPLERATE, 1);
		rightsonic = new Sonic(MusicConfig.SAMPLERATE, 1);
		leftsonic.setPitch(pitch);
		rightsonic.setPitch(pitch);
		this.pitch = pitch;
	}

	synchronized public void setPitch(float pitch) {
		leftsonic.setPitch(pitch);
		rightsonic.setPitch(pitch);
	}

	@Override
	synchronized public short[] doProcess(short[] shorts) {
		// An odd trailing sample is dropped, since len counts whole left/right pairs.
		int len = shorts.length/2;
		short[] left = new short[len];
		short[] right = new short[len];
		for(int i = 0; i< len; i++){
			left[i] = shorts[i*2];
			right[i] = shorts[i*2+1];
		}
		process(leftsonic, leftsb, left);
		process(rightsonic, rightsb, right);
		int leftpos = this.leftsb.position(), rightpos = rightsb.position();
		// Example: with 1000 left and 980 right samples buffered, 1960 interleaved shorts are
		// returned and 20 left samples stay queued.
		int size = leftpos>rightpos?rightpos:leftpos;
		left = new short[size];
		right =new short[size];
		leftsb.rewind();
		rightsb.rewind();
		leftsb.get(left);
		rightsb.get(right);
		// compact() moves the unread tail to the front; resetting position to the leftover count
		// keeps only real samples, not the rest of the capacity.
		leftsb.compact();
		rightsb.compact();
		leftsb.position(leftpos - size);
		rightsb.position(rightpos - size);
		shorts = new short[size*2];
		for(int j=0; j < size; j++){
			shorts[j*2] = left[j];
			shorts[j*2+ 1] = right[j];
		}
		return shorts;
	}
	
	private static void process(Sonic sonic, ShortBuffer sb, short[] buf) {
		int outSize;
		// An empty input flushes Sonic and reads up to the buffer's free space, draining whatever
		// latency it holds.
		if (buf.length <= 0) {
			sonic.flushStream();
		} else {
			sonic.writeShortToStream(buf, buf.length);
		}
		short[] outBuffer = new short[buf.length > 0 ? buf.length : sb.remaining()];
		do {

			outSize = sonic.readShortFromStream(outBuffer, buf.length > 0 ? buf.length : sb.remaining());

			if (outSize > 0) {
				sb.put(outBuffer, 0, outSize);
			}

		} while (outSize > 0);
	}


	@Override
	public void clear() {
		leftsb.clear();
		rightsb.clear();
	}

}
