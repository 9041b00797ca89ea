/*
 * A single transform on 16-bit samples, implemented by effects and PCMOutput.
 */
package com.solralix.ktv;

public interface Processable {
	public short[] doProcess(short[] shorts);
}
