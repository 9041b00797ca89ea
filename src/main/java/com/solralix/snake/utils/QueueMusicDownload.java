package com.solralix.snake.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.activeandroid.query.Delete;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.data.DownloadProgressEvent;
import com.solralix.snake.entity.Song;
import com.solralix.snake.entity.SongLrc;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Fetches a song's accompaniment and original track to PathUtil.getAccompanyPath/getOrigPath,
 * and its lyrics and score (kept in lrc.db, as PlayFragment keeps them), which it sets on the
 * caller's Song before onFinish.
 * All instances share one queue: songs download one after another, and asking for a song that is
 * already queued joins that download. While a song waits or downloads it has a row in the
 * ActiveAndroid "Songs" table (downloading, progress), which the accompaniment list shows, and
 * its progress goes out on EventBus as DownloadProgressEvent (0-100; 100 once it is over, when
 * the row is already gone). Listeners and progress bars are called on the main thread.
 */
public class QueueMusicDownload {

	private static final String TAG = "queuedownload";

	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Queued and running downloads by song id; touched on the main thread only. */
	private static final HashMap<Long, Job> jobs = new HashMap<Long, Job>();

	public interface DownloadListener {
		void onFinish(int type, Song song);
	}

	/**
	 * True when both the accompaniment and the original track are downloaded.
	 */
	public static boolean isFileExist(Song song) {
		return new File(PathUtil.getAccompanyPath(song)).exists()
				&& new File(PathUtil.getOrigPath(song)).exists();
	}

