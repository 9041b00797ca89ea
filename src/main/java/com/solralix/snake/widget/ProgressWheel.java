/*
 * Draws a filled disc, a full rim ring and a progress arc over it, all sized from the padded area
 * in onDraw. setProgress stores the sweep and asks for a redraw; the constructor fixes widths,
 * colours and text once from the layout attributes.
 */
package com.solralix.snake.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.solralix.snake.R;

/**
 * Circular progress: a rim ring with an arc drawn clockwise from 12 o'clock over the progress,
 * given in degrees (0..360; PublishActivity passes percent*360/100, MusicDownload up to 300).
 * Colours, widths and an optional centre text come from the ProgressWheel styleable.
 */
public class ProgressWheel extends View {
	/**
	 * Sweep angle in degrees, already clamped by setProgress and read on each draw.
	 */
	private int progress;
	private final float barWidth;
	private final float rimWidth;
	private final String text;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One dip in pixels, used for the 4 dip stroke and 14 dip text defaults.
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		barWidth = a.getDimension(R.styleable.ProgressWheel_barWidth, 4 * dp);
		rimWidth = a.getDimension(R.styleable.ProgressWheel_rimWidth, 4 * dp);
		barPaint.setColor(a.getColor(R.styleable.ProgressWheel_barColor, 0xff3598db));
		rimPaint.setColor(a.getColor(R.styleable.ProgressWheel_rimColor, 0x33ffffff));
		circlePaint.setColor(a.getColor(R.styleable.ProgressWheel_circleColor, 0x00000000));
		textPaint.setColor(a.getColor(R.styleable.ProgressWheel_textColor, 0xffffffff));
		textPaint.setTextSize(a.getDimension(R.styleable.ProgressWheel_textSize, 14 * dp));
		text = a.getString(R.styleable.ProgressWheel_text);
		// All attributes are read before this, since the TypedArray must not be used after
		// recycling.
		a.recycle();
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Progress in degrees, clamped to 0..360. Callable from any thread. */
	public void setProgress(int degrees) {
		// For example, 400 becomes 360 and -5 becomes 0.
		progress = Math.max(0, Math.min(360, degrees));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Strokes are centred on the path, so subtracting the wider one keeps the ring inside: a
		// 100x100 view with 4 px strokes gives size 96, and the outer edge lands at 50+48+2 = 100.
		float size = Math.min(w, h) - Math.max(barWidth, rimWidth);
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;
		bounds.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
		canvas.drawCircle(cx, cy, size / 2, circlePaint);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// Angle 0 is 3 o'clock, so -90 starts at 12 and a sweep of 180 ends at 6 o'clock.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		// Shifting the baseline by half of ascent plus descent centres the text vertically on cy.
		if (text != null)
			canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
