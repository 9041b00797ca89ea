/*
 * Accepts a click only if more than 300 ms have passed since the last accepted one; the shared
 * static timestamp is unsynchronized.
 */
package com.solralix.snake.utils;

public class ClickUtil {
	
	private static final long DELAY = 300;
	
	private static long last = 0;

	public static boolean canClick() {
		if (System.currentTimeMillis() - last > DELAY) {
			last = System.currentTimeMillis();
			return true;
		}
		return false;
	}
}
