package com.solralix.snake.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One timed lyric line: start (ms, offset already applied), duration (ms), its sung characters
 * and the lowest and highest pitch among them.
 */
public class Row {
	private int startTime;
	private int during;
	private int minSound;
	private int maxSound;
	private List<Word> words = new ArrayList<Word>();

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getDuring() {
		return during;
	}

	public void setDuring(int during) {
		this.during = during;
	}

	public int getMinSound() {
		return minSound;
	}

	public void setMinSound(int minSound) {
		this.minSound = minSound;
	}

	public int getMaxSound() {
		return maxSound;
	}

	public void setMaxSound(int maxSound) {
		this.maxSound = maxSound;
	}

	public List<Word> getWords() {
		return words;
	}

	public void setWords(List<Word> words) {
		this.words = words;
	}
}
