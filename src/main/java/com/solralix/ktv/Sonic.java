package com.solralix.ktv;

/**
 * Shifts the pitch of a 16-bit PCM stream and keeps its duration. Two stages run on the stream:
 * first it is stretched in time by the pitch factor with WSOLA (Hann-windowed frames, 50% overlap,
 * each frame taken from where it best continues the previous one, so the pitch is kept), then it
 * is resampled by the same factor with linear interpolation, which restores the length and moves
 * every frequency by the factor. For example, a factor of 1.1224620 (two semitones up) turns a 440
 * Hz tone of one second into a 493.9 Hz tone of one second.
 * Counts are in frames (one sample per channel); samples are interleaved when there are several
 * channels. At pitch 1.0, with nothing held inside, input passes through untouched and without
 * delay. Otherwise the stages hold back about 40 ms, which flushStream releases.
 */
public class Sonic {

	private final int channels;
	/** Synthesis hop: half a frame, 12.5 ms. */
	private final int hop;
	private final int frameLen;
	/** How far (in frames) a frame may move from its ideal position to fit the previous one. */
	private final int seekRadius;
	private final float[] window;

	private float pitch = 1.0f;
	/** True while the stages hold state, i.e. after any input was processed at a pitch other than 1. */
	private boolean active;

	// stretch stage: input kept from absolute frame inBase on
	private float[] in = new float[0];
	private int inFrames;
	private long inBase;
	private double anaPos;
	private long prevPos = -1;
	private float[] ola;

	// resample stage
	private float[] mid = new float[0];
	private int midFrames;
	private double rsPos;

	// output not read yet
	private short[] out = new short[0];
	private int outFrames;

	private long totalIn, totalProduced;

