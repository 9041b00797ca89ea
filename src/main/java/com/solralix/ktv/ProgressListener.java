/*
 * Callback carrying a playback timestamp value during progress updates.
 */
package com.solralix.ktv;

public interface ProgressListener{
	public void onProgress(int timestmp);
	
}
