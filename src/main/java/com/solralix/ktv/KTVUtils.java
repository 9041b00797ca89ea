/*
 * Reports whether a wired headset is plugged in, using the system AudioManager.
 */
package com.solralix.ktv;

import android.content.Context;
import android.media.AudioManager;

public class KTVUtils {
	public static boolean checkHeadphone(Context context){
		AudioManager audioManager =(AudioManager) context.getSystemService(
	    		Context.AUDIO_SERVICE);
		return audioManager.isWiredHeadsetOn();
	}
}
