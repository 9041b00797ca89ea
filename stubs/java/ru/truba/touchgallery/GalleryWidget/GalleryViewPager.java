package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Stand-in for touchgallery's GalleryViewPager, written from the app's callers: a ViewPager that
 * layouts inflate (R.id.viewer) to page through UrlPagerAdapter's pictures. No pinch zoom.
 */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
