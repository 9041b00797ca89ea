package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;

/**
 * Stand-in for XListView (me.maxwin), written from the app's callers: a ListView with a
 * pull-to-refresh header and a load-more footer, both built in code.
 * <p>
 * Pulling down at the top past the header's height and letting go calls onRefresh once; the
 * header then shows "refreshing" until stopRefresh(). When load-more is enabled a footer shows;
 * tapping it, or pulling up at the end of the list, calls onLoadMore once, until stopLoadMore().
 * Both stop methods do nothing when nothing is in progress. The header is always the list's
 * first header view (hidden when pull-to-refresh is off), so item positions and
 * getHeaderViewsCount() include it; the footer is added last, on setAdapter.
 */
public class XListView extends ListView implements PLA_AdapterView<ListAdapter> {

	private static final float PULL_RATIO = 1.8f;
	private static final int HEADER_HEIGHT_DP = 60;
	private static final int FOOTER_HEIGHT_DP = 50;
	private static final int LOAD_MORE_PULL_DP = 50;

	private IXListViewListener listener;
	private float lastY = -1;

	private LinearLayout headerContainer;
	private View headerContent;
	private TextView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	private int headerHeight;
	private boolean pullRefreshEnabled = true;
	private boolean refreshing;

	private LinearLayout footer;
	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	private int loadMorePull;
	private int loadMoreThreshold;
	private boolean pullLoadEnabled;
	private boolean loadingMore;
	private boolean footerAdded;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Called on pull-to-refresh and on load-more.
	 */
	public interface IXListViewListener {

		void onRefresh();

		void onLoadMore();
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		headerHeight = (int) (HEADER_HEIGHT_DP * density);
		loadMoreThreshold = (int) (LOAD_MORE_PULL_DP * density);

		// The outer view wraps the container; the container's height is how much of the header shows.
		LinearLayout header = new LinearLayout(context);
		headerContainer = new LinearLayout(context);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer.setGravity(Gravity.BOTTOM);
		header.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		headerArrow = new TextView(context);
		headerArrow.setTextSize(20);
		content.addView(headerArrow);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		content.addView(headerProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding((int) (12 * density), 0, 0, 0);
		headerHint = new TextView(context);
		texts.addView(headerHint);
		headerTime = new TextView(context);
		headerTime.setTextSize(12);
		headerTime.setVisibility(View.GONE);
		texts.addView(headerTime);
		content.addView(texts);
		headerContent = content;
		headerContainer.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		addHeaderView(header, null, false);

		footer = new LinearLayout(context);
		LinearLayout footerRow = new LinearLayout(context);
		footerRow.setOrientation(LinearLayout.HORIZONTAL);
		footerRow.setGravity(Gravity.CENTER);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerRow.addView(footerProgress);
		footerHint = new TextView(context);
		footerHint.setPadding((int) (8 * density), 0, 0, 0);
		footerRow.addView(footerHint);
		footerRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerContent = footerRow;
		footer.addView(footerRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (FOOTER_HEIGHT_DP * density)));

		showHeaderState();
		showFooterState();
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (!enable && !refreshing) {
			setHeaderVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		loadingMore = false;
		loadMorePull = 0;
		showFooterState();
	}

	/**
	 * Ends the refreshing state and hides the header; nothing happens when no refresh is running.
	 */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			showHeaderState();
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * Ends the loading state of the footer; nothing happens when nothing is loading.
	 */
	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			showFooterState();
		}
	}

	/**
	 * Text shown under the header's hint, e.g. when the list was last refreshed; empty hides it.
	 */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
		headerTime.setVisibility(time == null || time.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Clicks on rows (headers included in the position, footers excluded) go to the PLA-style
	 * listener, with this list as parent.
	 */
	public void setOnItemClickListener(final PLA_AdapterView.OnItemClickListener l) {
		if (l == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				l.onItemClick(XListView.this, view, position, id);
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnabled && atTop() && (headerVisibleHeight() > 0 || dy > 0)) {
				setHeaderVisibleHeight(headerVisibleHeight() + (int) (dy / PULL_RATIO));
				setSelection(0);
			} else if (pullLoadEnabled && !loadingMore && atBottom() && (loadMorePull > 0 || dy < 0)) {
				loadMorePull = Math.max(0, loadMorePull - (int) (dy / PULL_RATIO));
				showFooterState();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pullRefreshEnabled && !refreshing && headerVisibleHeight() > headerHeight) {
				startRefresh();
			}
			setHeaderVisibleHeight(refreshing ? headerHeight : 0);
			if (loadMorePull > loadMoreThreshold) {
				loadMorePull = 0;
				startLoadMore();
			} else if (loadMorePull > 0) {
				loadMorePull = 0;
				showFooterState();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0;
	}

	private boolean atBottom() {
		return getCount() > 0 && getLastVisiblePosition() == getCount() - 1;
	}

	private void startRefresh() {
		refreshing = true;
		showHeaderState();
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!pullLoadEnabled || loadingMore) {
			return;
		}
		loadingMore = true;
		showFooterState();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int headerVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContainer.setLayoutParams(lp);
		if (!refreshing) {
			showHeaderState();
		}
	}

	private void showHeaderState() {
		if (refreshing) {
			headerArrow.setVisibility(View.GONE);
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText("正在刷新...");
		} else {
			boolean ready = headerVisibleHeight() > headerHeight;
			headerProgress.setVisibility(View.GONE);
			headerArrow.setVisibility(View.VISIBLE);
			headerArrow.setText(ready ? "\u2191" : "\u2193");
			headerHint.setText(ready ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void showFooterState() {
		footerContent.setVisibility(pullLoadEnabled ? View.VISIBLE : View.GONE);
		footerProgress.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
		if (loadingMore) {
			footerHint.setText("正在加载...");
		} else {
			footerHint.setText(loadMorePull > loadMoreThreshold ? "松开载入更多" : "查看更多");
		}
	}
}
