/*
 * Sample rate in Hz shared by the recorder, Sonic streams and reverb.
 */
package com.solralix.ktv;

public class MusicConfig {
	public static final int SAMPLERATE = 44100;
}
