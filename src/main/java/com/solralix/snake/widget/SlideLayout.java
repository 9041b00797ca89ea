/*
 * Toggles between the delete_record and upload_record children when the user swipes right. Two
 * paths detect the swipe: a GestureDetector fed every event from dispatchTouchEvent, which reacts
 * to a rightward fling, and onTouchEvent, which reacts to a drag. Both swap which of the two
 * children is visible, and both do nothing if either child is missing.
 */
package com.solralix.snake.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;

public class SlideLayout extends RelativeLayout{
	float lastX = 0;
	private GestureDetector mGesture;

	protected GestureDetector.OnGestureListener onGestureListener=new GestureDetector.SimpleOnGestureListener(){

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Worked example: on a 1080 px screen a fling must travel over 216 px to the right.
			// Leftward flings are ignored.
			if (e2.getX()-e1.getX()>(SolraLixSnakeApp.screenwidth/5)) {
				View delete=findViewById(R.id.delete_record);
				View upload=findViewById(R.id.upload_record);
				if (delete!=null&&upload!=null) {
					if (delete.getVisibility()==View.VISIBLE) {
						delete.setVisibility(View.GONE);
						upload.setVisibility(View.VISIBLE);
					}else {
						delete.setVisibility(View.VISIBLE);
						upload.setVisibility(View.GONE);
					}
				}
			}
			// Returning false does not stop the event here, since dispatchTouchEvent ignores the
			// detector's result.
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector sees every event, including ones a child later consumes.
		mGesture.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	public SlideLayout(Context context) {
		super(context);
		mGesture=new GestureDetector(context,onGestureListener);
	}

	public SlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture=new GestureDetector(context,onGestureListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX(); 
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag distance is measured from the down point. lastX is pushed out of reach after
			// a toggle, so each drag toggles only once.
			if(event.getX()-lastX>100){
				View delete=findViewById(R.id.delete_record);
				View upload=findViewById(R.id.upload_record);
				if (delete!=null&&upload!=null) {
					if (delete.getVisibility()==View.VISIBLE) {
						delete.setVisibility(View.GONE);
						upload.setVisibility(View.VISIBLE);
					}else {
						delete.setVisibility(View.VISIBLE);
						upload.setVisibility(View.GONE);
					}
				}
				lastX = Float.MAX_VALUE;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Resetting on release lets the next drag toggle again.
			lastX = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			break;
		}
		// The return from the superclass decides whether this view keeps receiving the gesture. If
		// it returns false on ACTION_DOWN, the MOVE case is never reached.
		return super.onTouchEvent(event);
	}
}
