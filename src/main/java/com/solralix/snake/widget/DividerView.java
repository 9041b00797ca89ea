/*
 * Draws a full-screen-width divider: a one-pixel line in the app's line color on the top row, with
 * a white line directly beneath it.
 */
package com.solralix.snake.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;

public class DividerView extends View {

	/**
	 * Each constructor creates this through init. onDraw only changes its color between the two
	 * lines.
	 */
	Paint mPaint;
	public DividerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DividerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DividerView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		mPaint = new Paint();
		mPaint.setStrokeWidth(1);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mPaint.setColor(SolraLixSnakeApp.app.getResources().getColor(R.color.line_color));
		canvas.drawLine(0, 0, SolraLixSnakeApp.screenwidth, 0, mPaint);
		
		mPaint.setColor(SolraLixSnakeApp.app.getResources().getColor(android.R.color.white));
		canvas.drawLine(0, 1, SolraLixSnakeApp.screenwidth, 1, mPaint);
	}

}
