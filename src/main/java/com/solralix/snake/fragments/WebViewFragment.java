package com.solralix.snake.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solralix.snake.R;
import com.solralix.snake.utils.Utils;
import com.solralix.snake.utils.dLog;

/**
 * Shows one web page. Started through StubActivity with the extras "title" and "url", or embedded
 * with newInstance(url), in which case there is no title bar.
 */
public class WebViewFragment extends BaseFragment {

	private String url;
	private String title;
	private WebView webView;

	public WebViewFragment() {
	}

	public WebViewFragment(Bundle bundle) {
		setArguments(bundle);
	}

	public static Fragment newInstance(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		return new WebViewFragment(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		url = getArguments().getString("url");
		title = getArguments().getString("title");
		View view = inflater.inflate(R.layout.webview_fragment, null);
		if (TextUtils.isEmpty(title)) {
			view.findViewById(R.id.title_layout).setVisibility(View.GONE);
		} else {
			((TextView) view.findViewById(R.id.title)).setText(title);
		}
		webView = (WebView) view.findViewById(R.id.my_webview);
		Utils.initWebView(webView);
		// Links open inside this view instead of the system browser.
		webView.setWebViewClient(new WebViewClient());
		dLog.d("webview", "url:" + url);
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}
}
