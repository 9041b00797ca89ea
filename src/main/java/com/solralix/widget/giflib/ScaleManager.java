package com.solralix.widget.giflib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws a bitmap into a target rectangle with one of the scale modes below, after filling the
 * rectangle with bgColor (GIFView passes 3, FIT_CENTER).
 */
public class ScaleManager {
	/** Unscaled, centred. */
	public static final int CENTER = 0;
	/** Scaled to cover the rectangle, centred, the overflow cut off. */
	public static final int CENTER_CROP = 1;
	/** Stretched to the rectangle. */
	public static final int FIT_XY = 2;
	/** Scaled to fit inside the rectangle keeping its aspect, centred. */
	public static final int FIT_CENTER = 3;

	private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public static void drawImage(Canvas canvas, Bitmap bitmap, Rect dst, int scaleType, int bgColor) {
		Paint bg = new Paint();
		bg.setColor(bgColor);
		canvas.drawRect(dst, bg);
		float bw = bitmap.getWidth(), bh = bitmap.getHeight();
		float scale;
		switch (scaleType) {
		case FIT_XY:
			canvas.drawBitmap(bitmap, null, dst, paint);
			return;
		case CENTER_CROP:
			scale = Math.max(dst.width() / bw, dst.height() / bh);
			break;
		case FIT_CENTER:
			scale = Math.min(dst.width() / bw, dst.height() / bh);
			break;
		default:
			scale = 1;
			break;
		}
		float w = bw * scale, h = bh * scale;
		RectF target = new RectF(dst.exactCenterX() - w / 2, dst.exactCenterY() - h / 2,
				dst.exactCenterX() + w / 2, dst.exactCenterY() + h / 2);
		canvas.save();
		canvas.clipRect(dst);
		canvas.drawBitmap(bitmap, null, target, paint);
		canvas.restore();
	}
}
