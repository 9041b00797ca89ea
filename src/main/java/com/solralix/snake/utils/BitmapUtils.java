package com.solralix.snake.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtils {

	/**
	 * Returns a new square bitmap holding the centre of source, rounded to a circle (corner
	 * radius half the side); outside the circle is transparent. source is left untouched, so the
	 * caller may recycle it.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		int left = (source.getWidth() - size) / 2;
		int top = (source.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF dst = new RectF(0, 0, size, size);
		float radius = size / 2f;
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(dst, radius, radius, paint);
		// SRC_IN keeps the picture only where the rounded shape was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}
}
