/*
 * Adds a single echo: each sample gets the sample delaySamples earlier, scaled by decay, clamped
 * to 16 bits. A history of the last delaySamples samples is kept between calls in a 115200-sample
 * buffer. delaySamples plus one input's length must fit in it, or ShortBuffer.put throws
 * BufferOverflowException.
 */
package com.solralix.ktv;

import java.nio.ShortBuffer;

public class ReverbEffect implements Effect {

	private int delayMilliseconds = 200;
	/**
	 * 200 ms at 44100 Hz gives 8820 samples; the constructor then overwrites both values.
	 */
	private int delaySamples = (int) (delayMilliseconds
			* MusicConfig.SAMPLERATE * 1.0f / 1000);
	private float decay;
	private ShortBuffer shortBuffer = ShortBuffer.allocate(115200);

	public ReverbEffect(int delayMilliseconds, float decay) {
		setDelayMilliseconds(delayMilliseconds);
		this.decay = decay;
	}

	synchronized public void setDelayMilliseconds(int delayMilliseconds) {
		this.delayMilliseconds = delayMilliseconds;
		this.delaySamples = (int) (delayMilliseconds * 44.1f);
	}

	synchronized public void setDecay(float decay) {
		this.decay = decay;
	}

	@Override
	synchronized public void clear() {
		// Rewinding sets position to 0, so the stored history is discarded and overwritten.
		shortBuffer.rewind();
	}




	
	@Override
	synchronized public short[] doProcess(short[] shorts) {
		shortBuffer.put(shorts);
		ShortBuffer sb = ShortBuffer.allocate(115200);
		// This body runs at most once per call, because it leaves the position exactly at
		// delaySamples.
		while (shortBuffer.position() > delaySamples) {
			short[] pending = new short[shortBuffer.position()];
			shortBuffer.rewind();
			shortBuffer.get(pending);
			reverb(pending);
			int outputsize = pending.length-delaySamples;
			// Example: at 8820 delay with 1024-sample inputs, the first eight calls return input
			// unchanged; at the ninth, 9216 buffered samples exceed 8820 and the last 1024
			// processed ones are returned.
			sb.put(pending, pending.length - shorts.length, shorts.length);
			shortBuffer.rewind();
			// Keeps the newest delaySamples samples as history for the next call.
			shortBuffer.put(pending, outputsize, delaySamples);
			
		}
		// Not enough history yet, so the dry input is returned.
		if(shorts.length> sb.position() ){
			
			return shorts;
		}
		short[] processed = new short[shorts.length];
		sb.rewind();
		sb.get(processed);
		return processed;
	}

	private  void reverb(short[] buf) {
		short inputData;
		for (int i = 0; i < buf.length - delaySamples; i++) {
			inputData = buf[i];
			float flow = buf[i + delaySamples] + inputData * decay;
			buf[i + delaySamples] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, flow));
		}

	}
}
