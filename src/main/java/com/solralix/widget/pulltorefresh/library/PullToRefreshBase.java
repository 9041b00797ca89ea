package com.solralix.widget.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.solralix.snake.R;

/**
 * A vertical layout holding a hidden header above the refreshable view T. When T is scrolled to
 * its top, dragging down pulls the header into sight (at half the finger's distance); releasing
 * once the header is fully out starts a refresh: the header stays with a spinning icon and
 * OnRefreshListener.onRefresh() is called, until onRefreshComplete() slides it away. Releasing
 * earlier just slides it back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;
	private static final float FRICTION = 2f;

	private final T refreshableView;
	private final int headerHeight;
	private final ImageView headerImage;
	private final TextView headerText;
	private final RotateAnimation spin;
	private final Scroller scroller;
	private final int touchSlop;
	private OnRefreshListener listener;
	private int state = STATE_PULL;
	private boolean dragging;
	private float initialX, initialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		headerHeight = (int) (60 * dp);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		headerImage = new ImageView(context);
		headerImage.setImageResource(R.drawable.default_ptr_drawable);
		header.addView(headerImage, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		headerText = new TextView(context);
		headerText.setTextColor(0xff666666);
		headerText.setPadding((int) (10 * dp), 0, 0, 0);
		header.addView(headerText, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		headerParams.topMargin = -headerHeight;
		addView(header, headerParams);

		spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		spin.setInterpolator(new LinearInterpolator());
		spin.setDuration(600);
		spin.setRepeatCount(Animation.INFINITE);

		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		setState(STATE_PULL);
	}

	/** Builds the view to wrap; called once from the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view is at its top, so that a pull shows the header. */
	protected abstract boolean isReadyForPull();

	/** At the top when empty or when the first row is fully shown. */
	static boolean isAtTop(AbsListView list) {
		if (list.getChildCount() == 0)
			return true;
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Ends a refresh (or a pull) and hides the header. */
	public void onRefreshComplete() {
		setState(STATE_PULL);
		scrollSmoothlyTo(0);
	}

	private void setState(int newState) {
		state = newState;
		if (state == STATE_REFRESHING) {
			headerText.setText(R.string.pull_to_refresh_refreshing_label);
			headerImage.startAnimation(spin);
		} else {
			headerImage.clearAnimation();
			headerText.setText(state == STATE_RELEASE ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
		}
	}

	private void scrollSmoothlyTo(int y) {
		scroller.forceFinished(true);
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	private void startDragIfPulled(MotionEvent ev) {
		float dy = ev.getY() - initialY;
		if (!dragging && dy > touchSlop && dy > Math.abs(ev.getX() - initialX) && isReadyForPull())
			dragging = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// reached only when no child took the touch
			initialX = ev.getX();
			initialY = ev.getY();
			dragging = false;
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev);
			if (dragging) {
				int pull = (int) Math.max(0, (ev.getY() - initialY) / FRICTION);
				scroller.forceFinished(true);
				scrollTo(0, -pull);
				headerImage.setRotation(pull * 2);
				int newState = pull >= headerHeight ? STATE_RELEASE : STATE_PULL;
				if (newState != state)
					setState(newState);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging)
				return false;
			dragging = false;
			headerImage.setRotation(0);
			if (state == STATE_RELEASE) {
				setState(STATE_REFRESHING);
				scrollSmoothlyTo(-headerHeight);
				if (listener != null)
					listener.onRefresh();
			} else {
				scrollSmoothlyTo(0);
			}
			return true;
		}
		return false;
	}
}