	/**
	 * Makes sure song is downloaded, then calls listener with 0 (at once, through the main
	 * thread's queue, if the files and lyrics are there already) or -1. progressBar, if not
	 * null, shows the progress on its own scale (getMax()).
	 */
	public void onGetSongInfo(final Song song, final DownloadListener listener, ProgressBar progressBar) {
		final SongLrc lrc = MusicDataBaseUtils.getLrc(SolraLixSnakeApp.app, song.getSongId());
		if (isFileExist(song) && lrc != null) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					setLrc(song, lrc);
					if (listener != null) {
						listener.onFinish(0, song);
					}
				}
			});
			return;
		}
		Job job = jobs.get(song.getSongId());
		if (job == null) {
			job = new Job(song);
			jobs.put(song.getSongId(), job);
			job.record.save();
			worker.execute(job);
			dLog.d(TAG, "queued " + song.getSongId() + " " + song.getSongName());
		}
		job.watchers.add(new Watcher(this, song, listener, progressBar));
	}

	/**
	 * Drops the listeners this instance gave. A download nobody else waits for is taken off the
	 * queue, or stopped if it is running; its row goes and its listeners hear nothing more.
	 */
	public void cancel() {
		for (Job job : new ArrayList<Job>(jobs.values())) {
			Iterator<Watcher> it = job.watchers.iterator();
			while (it.hasNext()) {
				if (it.next().owner == this) {
					it.remove();
				}
			}
			if (job.watchers.isEmpty()) {
				job.cancelled = true;
				jobs.remove(job.record.getSongId());
				deleteRow(job.record.getSongId());
				EventBus.getDefault().post(new DownloadProgressEvent(job.record, 100));
				dLog.d(TAG, "cancelled " + job.record.getSongId());
			}
		}
	}

	private static void setLrc(Song song, SongLrc lrc) {
		if (lrc != null) {
			song.setLrc(lrc.getLrc());
			song.setScore(lrc.getScore());
		}
	}

	/**
	 * On the worker thread: the song's lyrics from lrc.db, else from PathUtil.getLrcUrl, then
	 * kept in lrc.db. Null when there are none.
	 */
	private static SongLrc fetchLrc(Song song) {
		SongLrc lrc = MusicDataBaseUtils.getLrc(SolraLixSnakeApp.app, song.getSongId());
		String url = PathUtil.getLrcUrl(song);
		if (lrc != null || url.length() == 0) {
			return lrc;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			JSONObject json = new JSONObject(new String(Utils.read(conn.getInputStream()), "UTF-8"))
					.optJSONObject("attachment");
			if (json != null) {
				lrc = new SongLrc();
				lrc.setLrc(json.optString("lrc"));
				lrc.setScore(json.optString("score"));
				MusicDataBaseUtils.insertLrc(SolraLixSnakeApp.app, song, lrc);
			}
		} catch (Exception e) {
			dLog.e(TAG, "no lyrics from " + url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return lrc;
	}

	private static void deleteRow(long songId) {
		new Delete().from(Song.class).where("songid = ?", songId).execute();
	}

	/**
	 * The row kept for the song while it downloads: a copy of its table columns (and of the
	 * modify time its lyrics URL is signed with), so the caller's own Song is not tied to a row.
	 */
	private static Song newRecord(Song song) {
		// a row may be left from a download the app did not live to finish
		deleteRow(song.getSongId());
		Song r = new Song();
		r.setSongId(song.getSongId());
		r.setSongName(song.getSongName());
		r.setSingerName(song.getSingerName());
		r.setOaac(song.getOaac());
		r.setOmp3(song.getOmp3());
		r.setAaac(song.getAaac());
		r.setAmp3(song.getAmp3());
		r.setHmid(song.getHmid());
		r.setDuration(song.getDuration());
		r.setPinyin(song.getPinyin());
		r.setArtristPinyin(song.getArtristPinyin());
		r.setType(song.getType());
		r.setGuidepoint(song.getGuidepoint());
		r.setModifyTime(song.getModifyTime());
		r.setDownloading(true);
		r.setProgress(0);
		return r;
	}

	private static class Watcher {
		final QueueMusicDownload owner;
		final Song song;
		final DownloadListener listener;
		final ProgressBar progressBar;

		Watcher(QueueMusicDownload owner, Song song, DownloadListener listener, ProgressBar progressBar) {
			this.owner = owner;
			this.song = song;
			this.listener = listener;
			this.progressBar = progressBar;
		}
	}

	private static class Job implements Runnable {
		final Song record;
		final List<Watcher> watchers = new ArrayList<Watcher>();
		volatile boolean cancelled;
		private int lastProgress = -1;

		Job(Song song) {
			record = newRecord(song);
		}

		/** On the worker thread: the accompaniment is 0-50 % of the progress, the original 50-100. */
		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			boolean ok = fetch(Song.getPath(record.getAaac()), PathUtil.getAccompanyTempPath(record),
					PathUtil.getAccompanyPath(record), 0)
					&& fetch(Song.getPath(record.getOaac()), PathUtil.getOrigTempPath(record),
							PathUtil.getOrigPath(record), 50);
			final boolean success = ok && !cancelled;
			final SongLrc lrc = success ? fetchLrc(record) : null;
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					finish(success, lrc);
				}
			});
		}

		/**
		 * Downloads url to tempPath and moves it to path when complete. A file already at path is
		 * kept. offset is where this file's 50 % start in the progress.
		 */
		private boolean fetch(String url, String tempPath, String path, int offset) {
			if (new File(path).exists()) {
				progress(offset + 50);
				return true;
			}
			File temp = new File(tempPath);
			HttpURLConnection conn = null;
			InputStream in = null;
			FileOutputStream out = null;
			boolean done = false;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					dLog.e(TAG, "http " + conn.getResponseCode() + " for " + url);
					return false;
				}
				int total = conn.getContentLength();
				in = conn.getInputStream();
				out = new FileOutputStream(temp);
				byte[] buffer = new byte[8192];
				int got = 0;
				int len;
				while (!cancelled && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					got += len;
					if (total > 0) {
						progress(offset + (int) (got * 50L / total));
					}
				}
				out.close();
				out = null;
				done = !cancelled && (total <= 0 || got >= total) && temp.renameTo(new File(path));
			} catch (IOException e) {
				dLog.e(TAG, "download failed: " + url, e);
			} finally {
				closeQuietly(in);
				closeQuietly(out);
				if (conn != null) {
					conn.disconnect();
				}
				if (!done) {
					temp.delete();
				}
			}
			return done;
		}

		private void progress(final int progress) {
			if (progress == lastProgress || progress >= 100) {
				return;
			}
			lastProgress = progress;
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					if (cancelled) {
						return;
					}
					record.setProgress(progress);
					record.save();
					for (Watcher w : watchers) {
						if (w.progressBar != null) {
							w.progressBar.setProgress(progress * w.progressBar.getMax() / 100);
						}
					}
					EventBus.getDefault().post(new DownloadProgressEvent(record, progress));
				}
			});
		}

		/** On the main thread, once the worker is done with this song. */
		private void finish(boolean success, SongLrc lrc) {
			if (cancelled) {
				return;
			}
			jobs.remove(record.getSongId());
			deleteRow(record.getSongId());
			record.setDownloading(false);
			record.setProgress(100);
			dLog.d(TAG, (success ? "downloaded " : "failed ") + record.getSongId());
			EventBus.getDefault().post(new DownloadProgressEvent(record, 100));
			for (Watcher w : watchers) {
				if (w.progressBar != null && success) {
					w.progressBar.setProgress(w.progressBar.getMax());
				}
				setLrc(w.song, lrc);
				if (w.listener != null) {
					w.listener.onFinish(success ? 0 : -1, w.song);
				}
			}
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				dLog.e(TAG, "close", e);
			}
		}
	}
}
