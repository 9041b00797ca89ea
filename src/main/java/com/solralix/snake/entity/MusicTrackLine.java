package com.solralix.snake.entity;

/**
 * One bar of the pitch track: where it is drawn (x, y, length in pixels), the pitch value it
 * stands for (yValue), the pitch range of its row (soundRange) and its current colour.
 */
public class MusicTrackLine {
	private int x;
	private int y;
	private int length;
	private int yValue;
	private int soundRange;
	private int lineColor;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getyValue() {
		return yValue;
	}

	public void setyValue(int yValue) {
		this.yValue = yValue;
	}

	public int getSoundRange() {
		return soundRange;
	}

	public void setSoundRange(int soundRange) {
		this.soundRange = soundRange;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
}
