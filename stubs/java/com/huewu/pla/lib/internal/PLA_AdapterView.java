package com.huewu.pla.lib.internal;

import android.view.View;
import android.widget.Adapter;

/**
 * Stand-in for PLA's PLA_AdapterView, written from the app's callers, which only use it as the
 * type of the list in OnItemClickListener (me.maxwin.view.XListView implements it).
 */
public interface PLA_AdapterView<T extends Adapter> {

	T getAdapter();

	public interface OnItemClickListener {

		/**
		 * position counts every header view of the list, as AdapterView positions do.
		 */
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}
}
