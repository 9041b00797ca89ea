package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the WeChat SDK's platformtools.Util, written from the app's callers (thumbnails for
 * shares and for LearnDetailActivity): only bmpToByteArray.
 */
public class Util {

	/**
	 * PNG bytes of the bitmap (null for a null bitmap, e.g. a drawing cache that was never drawn).
	 * Recycles the bitmap afterwards when needRecycle is set.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
