/*
 * Downloads a URL into a file on a background thread and reports to an optional listener.
 * doInBackground calls postRequest on an HttpClients connection, streams the body in 8 KB chunks
 * while publishing percentages, and returns whether the whole body arrived. The framework delivers
 * each publish to onProgressUpdate and the result to onPostExecute, which forwards it to onFinish.
 * A failed or short download deletes the target file.
 */
package com.solralix.snake.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class DownloadFileTask extends AsyncTask<String, Integer, Boolean> {
	private String mUrl;
	private String mToFile;
	private DownloadProgressListener mDownloadProgressListener;

	public DownloadFileTask(String url, String toFile,
			DownloadProgressListener downloadProgressListener) {
		this.mDownloadProgressListener = downloadProgressListener;
		this.mUrl = url;
		this.mToFile = toFile;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mDownloadProgressListener != null)
			mDownloadProgressListener.onProgressUpdate(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		if(mDownloadProgressListener!=null)
		{
			mDownloadProgressListener.onFinish(aBoolean);
		}
	}
	
	@SuppressWarnings("resource")
	@Override
	protected Boolean doInBackground(String... params) {
		HttpClients mHc = new HttpClients(mUrl, null);
		mHc.openConnection();
		mHc.postRequest(null);
		boolean result = false;
		int responseCode = mHc.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK) {
			System.out.println("thumb responseCode :" + responseCode);
			result = false;
		} else {
			// When this is 0, progress stays at 0, and the completeness check below passes
			// whatever the byte count.
			int totalLength = mHc.getDownloadLength();
			int downLength = 0;
			File file = null;
			boolean failed = false;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = mHc.getInputStream();
				if (is != null) {
					{
						File mydir = new File(Utils.getPictempPath());
						if (!mydir.exists())
							mydir.mkdir();
						// If the parent directory of mToFile does not exist, createNewFile throws
						// an IOException; the catch below marks the download as failed.
						file = new File(mToFile);
						if (!file.exists())
							file.createNewFile();
					}

					fos = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int len = 0;

					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						downLength += len;
						if (totalLength != 0) {
							Log.d("download", (downLength * 100L) / totalLength
									+ "");
							// Multiplying by 100L first keeps the arithmetic in long, so large
							// files do not overflow int; 5000 of 20000 bytes gives 25.
							this.publishProgress((int) ((downLength * 100L)
									/ totalLength));
						} else {
							this.publishProgress(0);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			} finally {
				try {
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (is != null)
						mHc.closeInputStream(is);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// If getInputStream returned null, nothing was written and file is still null; the
			// result is then true only when totalLength is 0 or less.
			if (failed || downLength < totalLength) {
				result = false;
				if (file != null) {
					file.delete();
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	public interface DownloadProgressListener {
		public void onProgressUpdate(int progress);

		public void onFinish(boolean result);
	}

}
