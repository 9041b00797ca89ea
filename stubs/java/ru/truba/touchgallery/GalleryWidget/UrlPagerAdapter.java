package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solralix.snake.utils.OfflineUtil;
import com.solralix.snake.utils.dLog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Stand-in for touchgallery's UrlPagerAdapter, written from the app's callers: one page per URL of
 * the caller's list, showing that picture (a spinner until it arrives). Each picture is downloaded
 * into the app's picture cache (OfflineUtil.makeCacheBitmapPath), from which the viewer's "save"
 * copies it.
 * <p>
 * The list is kept by reference, so after the caller removes an entry, notifyDataSetChanged()
 * rebuilds the pages from the list as it is now.
 */
public class UrlPagerAdapter extends PagerAdapter {

	protected final Context mContext;
	protected final List<String> mResources;

	public UrlPagerAdapter(Context context, List<String> resources) {
		mContext = context;
		mResources = resources;
	}

	@Override
	public int getCount() {
		return mResources == null ? 0 : mResources.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FrameLayout page = new FrameLayout(mContext);
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		final ProgressBar progress = new ProgressBar(mContext);
		page.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		final String url = mResources.get(position);
		if (url == null || url.length() == 0) {
			progress.setVisibility(View.GONE);
		} else {
			final ImageView target = image;
			final File cached = new File(OfflineUtil.makeCacheBitmapPath(url));
			new Thread(new Runnable() {

				@Override
				public void run() {
					final boolean got = cached.isFile() || download(url, cached);
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							if (!got) {
								progress.setVisibility(View.GONE);
								return;
							}
							Picasso.with(mContext).load(cached).into(target, new Callback() {

								@Override
								public void onSuccess() {
									progress.setVisibility(View.GONE);
								}

								@Override
								public void onError() {
									progress.setVisibility(View.GONE);
								}
							});
						}
					});
				}
			}).start();
		}
		page.setTag(image);
		container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return page;
	}

	/** Downloads url into file (through a temporary file beside it); false when it fails. */
	private static boolean download(String url, File file) {
		File part = new File(file.getPath() + ".part");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
				connection.disconnect();
			}
			return part.renameTo(file);
		} catch (IOException e) {
			dLog.e("UrlPagerAdapter", "picture not loaded: " + url, e);
			part.delete();
			return false;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View page = (View) object;
		Picasso.with(mContext).cancelRequest((ImageView) page.getTag());
		container.removeView(page);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Every page is rebuilt on notifyDataSetChanged, since entries may have been removed.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
