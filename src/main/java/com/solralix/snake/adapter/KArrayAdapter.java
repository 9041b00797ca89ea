package com.solralix.snake.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

/**
 * An ArrayAdapter whose filter keeps every item. The caller refills the list itself on each
 * keystroke, so the list is shown as it is; ArrayAdapter's own filter would keep a stale copy
 * and drop the items that do not start with the typed text.
 */
public class KArrayAdapter<T> extends ArrayAdapter<T> {

	private final List<T> objects;
	private Filter filter;

	public KArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		this.objects = objects;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					return new FilterResults();
				}

				/**
				 * Counts the list here, on the main thread: the caller refills it there after the
				 * filtering has started, and the count handed on decides whether the list shows.
				 */
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					results.values = objects;
					results.count = objects.size();
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return filter;
	}
}
