/*
 * Scales samples in place by a gain and clamps them to the 16-bit range.
 */
package com.solralix.ktv;

import com.solralix.snake.utils.dLog;

public class VolumeEffect implements Effect{
	private float volume;
	public VolumeEffect(float volume) {
		this.volume = volume;
	}
	
	public void setVolume(float volume){
		this.volume = volume;
		dLog.d("volume",String.valueOf(volume));
	}
	
	public float getVolume() {
		return volume;
	}

	@Override
	public short[] doProcess(short[] shorts) {
		int len = shorts.length;
		float flow;
		for (int i = 0; i < len; i++) {
			// Example: volume 1.5 turns 30000 into 45000, clamped to 32767.
			flow = shorts[i] * volume;
			if (flow > Short.MAX_VALUE) {
				flow = Short.MAX_VALUE;
			} else if (flow < Short.MIN_VALUE) {
				flow = Short.MIN_VALUE;
			}
			shorts[i] = (short) flow;
		}
		return shorts;
	}
	@Override
	public void clear() {
	}
}
