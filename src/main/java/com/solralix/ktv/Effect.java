/*
 * A Processable stage that adds clear, which KTVRecorder calls after changing reverb settings.
 */
package com.solralix.ktv;

public interface Effect extends Processable {

	void clear();
	
}
