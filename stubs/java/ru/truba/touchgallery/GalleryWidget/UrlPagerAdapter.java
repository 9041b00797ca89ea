package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Stand-in for touchgallery's UrlPagerAdapter, written from the app's callers: one page per URL of
 * the caller's list, showing that picture (loaded with Picasso, a spinner until it arrives).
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
		String url = mResources.get(position);
		if (url == null || url.length() == 0) {
			progress.setVisibility(View.GONE);
		} else {
			Picasso.with(mContext).load(url).into(image, new Callback() {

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
		page.setTag(image);
		container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return page;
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
