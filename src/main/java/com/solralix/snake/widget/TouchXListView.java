/*
 * Extends XListView to report vertical swipes to a SiderListener, and always passes each event on
 * to the list afterwards. The start y is recorded at ACTION_DOWN. On ACTION_UP a move of over 50
 * px calls up() if the finger rose, or down() otherwise.
 */
package com.solralix.snake.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solralix.snake.utils.dLog;

import me.maxwin.view.XListView;

public class TouchXListView extends XListView{

	public SiderListener mSiderListener;

	private float lastY = 0;
	private float lastPos=0;

	public TouchXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TouchXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchXListView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// Worked example: pressing at y 400 and releasing at 330 gives 70, which calls up(). A
			// release at 370 moves only 30 and calls nothing.
			float move_dis=lastY-ev.getY();
			if (Math.abs(move_dis)>50) {
				if (lastY>ev.getY()) {
					//向上滑动时
					if (mSiderListener!=null) {
						dLog.i("touch_list", "up move hide");
						mSiderListener.up();
					}
				}else {
					if (mSiderListener!=null) {
						dLog.i("touch_list", "up move hide");
						mSiderListener.down();
					}
					dLog.i("touch_list", "down move");
				}
			}
			break;

		default:
			break;
		}
		
		
		return super.onTouchEvent(ev);
	}

	public SiderListener getmSiderListener() {
		return mSiderListener;
	}

	public void setmSiderListener(SiderListener mSiderListener) {
		this.mSiderListener = mSiderListener;
	}

	/**
	 * up() fires when the finger moved upward and down() when it moved downward.
	 */
	public interface SiderListener {
		public void up();

		public void down();
	}
}
