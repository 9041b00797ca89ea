/*
 * Plays an animated GIF from a file inside an image view. setFilePath swaps in a fresh decoder,
 * reads the file on a low-priority thread, then asks for a redraw. Each draw paints the current
 * frame scaled to the view bounds, advances the frame index with wrap-around, and posts a delayed
 * invalidate, so drawing keeps the animation going. Attaching or becoming visible restarts the
 * loop through invalidate, while detaching or hiding cancels the pending post.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.solralix.widget.giflib.GifDecoder;
import com.solralix.widget.giflib.ScaleManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GIFView extends ImageView {

	private GifDecoder mGifDecoder;	
	private Handler mHandler;	
	private Runnable mDrawFrame;
	/**
	 * Index of the frame to draw next; only wrap-around resets it, so loading a new file keeps the
	 * old index.
	 */
	private int mCurFrame;
	/**
	 * Scales every frame delay: a delay of 100 stays 100 at 1.0 and becomes 200 at 2.0.
	 */
	private float mFrameRate=1.0f;

	public GIFView(Context context) {
		super(context);
		init();
	}

	public GIFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GIFView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mHandler = new Handler();
		mGifDecoder = new GifDecoder();
		mDrawFrame = new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		};
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();	
		// Resumes drawing only when visible; otherwise any queued frame post is dropped.
		if(getVisibility()==VISIBLE){
			invalidate();
		}
		else{
			mHandler.removeCallbacks(mDrawFrame);
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();		
		// Cancels the queued frame so the handler no longer invalidates a detached view.
		mHandler.removeCallbacks(mDrawFrame);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if(visibility==VISIBLE){
			invalidate();
		}
		else if(mHandler!=null&&mDrawFrame!=null){
			mHandler.removeCallbacks(mDrawFrame);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		if(getVisibility()==VISIBLE){
			drawFrame(canvas);
		}		
	}
	

	private void drawFrame(Canvas c) {
		// draw the current frame
		Bitmap b = mGifDecoder.getFrame(mCurFrame);		
		if (b != null) {
			ScaleManager.drawImage(c, b, new Rect(0, 0,getWidth(),getHeight()),3, android.R.color.transparent);
		}

		// proceed to the next frame
		if (mCurFrame < mGifDecoder.getFrameCount() - 1) {
			mCurFrame++;
		} else {
			mCurFrame = 0;
		}		

		// make the next frame to be drawn
		mHandler.removeCallbacks(mDrawFrame);
		// The wait before drawing frame mCurFrame is that frame's own delay times mFrameRate,
		// rounded; hidden views schedule nothing.
		if(getVisibility()==VISIBLE){
			long fDelay = Math.round(mGifDecoder.getDelay(mCurFrame) * mFrameRate);
			mHandler.postDelayed(mDrawFrame, fDelay);
		}
	}

	
	private String mFilePath="";
	
	public void setFilePath(String filePath) {
		// A null or empty path is ignored and the current animation keeps playing.
		if(TextUtils.isEmpty(filePath))return;
		if(filePath!=null){
			mFilePath = filePath;
		}
		if(mGifDecoder!=null){
			mGifDecoder.free();
		}
		mGifDecoder = new GifDecoder();
		// Decoding runs off the UI thread, so postInvalidate is used to start the draw loop once
		// frames exist.
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				loadImage();							
				postInvalidate();				
			}
		});
		th.setPriority(Thread.MIN_PRIORITY);
		th.start();

	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void requestLayout() {
		super.requestLayout();
	}

	/**
	 * Feeds mFilePath into the current decoder; open or read failures are only logged.
	 */
	private void loadImage() {
		InputStream is = null;
		try {
			File image = new File(mFilePath);
			if(image!=null){
				is = new FileInputStream(image);
				mGifDecoder.read(is);				
			}
		} catch (IOException ex) {
			Log.e("GifWallpaper", "Unable to open GIF image...", ex);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
	
}
