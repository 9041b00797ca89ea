/*
 * Wraps the Apache HTTP client for one URL, which the constructor sets on a GET, a POST and mUri.
 * Each open variant builds a new client with 90-second timeouts and the proxy from Constants when
 * one is set, runs its request, and stores the result in mResponse. getResponseCode,
 * getDownloadLength, getDownloadUrl and getInputStream read that response, so they are meaningful
 * only after an open call; before one, getResponseCode gives -1 and isValid gives false. mHc is
 * static, so all instances share the client most recently built, and disConnect shuts down that
 * shared client.
 */
package com.solralix.snake.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpClients {
	private static final String TAG = "HTTPCLIENTS";
	private  Context mCtx;
	/**
	 * Static: a later open call on any instance replaces the client seen by disConnect on every
	 * instance.
	 */
	private static HttpClient mHc;
	/**
	 * 90,000 ms, used for both the connect timeout and the socket read timeout.
	 */
	private static int timeOut = 1000 * 90;
	private HttpResponse mResponse;
	private HttpGet mGet;
	private HttpPost mPost;
	private URI mUri;
	File file = null;
	FileOutputStream fos;
	BufferedInputStream bis;
	/**
	 * Static, so one value is shared by all instances; cancelDownload resets it to 0.
	 */
	public static long downloadSize;
	int downIndex;

	/**
	 * The context is used only by cancelDownload; DownloadMusicDb passes null. If path is not a
	 * valid URI, the error is printed and mUri stays null.
	 */
	public HttpClients(String path,Context c) {
		mCtx=c;
		mPost = new HttpPost();
		mGet = new HttpGet();
		try {
			mPost.setURI(new URI(path));
			mGet.setURI(new URI(path));
			mUri = new URI(path);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

	}
	
	public void setDownloadSize(int size){
		downloadSize = size;
	}
	
	

	/**
	 * 
	 * @Title: openConnection
	 *         <p>
	 *         Description: attempts to establish a connection to the server
	 *         </p>
	 * @return: boolean
	 */
	public boolean openConnection() {
		// Runs the GET and returns false on any exception, leaving mResponse as it was. Only plain
		// http on port 80 is registered with the connection manager.
		HttpParams params = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		HttpConnectionParams.setSoTimeout(params, timeOut);
		HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
		HttpConnectionParams.setTcpNoDelay(params, true);
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		if (Constants.mHasProxy) {
			HttpHost proxy = new HttpHost(Constants.mProxyHost,
					Constants.mProxyPort, "http");
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		mHc = new DefaultHttpClient(ccm, params);
		try {
			ccm.closeExpiredConnections();
			// getInputStream pairs with this: it unwraps the body only when the server answers
			// with gzip.
			mGet.addHeader("Accept-Encoding", "gzip, deflate");
			mResponse = mHc.execute(mGet);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Range is sent as given, e.g. "bytes=1000-"; setHeader replaces any earlier Range on the
	 * shared GET. This variant uses the client's default connection manager.
	 */
	public boolean openConnectionDown(String Range) {
		HttpParams params = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		HttpConnectionParams.setSoTimeout(params, timeOut);
		HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
		if (Constants.mHasProxy) {
			HttpHost proxy = new HttpHost(Constants.mProxyHost,
					Constants.mProxyPort, "http");
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		mHc = new DefaultHttpClient(params);
		mGet.setHeader("Range", Range);
		// 设置参数和请求方法,然后执行即可
		try {
			mResponse = mHc.execute(mGet);
			return true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends values as a UTF-8 form body by POST. Errors are only printed, and mResponse stays
	 * null, so getResponseCode then returns -1.
	 */
	public void openConnection(String values) {
		HttpParams params = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		HttpConnectionParams.setSoTimeout(params, timeOut);
		HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
		if (Constants.mHasProxy) {
			HttpHost proxy = new HttpHost(Constants.mProxyHost,
					Constants.mProxyPort, "http");
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		mHc = new DefaultHttpClient(params);
		// set the param of post field
		StringEntity entity = null;
		try {
			
			entity = new StringEntity(values,HTTP.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mPost.setEntity(entity);
	mPost.addHeader("Accept-Encoding", "gzip, deflate");

	mPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
		// Cleared first so that a failed POST cannot leave an earlier response readable.
		mResponse = null;
		try {

			mResponse = mHc.execute(mPost);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads the file as an image/jpeg POST body. On failure mResponse keeps its previous value.
	 */
	public void openConnection(File file) {

		HttpParams params = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		HttpConnectionParams.setSoTimeout(params, timeOut);
		HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
		if (Constants.mHasProxy) {
			HttpHost proxy = new HttpHost(Constants.mProxyHost,
					Constants.mProxyPort, "http");
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				schemeRegistry);

		mHc = new DefaultHttpClient(ccm, params);
		FileEntity entity = new FileEntity(file, "image/jpeg");
		mPost.setEntity(entity);
		try {

			mResponse = mHc.execute(mPost);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void postRequest(String args) {
	}

	/**
	 * Aborts only the GET request; a running POST is not affected.
	 */
	public void abort() {
		try {
			if (mGet != null) {
				mGet.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteFile(String filePath) {

		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Null when there is no response or no Location header.
	 */
	public String getDownloadUrl() {
		String url = null;
		if (null != mResponse && null != mResponse.getFirstHeader("Location"))
			url = mResponse.getFirstHeader("Location").getValue();
		return url;
	}

	public int getResponseCode() {
		int status = -1;
		if (null != mResponse) {
			status = mResponse.getStatusLine().getStatusCode();
		}
		return status;
	}

	/**
	 * Returns 0 when there is no response, no header, or a value that is not an integer, because
	 * the exception is swallowed; "8192" gives 8192.
	 */
	public int getDownloadLength() {
		int length = 0;
		try {
			length = Integer.parseInt(mResponse.getFirstHeader("Content-Length")
					.getValue());
		} catch (Exception e) {

		}
		return length;
	}

	public boolean isValid() {
		return mResponse != null;
	}

	/**
	 * Needs a prior successful open call. Only a gzip encoding is unwrapped; any other encoding
	 * value is returned as received.
	 */
	public InputStream getInputStream() throws IllegalStateException,
			IOException {
		InputStream is = mResponse.getEntity().getContent();
		Header ceheader = mResponse.getFirstHeader("Content-Encoding");
		if (ceheader != null) {
			String ceStr = ceheader.getValue();
			if (ceStr.equalsIgnoreCase("gzip")) {
				is = new GZIPInputStream(is);
			}
		}
		return is;
	}

	public void closeInputStream(InputStream in) throws IOException {
		in.close();
	}

	public void disConnect() {
		if (null != mHc) {
			mHc.getConnectionManager().shutdown();
		}
	}

	/**
	 * On bad syntax the previous URI stays on all three fields.
	 */
	public void setURL(String urlPath) {
		try {
			mUri = new URI(urlPath);
			mPost.setURI(mUri);
			mGet.setURI(mUri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	public String getURIPath() {
		return mUri.toString();
	}

	public URI getURL() {
		return mUri;
	}

	// 取消下载
	public void cancelDownload() {
		// When file is set, stores its current length under the key "downbytes" plus downIndex
		// (e.g. "downbytes3") in the "download" preferences; this needs a non-null context. It
		// then aborts the GET and closes both streams, printing any close errors.
		downloadSize=0;
		if (file != null) { // 如果等于null表示下载没有开始，也就不需要存放数据了
			// 存放从那个地方开始执行下载

			SharedPreferences sharedPreferences = mCtx.getSharedPreferences(
					"download", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong("downbytes" + downIndex, file.length());

			editor.commit();

		}
		if (mGet != null) { // 如果当前有任务则取消
			mGet.abort();
		}
		if (bis != null) {
			try {
				bis.close(); // 关闭输入流
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		if (fos != null) {
			try {

				fos.close(); // 关闭输出流
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
