/*
 * A FrameLayout holding one spinner image, anchored bottom-centre and hidden at first. show()
 * makes it visible and starts an endless 600 ms rotation. dismiss() plays the rotation together
 * with an upward slide lasting the same time, and when the slide ends it clears the animation and
 * hides the whole bar.
 */
package com.solralix.snake.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solralix.snake.R;

public class WaitingBar extends FrameLayout{

	ImageView progress;
	
	private Matrix mHeaderImageMatrix;
	
	private RotateAnimation mRotateAnimation;
	
	private TranslateAnimation translateAnimation;
	
	private static final long DEFAULT_ROTATION_ANIMATION_DURATION = 600;
	
	public WaitingBar(Context context) {
		super(context);
		init();
	}
	
	public WaitingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public WaitingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		progress = new ImageView(getContext());
		// MATRIX scale type with an identity matrix draws the image at its natural size from the
		// ImageView's top-left.
		progress.setScaleType(ImageView.ScaleType.MATRIX);
		progress.setImageResource(R.drawable.default_ptr_drawable);
		mHeaderImageMatrix = new Matrix();
		progress.setImageMatrix(mHeaderImageMatrix);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		addView(progress, lp);
		
		final Interpolator interpolator = new LinearInterpolator();
		mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(interpolator);
		mRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		
		// The end Y of -1 relative to the parent lifts the image by the parent's full height.
		translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, -1f);
		translateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		
		setVisibility(View.GONE);
	}
	
	public void dismiss(){
		
		// The true argument makes every animation in the set use the set's interpolator.
		AnimationSet as = new AnimationSet(true);

		as.addAnimation(mRotateAnimation);
		as.addAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				progress.clearAnimation();
				setVisibility(View.GONE);
			}
		});
		progress.startAnimation(as);
		
	}
	
	public void show(){
		setVisibility(View.VISIBLE);
		progress.startAnimation(mRotateAnimation);
	}
	
}
