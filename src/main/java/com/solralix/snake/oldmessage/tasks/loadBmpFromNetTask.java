/*
 * Downloads the file at a URL into a temporary file named from the URL's hash. It shows percent
 * progress in an optional TextView and reports the outcome on the main thread. doInBackground
 * returns true only when no IOException occurred and at least the announced length was read.
 * onPostExecute then calls the listener, or shows a load-failure text if progress views were
 * given. Setting viewAlive to false skips all of that.
 */
package com.solralix.snake.oldmessage.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.utils.HttpClients;
import com.solralix.snake.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class loadBmpFromNetTask extends AsyncTask<String, String, Boolean> {
	static final String LOGTAG = "downimg";

	Bitmap bmp = null;
	Movie movie = null;
	public String suffix;

	public interface FromNetListener {
		void fromNet(Movie movie, Bitmap bmp, boolean isCache, String suffix);
	}

	private Context context;
	private FromNetListener fromNetListener;
	private boolean viewAlive = true;

	/**
	 * progressText must not be null whenever progressBar is non-null, because the failure path
	 * checks only progressBar before setting the text.
	 */
	public loadBmpFromNetTask(boolean viewAlive, ProgressBar progressBar,
			TextView progressText, Context context, String suffix,
			FromNetListener fromNetListener) {
		this.viewAlive = viewAlive;
		this.progressBar = progressBar;
		this.progressText = progressText;
		this.context = context;
		this.fromNetListener = fromNetListener;
		this.suffix = suffix;
	}

	private ProgressBar progressBar = null;
	private TextView progressText = null;

	/**
	 * Leaves both progress views null, so no progress or failure text is shown, and sets the
	 * suffix to "gif".
	 */
	public loadBmpFromNetTask(Context context, FromNetListener fromNetListener) {
		this.context = context;
		this.fromNetListener = fromNetListener;
		suffix = new String("gif");
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (viewAlive) {
			try {
				// Success reaches the listener with isCache true. Any exception thrown in the
				// listener or the views is swallowed.
				if (result.booleanValue() == true) {
					fromNetListener.fromNet(movie, bmp, true, suffix);
				} else {
					if (progressBar != null) {
						progressBar.setVisibility(View.INVISIBLE);
						progressText.setText(SolraLixSnakeApp.app
								.getString(R.string.loadfail));
					}
				}
			} catch (Exception e) {
			}
		}

	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (progressText != null) {
			progressText.setText(values[0]);
		}
	}

	/**
	 * 输入   url，下载到本地临时文件
	 * @param params
	 * @return 是否下载完整
	 */
	@Override
	protected Boolean doInBackground(String... params) {

		// Only the first parameter is used.
		String url = params[0];
		HttpClients mHc = null;
		mHc = new HttpClients(url, context);
		mHc.openConnection();
		mHc.postRequest(null);

		boolean result;
		int responseCode = mHc.getResponseCode();
		// A non-200 code returns false before any file is created.
		if (responseCode != HttpURLConnection.HTTP_OK) {
			System.out.println("thumb responseCode :" + responseCode);
			return false;
		} else {
			
			
			InputStream input = null;
			FileOutputStream fos = null;
			boolean failed = false;
			int got = 0;      			//获取的字节数
			// total can be 0 when the length is unknown. Progress then shows the waiting text, and
			// the completeness check at the end always passes.
			int total = mHc.getDownloadLength();  //文件总长度
			File file = null;
			try {
				input = mHc.getInputStream();
				if (input != null) {
					
					File mydir = new File(Utils.getPictempPath());
					if(!mydir.exists()){
						mydir.mkdir();
					}
					// The same URL always maps to the same file, so a new download of it
					// overwrites the old one.
					file = new File(mydir.getPath() + File.separator
							+ Math.abs(url.hashCode()) + ".ish");
					if(!file.exists())
					file.createNewFile();
					
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int len = 0;
					while ((len = input.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						got += len;
						if (total != 0) {
							// Integer percent, for example got 4096 of total 16384 gives "25%".
							publishProgress(String.valueOf(got * 100 / total)
									+ "%");
						} else {
							publishProgress(SolraLixSnakeApp.app
									.getString(R.string.waiting));
						}
					}
					fos.close();
					
					mHc.closeInputStream(input);
					
				}
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
				}
				if (input != null) {
					try {
						mHc.closeInputStream(input);
					} catch (Exception ignored) {
					}
				}
			}
			// A short read deletes the partial file: with total 16384 and only 8192 bytes read,
			// the file is removed and the result is false. If the stream was null, got stays 0, so
			// the result is false unless total is 0.
			if (failed || got < total) {
				if (file!=null) {
					file.delete();
				}
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

}
