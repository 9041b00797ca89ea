package com.solralix.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.solralix.snake.utils.OfflineUtil;

import java.io.UnsupportedEncodingException;

/**
 * A StringRequest that also keeps each successful answer in the offline cache under its URL, so
 * LoadCacheTask can show it while the next request is still on its way.
 */
public class SaveCacheStringRequest extends StringRequest {

	public SaveCacheStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	/**
	 * Runs on Volley's network thread, so the file is written off the main thread. The text is
	 * stored as UTF-8, which is how LoadCacheTask decodes it.
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> parsed = super.parseNetworkResponse(response);
		if (parsed.isSuccess() && parsed.result != null) {
			try {
				OfflineUtil.saveFile(getUrl(), parsed.result.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return parsed;
	}
}
