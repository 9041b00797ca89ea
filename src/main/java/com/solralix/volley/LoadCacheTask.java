/*
 * Reads the cache file named by the first parameter on a background thread and returns its bytes
 * decoded as UTF-8 text.
 */
package com.solralix.volley;

import com.solralix.snake.utils.AsyncTask;
import com.solralix.snake.utils.OfflineUtil;

import java.io.UnsupportedEncodingException;

public class LoadCacheTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		// Stays empty if the UTF-8 decoding throws.
		String val = "";
		try {
			String cacheFileName = params[0];
			
			val = new String(OfflineUtil.loadFile(cacheFileName), "UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return val;
	}
}