	public Sonic(int sampleRate, int numChannels) {
		this.channels = numChannels;
		this.hop = Math.max(16, sampleRate / 80);
		this.frameLen = hop * 2;
		this.seekRadius = hop * 2 / 3;
		this.window = new float[frameLen];
		for (int i = 0; i < frameLen; i++) {
			// periodic Hann: two windows half a frame apart sum to exactly 1
			window[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / frameLen));
		}
		this.ola = new float[frameLen * channels];
	}

	/**
	 * Factor applied to every frequency: 2 is an octave up, 0.5 an octave down. Takes effect on
	 * the next written block.
	 */
	public void setPitch(float pitch) {
		if (pitch > 0) {
			this.pitch = pitch;
		}
	}

	public void writeShortToStream(short[] samples, int numSamples) {
		if (numSamples <= 0) {
			return;
		}
		totalIn += numSamples;
		if (!active && pitch == 1.0f) {
			ensureOut(numSamples);
			System.arraycopy(samples, 0, out, outFrames * channels, numSamples * channels);
			outFrames += numSamples;
			totalProduced += numSamples;
			return;
		}
		active = true;
		appendInput(samples, numSamples);
		runStages();
	}

	/**
	 * Copies up to maxSamples frames of output into samples and returns how many were copied; 0
	 * when none is ready.
	 */
	public int readShortFromStream(short[] samples, int maxSamples) {
		int n = Math.min(maxSamples, outFrames);
		if (n <= 0) {
			return 0;
		}
		System.arraycopy(out, 0, samples, 0, n * channels);
		System.arraycopy(out, n * channels, out, 0, (outFrames - n) * channels);
		outFrames -= n;
		return n;
	}

	/**
	 * Pushes everything still held through both stages, so output now matches all input written,
	 * frame for frame, and starts the stages afresh for the next write.
	 */
	public void flushStream() {
		if (!active) {
			return;
		}
		float[] silence = new float[hop * channels];
		int guard = 0;
		while (totalProduced < totalIn && guard++ < 10000) {
			appendInput(silence, hop);
			runStages();
		}
		long excess = totalProduced - totalIn;
		if (excess > 0) {
			outFrames -= (int) Math.min(excess, outFrames);
		} else if (excess < 0) {
			ensureOut((int) -excess);
			java.util.Arrays.fill(out, outFrames * channels, (outFrames + (int) -excess) * channels, (short) 0);
			outFrames += (int) -excess;
		}
		inFrames = 0;
		inBase = 0;
		anaPos = 0;
		prevPos = -1;
		java.util.Arrays.fill(ola, 0);
		midFrames = 0;
		rsPos = 0;
		totalIn = 0;
		totalProduced = 0;
		active = false;
	}

	private void appendInput(short[] samples, int frames) {
		ensureIn(frames);
		int base = inFrames * channels;
		for (int i = 0; i < frames * channels; i++) {
			in[base + i] = samples[i];
		}
		inFrames += frames;
	}

	private void appendInput(float[] samples, int frames) {
		ensureIn(frames);
		System.arraycopy(samples, 0, in, inFrames * channels, frames * channels);
		inFrames += frames;
	}

	private void runStages() {
		stretch();
		resample();
	}

	/**
	 * WSOLA: every output hop places one frame. Its ideal input position advances by hop/pitch;
	 * within seekRadius of that, the start whose first half best matches what naturally follows
	 * the previous frame is taken.
	 */
	private void stretch() {
		while (true) {
			long ideal = Math.round(anaPos);
			long lo = Math.max(inBase, ideal - seekRadius);
			long hi = ideal + seekRadius;
			long end = inBase + inFrames;
			if (hi + frameLen > end || (prevPos >= 0 && prevPos + hop + frameLen > end)) {
				break;
			}
			long best = prevPos < 0 ? Math.max(inBase, ideal) : bestMatch(prevPos + hop, lo, hi);
			int src = (int) (best - inBase) * channels;
			for (int i = 0; i < frameLen; i++) {
				float w = window[i];
				for (int c = 0; c < channels; c++) {
					ola[i * channels + c] += in[src + i * channels + c] * w;
				}
			}
			ensureMid(hop);
			System.arraycopy(ola, 0, mid, midFrames * channels, hop * channels);
			midFrames += hop;
			System.arraycopy(ola, hop * channels, ola, 0, hop * channels);
			java.util.Arrays.fill(ola, hop * channels, frameLen * channels, 0);
			prevPos = best;
			anaPos += hop / (double) pitch;
			long keepFrom = Math.min(prevPos + hop, Math.round(anaPos) - seekRadius);
			dropInput(keepFrom);
		}
	}

	private long bestMatch(long natural, long lo, long hi) {
		int t = (int) (natural - inBase);
		long best = natural >= lo && natural <= hi ? natural : lo;
		double bestScore = -Double.MAX_VALUE;
		for (long cand = lo; cand <= hi; cand += 2) {
			double score = similarity(t, (int) (cand - inBase));
			if (score > bestScore) {
				bestScore = score;
				best = cand;
			}
		}
		// refine the coarse pick by one frame either side
		for (long cand = best - 1; cand <= best + 1; cand += 2) {
			if (cand >= lo && cand <= hi) {
				double score = similarity(t, (int) (cand - inBase));
				if (score > bestScore) {
					bestScore = score;
					best = cand;
				}
			}
		}
		return best;
	}

	/** Correlation of the two half frames (channels summed), normalised by the candidate's energy. */
	private double similarity(int a, int b) {
		double dot = 0, energy = 1e-9;
		for (int i = 0; i < hop; i += 2) {
			float x = 0, y = 0;
			for (int c = 0; c < channels; c++) {
				x += in[(a + i) * channels + c];
				y += in[(b + i) * channels + c];
			}
			dot += x * y;
			energy += y * y;
		}
		return dot / Math.sqrt(energy);
	}

	private void dropInput(long keepFrom) {
		int drop = (int) Math.min(inFrames, keepFrom - inBase);
		if (drop <= 0) {
			return;
		}
		System.arraycopy(in, drop * channels, in, 0, (inFrames - drop) * channels);
		inFrames -= drop;
		inBase += drop;
	}

	/** Reads the stretched stream at steps of pitch, which shifts it and brings back the length. */
	private void resample() {
		while (rsPos + 1 < midFrames) {
			int i = (int) rsPos;
			float f = (float) (rsPos - i);
			ensureOut(1);
			int o = outFrames * channels;
			for (int c = 0; c < channels; c++) {
				float v = mid[i * channels + c] * (1 - f) + mid[(i + 1) * channels + c] * f;
				out[o + c] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
			}
			outFrames++;
			totalProduced++;
			rsPos += pitch;
		}
		int drop = Math.min((int) rsPos, midFrames);
		if (drop > 0) {
			System.arraycopy(mid, drop * channels, mid, 0, (midFrames - drop) * channels);
			midFrames -= drop;
			rsPos -= drop;
		}
	}

	private void ensureIn(int more) {
		if ((inFrames + more) * channels > in.length) {
			in = java.util.Arrays.copyOf(in, (inFrames + more) * channels * 2);
		}
	}

	private void ensureMid(int more) {
		if ((midFrames + more) * channels > mid.length) {
			mid = java.util.Arrays.copyOf(mid, (midFrames + more) * channels * 2);
		}
	}

	private void ensureOut(int more) {
		if ((outFrames + more) * channels > out.length) {
			out = java.util.Arrays.copyOf(out, (outFrames + more) * channels * 2);
		}
	}
}
