/*
 * Horizontal LinearLayout with no added behaviour.
 */
package com.solralix.snake.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class RankHeaderView extends LinearLayout{

	public RankHeaderView(Context context) {
		super(context);
	}
}
