/*
 * Callback contract: gives a local file path and receives an upload result code with its XFile.
 */
package com.solralix.snake.entity.net;

public interface Uploadable {

	public void onUploaded(int code,XFile xfile);
	
	public String getFilePath();
}
