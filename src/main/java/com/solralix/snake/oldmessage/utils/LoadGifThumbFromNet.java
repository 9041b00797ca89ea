/*
 * Shows a GIF thumbnail from a local file when it exists; otherwise it shows the placeholder image
 * and progress bar and, unless fromnet is true, starts loadBmpFromNetTask. The task's callback
 * calls the same method again with the task's cache flag as fromnet, so a second cache miss does
 * not start a second download. One overload takes a local path or URL string, and the other takes
 * an XFile and uses its "300-0" picture URL.
 */
package com.solralix.snake.oldmessage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solralix.snake.oldmessage.oldentity.XFile;
import com.solralix.snake.oldmessage.tasks.loadBmpFromNetTask;
import com.solralix.snake.utils.OfflineUtil;
import com.solralix.widget.GIFView;

import java.io.File;

public class LoadGifThumbFromNet {
	public static void loadThumbFromNet(final Context context,final boolean fromnet,final GIFView gifView, final ImageView imageView, final String mediaData, final ProgressBar progressBar, final View.OnClickListener listener) {
		String path = mediaData;
		// URLs starting with "http", https included, map to a cache file path; other strings are
		// used as local paths, and a null string makes new File throw NullPointerException.
		if (path!=null&&path.startsWith("http")) {
			path = OfflineUtil.makeCacheBitmapPath(mediaData);
		}
		boolean read_cache = false;
		File file = new File(path);
		if (file.exists()) {
			gifView.setVisibility(View.VISIBLE);
			gifView.setFilePath(path);
			// The click listener is attached only when a cached file is found.
			if (listener != null) {
				gifView.setOnClickListener(listener);
			}
			read_cache = true;
		} 
		if (!read_cache) {
			// On a miss with fromnet false, the task runs and its callback retries; if the retry
			// passes cache as true and the file is still absent, no new task starts and the
			// loading views stay visible.
			if (!fromnet) {
				new loadBmpFromNetTask(context, new loadBmpFromNetTask.FromNetListener() {
					
					@Override
					public void fromNet(Movie movie, Bitmap bitmap, boolean cache, String id) {
						loadThumbFromNet(context,cache,gifView, imageView, mediaData, progressBar, listener);
					}
				}).execute(mediaData,null);	
			}
			
			// The placeholder image and spinner are optional; null views are skipped.
			if (imageView!=null) {
				imageView.setVisibility(View.VISIBLE);
			}
			if (progressBar!=null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			gifView.setVisibility(View.GONE);
			
		} else {
			if (imageView!=null) {
				imageView.setVisibility(View.GONE);
			}
			if (progressBar!=null) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	public static void loadThumbFromNet(final Context context,final boolean fromnet,final GIFView gifView, final ImageView imageView, final XFile mediaData, final ProgressBar progressBar, final View.OnClickListener listener) {
		// mediaData must be non-null; the URL is read again for the cache path and for the
		// download.
		String path = mediaData.getPicUrl("300-0");
		if (path!=null&&path.startsWith("http")) {
			path = OfflineUtil.makeCacheBitmapPath(mediaData.getPicUrl("300-0"));
		}
		boolean read_cache = false;
		File file = new File(path);
		if (file.exists()) {
			gifView.setVisibility(View.VISIBLE);
			gifView.setFilePath(path);
			if (listener != null) {
				gifView.setOnClickListener(listener);
			}
			read_cache = true;
		} 
		if (!read_cache) {
			if (!fromnet) {
				new loadBmpFromNetTask(context, new loadBmpFromNetTask.FromNetListener() {
					
					@Override
					public void fromNet(Movie movie, Bitmap bitmap, boolean cache, String id) {
						loadThumbFromNet(context,cache,gifView, imageView, mediaData, progressBar, listener);
					}
				}).execute(mediaData.getPicUrl("300-0"),null);	
			}
			
			if (imageView!=null) {
				imageView.setVisibility(View.VISIBLE);
			}
			if (progressBar!=null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			gifView.setVisibility(View.GONE);
			
		} else {
			if (imageView!=null) {
				imageView.setVisibility(View.GONE);
			}
			if (progressBar!=null) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}
}
