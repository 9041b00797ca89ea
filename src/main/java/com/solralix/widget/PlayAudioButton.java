/*
 * Button with black text that stores a play state set by its caller; the constants name the
 * expected states, but setPlayState accepts any int.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class PlayAudioButton extends Button {
    public static final int START=1;
    public static final int STOP=2;
    public static final int PAUSE=3;
    public static final int COMPLETE=4;
	/**
	 * Starts at 0, which matches none of the constants, so a new button has no named state until
	 * one is set.
	 */
	private int playState=0;
	public int getPlayState() {
		return playState;
	}
	public void setPlayState(int playState) {
		this.playState = playState;
	}
	public PlayAudioButton(Context context) {
		super(context);
		this.setTextColor(Color.BLACK);
	}
    public PlayAudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
		this.setTextColor(Color.BLACK);
    }

    public PlayAudioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		this.setTextColor(Color.BLACK);
    }
}
