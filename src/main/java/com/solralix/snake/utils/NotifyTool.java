/*
 * Posts status-bar notifications on the news_notice layout, filling its text and time views; each
 * one opens HomeActivity as a new task with the activities above it cleared. Download progress
 * goes to one fixed id, so each call replaces the previous entry, and cancelDownloadProgress
 * removes it. pushNotifation checks seven lists of a Notice and posts one notification for each
 * non-empty list, with all system defaults and a fromnotice extra. Every method reaches the system
 * through the static SolraLixSnakeApp.app context.
 */
package com.solralix.snake.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.solralix.snake.HomeActivity;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.Notice;
import com.solralix.snake.entity.Song;

public class NotifyTool {
	/**
	 * Meant to be called repeatedly with a rising percentage; the shared id makes each call update
	 * the same entry instead of stacking a new one.
	 */
	public static void notifyDownloadProgress(Song song,int percentage){
		Notification n = new Notification(R.drawable.icon, "",
				System.currentTimeMillis());
		// ONLY_ALERT_ONCE together with zero defaults keeps repeated updates silent, and
		// AUTO_CANCEL removes the entry when the user taps it.
		n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults = 0;
		NotificationManager nm = (NotificationManager) SolraLixSnakeApp.app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews contentView = new RemoteViews(
				SolraLixSnakeApp.app.getPackageName(),
				R.layout.news_notice);
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(SolraLixSnakeApp.app, HomeActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The request code is the current time truncated to int, so each call normally gets its
		// own PendingIntent instead of reusing an earlier matching one.
		PendingIntent contentIntent = PendingIntent.getActivity(
				SolraLixSnakeApp.app, (int) (System.currentTimeMillis()),
				notificationIntent, 0);
		// Shows the name and the percentage, e.g. a song named Rain at 45 shows "Rain 45%"; the
		// same string becomes the ticker text.
		contentView.setTextViewText(R.id.text, song.getSongName() + " " + String.valueOf(percentage)+"%");
		contentView.setTextViewText(R.id.time,
				TimeUtil.getBeforeTimeStr(System.currentTimeMillis()));
		n.contentView = contentView;
		n.contentIntent = contentIntent;
		n.tickerText = song.getSongName() + " " + String.valueOf(percentage)+"%";
		// This id must match the one in cancelDownloadProgress, or the progress entry could not be
		// removed.
		nm.notify(23422, n);
	}
	
	public static void cancelDownloadProgress(){
		NotificationManager nm = (NotificationManager) SolraLixSnakeApp.app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes only the progress entry; the message notifications use ids derived from a Notice
		// and stay.
		nm.cancel(23422);
	}
	public static void showNotify(){
	}
	/**
	 * Each list is checked on its own, so a Notice with three non-empty lists posts three
	 * notifications in one call. A later Notice with the same hashCode reuses the same ids and
	 * replaces those entries. getConversations() and getMessageData() must return non-null values.
	 */
	public static void pushNotifation(Notice notice) {
		// Conversations come straight from the Notice; the other six lists come from its message
		// data.
		if(notice.getConversations().size()>0){
			Notification n = new Notification(R.drawable.icon, "",
					System.currentTimeMillis());
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			// Unlike the progress notification, these use every system default, so each one can
			// sound, vibrate and light.
			n.defaults = Notification.DEFAULT_ALL;
			NotificationManager nm = (NotificationManager) SolraLixSnakeApp.app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			RemoteViews contentView = new RemoteViews(
					SolraLixSnakeApp.app.getPackageName(),
					R.layout.news_notice);
			Intent notificationIntent = new Intent();
			notificationIntent.setClass(SolraLixSnakeApp.app,
					HomeActivity.class);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Only these message notifications carry fromnotice=true; the download notification's
			// intent has no extras.
			notificationIntent.putExtra("fromnotice", true);
			// Time-based request code, as in the progress notification, so each posted entry gets
			// its own PendingIntent.
			PendingIntent contentIntent = PendingIntent.getActivity(
					SolraLixSnakeApp.app, (int) (System.currentTimeMillis()),
					notificationIntent, 0);
			// Fixed message text; only the time view changes between posts.
			contentView.setTextViewText(R.id.text, "有新私信消息");
			contentView.setTextViewText(
					R.id.time,
					TimeUtil.getBeforeTimeStr(System.currentTimeMillis()));

			n.contentView = contentView;
			n.contentIntent = contentIntent;
			// Each category posts under its own id, notice.hashCode() plus a per-category offset,
			// so every non-empty category stays visible. The order checked is conversations,
			// comments, fans, recommendations, system, tks, contests.
			nm.notify(notice.hashCode(), n);
		}
		// Comments list; its id is hashCode() + 1, e.g. 1001 when the hash is 1000.
		if(notice.getMessageData().getLocalComments().size()>0){
			Notification n = new Notification(R.drawable.icon, "",
					System.currentTimeMillis());
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults = Notification.DEFAULT_ALL;
			NotificationManager nm = (NotificationManager) SolraLixSnakeApp.app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			RemoteViews contentView = new RemoteViews(
					SolraLixSnakeApp.app.getPackageName(),
					R.layout.news_notice);
			Intent notificationIntent = new Intent();
			notificationIntent.setClass(SolraLixSnakeApp.app,
					HomeActivity.class);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("fromnotice", true);
			PendingIntent contentIntent = PendingIntent.getActivity(
					SolraLixSnakeApp.app, (int) (System.currentTimeMillis()),
					notificationIntent, 0);
			contentView.setTextViewText(R.id.text, "有新评论");
			contentView.setTextViewText(
					R.id.time,
					TimeUtil.getBeforeTimeStr(System.currentTimeMillis()));

			n.contentView = contentView;
			n.contentIntent = contentIntent;
			// The ids are int sums, so a hash near Integer.MAX_VALUE wraps to negative values; the
			// seven ids still stay distinct from one another.
			nm.notify(notice.hashCode() + 1, n);
		}
		// Fans list, posted under offset 2.
		if(notice.getMessageData().getLocalFans().size()>0){
			Notification n = new Notification(R.drawable.icon, "",
					System.currentTimeMillis());
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults = Notification.DEFAULT_ALL;
			NotificationManager nm = (NotificationManager) SolraLixSnakeApp.app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			RemoteViews contentView = new RemoteViews(
					SolraLixSnakeApp.app.getPackageName(),
					R.layout.news_notice);
			Intent notificationIntent = new Intent();
			notificationIntent.setClass(SolraLixSnakeApp.app,
					HomeActivity.class);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("fromnotice", true);
			PendingIntent contentIntent = PendingIntent.getActivity(
					SolraLixSnakeApp.app, (int) (System.currentTimeMillis()),
					notificationIntent, 0);
			contentView.setTextViewText(R.id.text, "有新粉丝");
			contentView.setTextViewText(
					R.id.time,
					TimeUtil.getBeforeTimeStr(System.currentTimeMillis()));

			n.contentView = contentView;
			n.contentIntent = contentIntent;
			nm.notify(notice.hashCode() + 2, n);
		}
		// The getLocalRecRcms list, posted under offset 3.
		if(notice.getMessageData().getLocalRecRcms().size()>0){
			Notification n = new Notification(R.drawable.icon, "",
					System.currentTimeMillis());
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults = Notification.DEFAULT_ALL;
			NotificationManager nm = (NotificationManager) SolraLixSnakeApp.app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			RemoteViews contentView = new RemoteViews(
					SolraLixSnakeApp.app.getPackageName(),
					R.layout.news_notice);
			Intent notificationIntent = new Intent();
			notificationIntent.setClass(SolraLixSnakeApp.app,
					HomeActivity.class);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("fromnotice", true);
			PendingIntent contentIntent = PendingIntent.getActivity(
					SolraLixSnakeApp.app, (int) (System.currentTimeMillis()),
					notificationIntent, 0);
			contentView.setTextViewText(R.id.text, "有新推荐歌曲");
			contentView.setTextViewText(
					R.id.time,
					TimeUtil.getBeforeTimeStr(System.currentTimeMillis()));

			n.contentView = contentView;
			n.contentIntent = contentIntent;
			nm.notify(notice.hashCode() + 3, n);
		}
		// System messages, posted under offset 4.
		if(notice.getMessageData().getLocalSyses().size()>0){
			Notification n = new Notification(R.drawable.icon, "",
					System.currentTimeMillis());
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults = Notification.DEFAULT_ALL;
			NotificationManager nm = (NotificationManager) SolraLixSnakeApp.app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			RemoteViews contentView = new RemoteViews(
					SolraLixSnakeApp.app.getPackageName(),
					R.layout.news_notice);
			Intent notificationIntent = new Intent();
			notificationIntent.setClass(SolraLixSnakeApp.app,
					HomeActivity.class);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("fromnotice", true);
			PendingIntent contentIntent = PendingIntent.getActivity(
					SolraLixSnakeApp.app, (int) (System.currentTimeMillis()),
					notificationIntent, 0);
			contentView.setTextViewText(R.id.text, "有新系统消息");
			contentView.setTextViewText(
					R.id.time,
					TimeUtil.getBeforeTimeStr(System.currentTimeMillis()));

			n.contentView = contentView;
			n.contentIntent = contentIntent;
			nm.notify(notice.hashCode() + 4, n);
		}
		// The getLocalTks list, posted under offset 5.
		if(notice.getMessageData().getLocalTks().size()>0){
			Notification n = new Notification(R.drawable.icon, "",
					System.currentTimeMillis());
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults = Notification.DEFAULT_ALL;
			NotificationManager nm = (NotificationManager) SolraLixSnakeApp.app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			RemoteViews contentView = new RemoteViews(
					SolraLixSnakeApp.app.getPackageName(),
					R.layout.news_notice);
			Intent notificationIntent = new Intent();
			notificationIntent.setClass(SolraLixSnakeApp.app,
					HomeActivity.class);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("fromnotice", true);
			PendingIntent contentIntent = PendingIntent.getActivity(
					SolraLixSnakeApp.app, (int) (System.currentTimeMillis()),
					notificationIntent, 0);
			contentView.setTextViewText(R.id.text, "被人推荐了");
			contentView.setTextViewText(
					R.id.time,
					TimeUtil.getBeforeTimeStr(System.currentTimeMillis()));

			n.contentView = contentView;
			n.contentIntent = contentIntent;
			nm.notify(notice.hashCode() + 5, n);
		}
		// Contest messages, posted under offset 6, the highest offset; with a hash of 1000 the
		// seven categories fill ids 1000 through 1006.
		if(notice.getMessageData().getLocalContestes().size()>0){
			Notification n = new Notification(R.drawable.icon, "",
					System.currentTimeMillis());
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults = Notification.DEFAULT_ALL;
			NotificationManager nm = (NotificationManager) SolraLixSnakeApp.app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			RemoteViews contentView = new RemoteViews(
					SolraLixSnakeApp.app.getPackageName(),
					R.layout.news_notice);
			Intent notificationIntent = new Intent();
			notificationIntent.setClass(SolraLixSnakeApp.app,
					HomeActivity.class);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra("fromnotice", true);
			PendingIntent contentIntent = PendingIntent.getActivity(
					SolraLixSnakeApp.app, (int) (System.currentTimeMillis()),
					notificationIntent, 0);
			contentView.setTextViewText(R.id.text, "有新比赛消息");
			contentView.setTextViewText(
					R.id.time,
					TimeUtil.getBeforeTimeStr(System.currentTimeMillis()));

			n.contentView = contentView;
			n.contentIntent = contentIntent;
			nm.notify(notice.hashCode() + 6, n);
		}
	}
}
