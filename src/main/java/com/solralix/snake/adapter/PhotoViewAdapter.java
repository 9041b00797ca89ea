/*
 * Thin subclass of the gallery library's UrlPagerAdapter that passes the context and the list of
 * image URLs straight through to it.
 */
package com.solralix.snake.adapter;

import android.content.Context;

import java.util.List;

import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class PhotoViewAdapter extends UrlPagerAdapter {

	public PhotoViewAdapter(Context context, List<String> resources) {
		super(context, resources);
	}
}
