package com.solralix.snake.entity;

/**
 * One sung character of a Row: its drawn length (duration / Lrc.TIME_LENGTH_SCALE), its duration
 * in ms and its pitch height from the score.
 */
public class Word {
	private int length;
	private int during;
	private int height;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getDuring() {
		return during;
	}

	public void setDuring(int during) {
		this.during = during;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
