/*
 * Feeds KeyEffect synthetic stereo sine blocks and measures each output channel's pitch by
 * counting rising zero crossings. A pitch factor must scale both tones and keep the frame count
 * close to the input, and a factor of 1 or 0 must return each block unchanged.
 */
package com.solralix.ktv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyEffectTest {

	private static final int RATE = MusicConfig.SAMPLERATE;
	private static final int BLOCK = 2048;

	/** Interleaved stereo: 440 Hz on the left, 330 Hz on the right, frames from..from+n. */
	private static short[] tone(int from, int n) {
		short[] s = new short[n * 2];
		for (int i = 0; i < n; i++) {
			s[i * 2] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (from + i) / RATE));
			s[i * 2 + 1] = (short) (8000 * Math.sin(2 * Math.PI * 330 * (from + i) / RATE));
		}
		return s;
	}

	/** Frequency of one channel from its rising zero crossings, skipping the first 0.1 s. */
	private static double frequency(short[] s, int frames, int channel) {
		int first = -1, last = -1, count = 0;
		for (int i = RATE / 10; i < frames; i++) {
			if (s[(i - 1) * 2 + channel] < 0 && s[i * 2 + channel] >= 0) {
				if (first < 0) {
					first = i;
				} else {
					count++;
				}
				last = i;
			}
		}
		// count is the number of whole periods between the first and last crossing; e.g. with RATE
		// 44100, 49 periods over 4410 frames give 490 Hz.
		return count * (double) RATE / (last - first);
	}

	@Test
	public void keyShiftMovesBothChannelsByTheFactorAndKeepsTheLength() {
		KeyEffect effect = new KeyEffect(1.0f);
		effect.setPitch(1.122462f);
		int frames = RATE;
		// Extra room of BLOCK * 4 frames keeps arraycopy in range if a call returns more frames
		// than it got.
		short[] out = new short[frames * 2 + BLOCK * 4];
		int outFrames = 0;
		for (int pos = 0; pos < frames; pos += BLOCK) {
			short[] block = effect.doProcess(tone(pos, BLOCK));
			System.arraycopy(block, 0, out, outFrames * 2, block.length);
			outFrames += block.length / 2;
		}
		// Frames fed in, rounded up to whole blocks; e.g. 44100 frames with BLOCK 2048 make 22
		// blocks, 45056 frames.
		int in = (frames + BLOCK - 1) / BLOCK * BLOCK;
		// Output may lag the input by under RATE / 20 frames but must never exceed it.
		assertTrue("out " + outFrames + " of " + in, outFrames <= in && outFrames > in - RATE / 20);
		assertEquals(440 * 1.122462, frequency(out, outFrames, 0), 4);
		assertEquals(330 * 1.122462, frequency(out, outFrames, 1), 3);
	}

	@Test
	public void unitPitchPassesThroughUnchanged() {
		short[] block = tone(0, BLOCK);
		assertArrayEquals(block, new KeyEffect(1.0f).doProcess(block.clone()));
		assertArrayEquals(block, new KeyEffect(0f).doProcess(block.clone()));
	}
}
