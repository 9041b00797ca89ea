/*
 * Java bindings to a native AAC encoder whose library loads when the class initializes;
 * FileAACOutput uses MIN_BUFFER_SIZE as bytes per channel per frame.
 */
package com.solralix.encode;

public class AACEncode {
	static {
		System.loadLibrary("FraunhoferAAC");
	}
	public static int MIN_BUFFER_SIZE = 2048;
	public native String init(String output, int channel,int bitrate, int sampleRate, int size);
	public native void encode(byte[] pcm);
	public native String release();
	public native String stringTest();
}
