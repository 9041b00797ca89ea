/*
 * Static helpers for MediaStore and bitmaps: counting images and videos, looking up an image path
 * by id, building thumbnails, decoding with retries on memory errors, formatting durations and
 * rounding corners. getLocalImgThumbnail tries the system micro thumbnail first, then looks up the
 * file path and falls back to generateLocalImgThumbnail(String), which decodes through
 * loadLocalBitmap. The sized overload picks a power-of-two sample size from the image bounds,
 * decodes through loadLocalSmallBitmap, then scales to the exact size.
 */
package com.solralix.snake.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.provider.MediaStore;

public class MediaUtils {
	/**
	 * Only _ID is projected, because the counts need just the number of rows; the video query
	 * reuses it.
	 */
	private static final String[] PROJIMGCOUNT = { MediaStore.Images.Media._ID, };

	/**
	 * Equals DST_HEIGHT divided by DST_WIDTH (720 / 480).
	 */
	public static float ratioDst = 1.5f;

	public final static int MAX_AREA = 960000;

	public final static int DST_WIDTH = 480, DST_HEIGHT = 720;

	/**
	 * Returns 0 when the provider returns no cursor.
	 */
	public static int getImageCount(ContentResolver cr) {
		int imgCount = 0;
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				PROJIMGCOUNT, null, null, null);

		if (null != cursor) {
			imgCount = cursor.getCount();
			cursor.close();

		}

		return imgCount;
	}

	public static int getVideoCount(ContentResolver cr) {
		int vidcount = 0;
		Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJIMGCOUNT,
				null, null, null);
		if (null != c) {
			vidcount = c.getCount();
			c.close();

		}
		return vidcount;

	}

	public static String formatDurationFromMs(long duration) {
		// Rounds to the nearest second: 59,500 ms gives 60 s, "1:00"; 125,400 ms gives 125 s,
		// "2:05".
		int totalSeconds = (int) (duration + 500) / 1000;
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		String dString = String.valueOf(minutes) + ":"
				+ String.format("%1$02d", seconds);
		return dString;
	}

	/**
	 * Returns null when no row matches or the query fails.
	 */
	public static String getImagePath(ContentResolver cr, int imgid) {
		String[] PROJIMG = { MediaStore.Images.Media.DATA, };
		String where = MediaStore.Images.Media._ID + "=?";
		String[] whereval = { String.valueOf(imgid) };
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				PROJIMG, where, whereval, null);
		String fullpath = null;
		if (null != cursor) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				fullpath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));

			}
			cursor.close();

		}

		return fullpath;
	}

	public static Bitmap getLocalImgThumbnail(ContentResolver cr, int imgid) {

		Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(cr, imgid,
				MediaStore.Images.Thumbnails.MICRO_KIND, null);
		if (null == bmp) {
			String[] PROJIMG = { MediaStore.Images.Media.DATA, };
			String where = MediaStore.Images.Media._ID + "=?";
			String[] whereval = { String.valueOf(imgid) };
			Cursor cursor = cr.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJIMG,
					where, whereval, null);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					String fullpath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					bmp = generateLocalImgThumbnail(fullpath);

				}
				cursor.close();

			}

		}

		return bmp;
	}

	/**
	 * The sample size doubles while both halved dimensions still exceed the target. For 4000x3000
	 * to 480x360 the values are 2, 4, then 8, which decodes to 500x375. That result is then scaled
	 * to exactly 480x360, so the aspect ratio is not kept.
	 */
	public static Bitmap generateLocalImgThumbnail(String mediapath, int width,
			int height) {

		mediapath.toLowerCase();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mediapath, bounds);
		int sampleSize = 1;
		while (bounds.outWidth / (sampleSize * 2) > width
				&& bounds.outHeight / (sampleSize * 2) > height) {
			sampleSize = sampleSize * 2;
		}
		Bitmap mBitmap = loadLocalSmallBitmap(mediapath, sampleSize);
		if (null != mBitmap) {
			mBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, false);
		}
		return mBitmap;
	}

	/**
	 * Returns null for other extensions, for a failed decode, or for any error while scaling. The
	 * shorter side becomes 120: 600x400 gives 180x120, and 400x600 gives 120x180.
	 */
	public static Bitmap generateLocalImgThumbnail(String mediapath) {

		Bitmap mBitmap = null;
		String lowmediapath = mediapath.toLowerCase();
		if (lowmediapath.endsWith(".jpg") || lowmediapath.endsWith(".png")
				|| lowmediapath.endsWith(".gif")
				|| lowmediapath.endsWith(".jpeg")
				|| lowmediapath.endsWith(".bmp")) {

			Bitmap bmpRaw = loadLocalBitmap(mediapath);

			if (null != bmpRaw) {
				try {
					double widthD = (double) bmpRaw.getWidth()
							/ 120;
					double heightD = (double) bmpRaw.getHeight()
							/ 120;

					if (widthD > heightD) {
						mBitmap = Bitmap
								.createScaledBitmap(
										bmpRaw,
										(int) (bmpRaw.getWidth() / heightD),
										120, false);

					} else {
						mBitmap = Bitmap
								.createScaledBitmap(
										bmpRaw,
										120,
										(int) (bmpRaw.getHeight() / widthD),
										false);
					}

				} catch (Throwable e) {

				}
			}

		}

		return mBitmap;
	}

	public static Bitmap loadLocalBitmap(String fullpath) {
		Bitmap mBitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = null;

		options.inJustDecodeBounds = false;
		options.inPurgeable = true;

		// 内存不足时加大采样率重试，最多4次
		int trySimpleCount = 0;
		int sampleSize = 1;
		// Tries sample sizes 1, 2, 4 and 8 on OutOfMemoryError and returns null after four
		// failures. A decode that returns null without an error ends the loop at once.
		while (trySimpleCount < 4) {
			options.inSampleSize = sampleSize;
			try {
				bitmap = BitmapFactory.decodeFile(fullpath, options);

				break;
			} catch (OutOfMemoryError e) {
				bitmap = null;
				System.out.println("out of memery:" + sampleSize);
				sampleSize = sampleSize * 2;

				trySimpleCount++;

			}

		}
		mBitmap = bitmap;

		return mBitmap;

	}

	/**
	 * Same retry scheme as loadLocalBitmap, but it starts at base; base 8 tries 8, 16, 32 and 64.
	 */
	public static Bitmap loadLocalSmallBitmap(String fullpath, int base) {
		Bitmap mBitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = null;

		options.inJustDecodeBounds = false;
		options.inPurgeable = true;

		int trySimpleCount = 0;
		int sampleSize = base;
		while (trySimpleCount < 4) {
			options.inSampleSize = sampleSize;
			try {
				bitmap = BitmapFactory.decodeFile(fullpath, options);

				break;
			} catch (OutOfMemoryError e) {
				bitmap = null;
				System.out.println("out of memery:" + sampleSize);
				sampleSize = sampleSize * 2;

				trySimpleCount++;

			}

		}
		mBitmap = bitmap;

		return mBitmap;

	}

	public static String makeFlvThumbPath(String fullpath) {
		// E.g. "a.flv" becomes "a.flv.jpg".
		String flvThumbPath = fullpath + ".jpg";
		return flvThumbPath;
	}

	public static boolean isSDCardAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Draws an opaque white rounded rectangle, then draws the source with SRC_IN, so source pixels
	 * survive only inside that shape. The corner radii equal the width, so the corners are fully
	 * rounded and a square input comes out as a circle.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xffffffff);
        canvas.drawRoundRect(rectF, bitmap.getWidth(), bitmap.getWidth(), paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
