/*
 * State codes passed to onPreviewStateChanged by preview playback.
 */
package com.solralix.ktv;

public interface PlayStateListener{
	public static final int INIT = 0,
	PREPARED =1,
	PLAY = 2,
	STOP = 3,
	COMPLETE = 4;
	
	public void onPreviewStateChanged(int state);
}
