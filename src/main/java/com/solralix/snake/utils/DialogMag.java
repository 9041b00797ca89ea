package com.solralix.snake.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.solralix.snake.R;
import com.solralix.snake.oldtasks.ReportTask;

/**
 * The app's stock dialogs. The build* methods return the dialog unshown; the show* methods show
 * a report dialog whose confirm button files the report through ReportTask.
 */
public class DialogMag {

	/**
	 * An indeterminate progress dialog, for the caller to show and dismiss around its work. Back
	 * closes it, a touch outside does not.
	 */
	public static Dialog buildWaitingDialog(Context context, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * A question with OK (runs positive) and Cancel (just closes).
	 */
	public static Dialog build2ButtonDialog(Context context, String title, String message,
			DialogInterface.OnClickListener positive) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, positive)
				.setNegativeButton(R.string.cancel, null).create();
	}

	/**
	 * A notice with one OK button; listener may be null, then OK just closes it.
	 */
	public static Dialog build1ButtonDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, listener).create();
	}

	/**
	 * Asks why the item id of the given type (11 comment, 30 photo, ...) is reported, from
	 * R.array.report_items, and files the report. cancelable says whether Back or a touch outside
	 * may close the dialog; its Cancel button always does.
	 */
	public static void showSingleChioceDlg(String id, int type, Activity activity, boolean cancelable) {
		showReportDialog(id, type, activity, R.array.report_items, cancelable);
	}

	/**
	 * The same for an accompaniment (song id, type 58), with the reasons of
	 * R.array.music_repost_items.
	 */
	public static void showMusicReportDlg(String id, int type, Activity activity) {
		showReportDialog(id, type, activity, R.array.music_repost_items, true);
	}

	/**
	 * The first reason starts selected. Confirming sends the selected reason's index as the
	 * report reason, after the user has logged in if needed (ReportTask sends the user's token).
	 */
	private static void showReportDialog(final String id, final int type, final Activity activity,
			int itemsRes, boolean cancelable) {
		final int[] checked = { 0 };
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.report)
				.setSingleChoiceItems(itemsRes, checked[0], new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						checked[0] = which;
					}
				}).setPositiveButton(R.string.report_sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginHelper.login(activity, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								new ReportTask(id, type, activity, checked[0]).executeOnThreadPool();
							}
						});
					}
				}).setNegativeButton(R.string.cancel, null).create();
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
	}
}
