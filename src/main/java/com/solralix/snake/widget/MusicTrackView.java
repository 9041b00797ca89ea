package com.solralix.snake.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.solralix.ktv.KTVRecorder;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.Lrc;
import com.solralix.snake.entity.MusicTrackLine;
import com.solralix.snake.entity.Row;
import com.solralix.snake.entity.Word;
import com.solralix.snake.utils.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MusicTrackView extends View {
	/**
	 * onDraw divides the height into this many lanes using the literal 9, not this constant.
	 */
	public static final int MUSIC_TRACK_COUNT = 9;
	public static final int INVALIDATE_HEIGHT = 75;
	public static final int RECORD_SOUND_SCALE = 327;
	public static final int RERRESH_UNIT_TIME = 50; // 50ms刷新

	/**
	 * At 8 px per 50 ms frame the track scrolls 160 px per second, and the task's timing
	 * arithmetic depends on that rate.
	 */
	public static final int MOVE_UNIT_DISTANCE = 8;

	public static float musicTrackHeightScale = 1.0F;

	/**
	 * Written by onDraw. It stays 0 until the first draw, so lines the task places before then are
	 * computed from height 0.
	 */
	public static int musicTrackItemHeight = 0;

	public static int height = 0;

	Paint mPaint = null;
	private boolean running = true;

	/**
	 * The background task appends to this list while onDraw reads it and shifts it on the UI
	 * thread.
	 */
	private List<MusicTrackLine> lines = new CopyOnWriteArrayList<MusicTrackLine>();
	private List<MusicTrackLine> recordLines = new ArrayList<MusicTrackLine>();

	private Lrc lrc;

	/**
	 * X of the vertical judging line. It is 0 until the task sets it to half the screen width.
	 */
	private int yDatum = 0;

	LrcTrackTask task;

	private int totalScore = 0;
	private int unitScore = 0;
	/**
	 * The task sets this flag only after writing rowSize, so onDraw sees the finished row's word
	 * count once it sees the flag.
	 */
	private volatile boolean rowOver = false;
	private int rowSize = 1;

	private static int normalcolor = 0xff3598db;
	private static int badcolor = 0xffFF0000;
	private static int commoncolor = 0xfff39c11;
	private static int greatcolor = 0xff27ae61;

	/**
	 * currentLine is the latest reference line whose right end reached yDatum. tempLine is the one
	 * already scored, so each line is scored only once.
	 */
	MusicTrackLine currentLine = null;
	MusicTrackLine tempLine = null;

	private NinePatchDrawable drawable;;

	private KTVRecorder mKTVRecorder;

	private Handler mHandler;

	public MusicTrackView(Context context) {
		super(context);
	}

	public MusicTrackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		drawable = (NinePatchDrawable) getResources().getDrawable(
				R.drawable.music_record_listen);
	}

	public MusicTrackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setmKTVRecorder(KTVRecorder recorder) {
		mKTVRecorder = recorder;
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	public Lrc getLrc() {
		return lrc;
	}

	public List<MusicTrackLine> getLines() {
		return lines;
	}

	public void setLines(List<MusicTrackLine> lines) {
		this.lines = lines;
	}

	/**
	 * Worked example: with a height of 900 the lane height is 100, so grey dividers are drawn at y
	 * = 100 to 800.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		height = getHeight();
		musicTrackItemHeight = (int) (getHeight() / 9f);
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(1f);
		for (int i = 1; i < 9; i++) {
			canvas.drawLine(0, i * musicTrackItemHeight,
					SolraLixSnakeApp.screenwidth, i * musicTrackItemHeight,
					mPaint);
		}
		
		mPaint.setStrokeWidth(1f);
		canvas.drawLine(yDatum, musicTrackItemHeight, yDatum, getHeight()
				- musicTrackItemHeight - 5, mPaint);
		
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(normalcolor);
		mPaint.setStrokeWidth(5f);
		for (int i = 0; i < lines.size(); i++) {
			MusicTrackLine temp = lines.get(i);
			int y = temp.getY();
			// This snaps y down to a lane boundary: y = 250 gives area 2 and a drawn y of 200.
			// Anything under one lane height is moved to lane 1.
			int area = y / musicTrackItemHeight;
			if (area == 0) {
				area = 1;
			}
			y = area * musicTrackItemHeight;
			canvas.drawLine(temp.getX(), y, temp.getX() + temp.getLength(), y,
					mPaint);
			// Lines are kept in left-to-right order, so the last match is the rightmost line that
			// has fully crossed yDatum.
			if (temp.getLength() + temp.getX() <= yDatum) {
				currentLine = temp;
			}
			// The shift happens after drawing, so the scroll speed follows how often frames are
			// drawn.
			lines.get(i).setX(lines.get(i).getX() - MOVE_UNIT_DISTANCE);
		}
		getRecordLine();
		for (int i = 0; i < recordLines.size(); i++) {
			MusicTrackLine recordTmp = recordLines.get(i);
			// Stored record Y values are turned into screen Y by subtracting them from height - 37
			// before lane snapping.
			int y = (int) (height - 37 - recordTmp.getY());
			int area = y / musicTrackItemHeight;
			if (area == 0) {
				area = 1;
			}
			y = area * musicTrackItemHeight;
			mPaint.setColor(recordTmp.getLineColor());
			canvas.drawLine(recordLines.get(i).getX(), y,
					recordLines.get(i).getX() + recordLines.get(i).getLength(),
					y, mPaint);
			recordLines.get(i)
					.setX(recordLines.get(i).getX() - MOVE_UNIT_DISTANCE);
		}
		removeHideLines();
	}

	private void getRecordLine() {
		if (currentLine == null || currentLine == tempLine) {
			return;
		}
		MusicTrackLine recordLine = new MusicTrackLine();
		// currentLine was already shifted this frame, so adding 8 back lines the record up with
		// where the reference line was just drawn.
		recordLine.setX(currentLine.getX() + MOVE_UNIT_DISTANCE);
		recordLine.setLength(currentLine.getLength());
		int recordHeight = 0;
		if (mKTVRecorder != null) {
			recordHeight = mKTVRecorder.getMaxAmplitude() / RECORD_SOUND_SCALE;
			Log.i("track", "record height:" + recordHeight);
		}
		recordLine.setyValue(recordHeight);
		// Worked example: a target of 30 and a sung value of 45 give range 15, an orange line.
		// Under 10 is green and snapped to the target Y, and 40 or more is red.
		int range = Math.abs(recordHeight - currentLine.getyValue());
		if (range < 10) {
			recordLine.setLineColor(greatcolor);
			recordLine.setY(currentLine.getY());
		} else if (range > 10 && range < 40) {
			recordLine.setLineColor(commoncolor);
			// Worked example: with height 900 the scale is 8.25, so recordHeight 20 gives
			// showHeight 165. That is replaced by the target Y when it lies within 10 of it.
			float scale = (height - INVALIDATE_HEIGHT) / 100f;
			final int showHeight = (int) (recordHeight * scale);
			if (Math.abs(showHeight - currentLine.getY()) < 10) {
				recordLine.setY(currentLine.getY());
			} else {
				recordLine.setY(showHeight);
			}
		} else {
			float scale = (height - INVALIDATE_HEIGHT) / 100f;
			final int showHeight = (int) (recordHeight * scale);
			if (Math.abs(showHeight - currentLine.getY()) < 10) {
				recordLine.setY(currentLine.getY());
			} else {
				recordLine.setY(showHeight);
			}
			recordLine.setLineColor(badcolor);
		}
		// Each word adds 100 minus its range, so a range above 100 lowers the row total.
		unitScore += (100 - range);
		recordLines.add(recordLine);
		if (rowOver) {
			if (rowSize <= 0) {
				rowSize = 1;
			}
			// Worked example: ranges of 5, 20 and 50 add 95 + 80 + 50 = 225, which divided by 3
			// words gives 75. The result is then capped at 100.
			unitScore /= rowSize;
			if (unitScore > 100) {
				unitScore = 100;
			}
			totalScore += unitScore;
			if (mHandler != null) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("unitscore", unitScore);
				bundle.putInt("totalscore", totalScore);
				msg.setData(bundle);
				msg.what = 0;
				// The half-second delay holds the score back. reset removes any message 0 still
				// pending.
				mHandler.sendMessageDelayed(msg, 500);
			}
			unitScore = 0;
			rowSize = 1;
			rowOver = false;
		}
		tempLine = currentLine;
	}

	/**
	 * 删除窗口外的数据
	 */
	private void removeHideLines() {
		// A line is dropped once its right end is at or left of x = 0.
		for (int i = 0; i < lines.size(); i++) {
			int x = lines.get(i).getX();
			if (lines.get(i).getLength() + x <= 0) {
				lines.remove(i);
			}
		}
		for (int i = 0; i < recordLines.size(); i++) {
			int x = recordLines.get(i).getX();
			if (recordLines.get(i).getLength() + x <= 0) {
				recordLines.remove(i);
			}
		}
	}

	/**
	 * Returns the view's top and bottom edges in window coordinates.
	 */
	public int[] getYRange() {
		int[] location = new int[2];
		getLocationInWindow(location);
		int[] yRange = { location[1], location[1] + getHeight() };
		return yRange;
	}

	public void loadLrc(String lrcStr, String score) {
		lrc = new Lrc();
		lrc.setLrcValue(lrcStr, score);
	}

	/**
	 * Nothing stops the refresh loop except running becoming false. restart() only sets running, so
	 * start() is needed again once the loop has exited.
	 */
	public void start() {
		// The task checks running before each row, so a reset stops it at the next row boundary.
		task = new LrcTrackTask();
		task.executeOnThreadPool(null, null);
		new Thread(new RefreshThread()).start();
	}

	private int getRecordHeight() {
		// Returns a random int from 1 to 31 inclusive.
		return (int) (Math.random() * 31) + 1;
	}

	public void restart() {
		running = true;
	}

	/**
	 * Besides clearing both lists and the scores, this ends the refresh loop and cancels the task.
	 * Redrawing afterwards shows an empty track.
	 */
	public void reset() {
		if (mHandler != null) {
			mHandler.removeMessages(0);
		}
		totalScore = 0;
		unitScore = 0;
		rowSize = 1;
		rowOver = false;
		running = false;
		if (task != null) {
			task.cancel(true);
		}
		if (lines != null) {
			lines.clear();
		}
		if (recordLines != null) {
			recordLines.clear();
		}
		invalidate();
	}

	public void destroy() {
		running = false;
	}

	class RefreshThread implements Runnable {
		@Override
		public void run() {
			while (running) {
				try {
					synchronized (this) {
						// This is a timed wait on the runnable's own monitor, used as a 50 ms
						// sleep. postInvalidate is used because this is not the UI thread.
						wait(RERRESH_UNIT_TIME);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				postInvalidate();
			}
		}
	}

	class LrcTrackTask extends AsyncTask<Void, Void, Void> {

		/**
		 * doInBackground waits on this same task object, so notifyAll ends any pending row wait
		 * early.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			synchronized (this) {
				this.notifyAll();
			}
		}

		@Override
		protected Void doInBackground(Void... param) {
			// Worked example: the first line must travel half the screen, 1080/2/8*50 = 3350 ms. A
			// first row starting at 5000 waits 1650 ms and enters at the right edge. A row
			// starting at 2000 instead begins at x = 860, travels 320 px in 40 frames (2000 ms) to
			// reach 540, and sets forTime to 1350.
			List<Row> rows = lrc.getRows();
			for (int i = 0; i < rows.size() && running; i++) {
				try {
					int startX = 0;
					int forTime = 0;
					if (i == 0) {
						// 在VIEW初始化时，需要预先将几个空白时间计算出来
						int time = SolraLixSnakeApp.screenwidth / 2
								/ MOVE_UNIT_DISTANCE * RERRESH_UNIT_TIME;
						int during = rows.get(i).getStartTime() - time;
						if (during >= 0) {
							synchronized (this) {
								this.wait(during);
							}
							yDatum = SolraLixSnakeApp.screenwidth / 2;
							startX = SolraLixSnakeApp.screenwidth;
						} else {
							yDatum = SolraLixSnakeApp.screenwidth / 2;
							int start = SolraLixSnakeApp.screenwidth
									- rows.get(i).getStartTime()
									/ RERRESH_UNIT_TIME * MOVE_UNIT_DISTANCE;
							int dis = start - yDatum;
							forTime = dis / MOVE_UNIT_DISTANCE
									* RERRESH_UNIT_TIME;
							startX = SolraLixSnakeApp.screenwidth - dis;
						}
					} else {
						// A later row waits for the gap between the previous row's end (start plus
						// during) and its own start, then enters at the right edge.
						int startTime = rows.get(i).getStartTime();
						int startTime1 = rows.get(i - 1).getStartTime();
						int waitTime = startTime
								- (rows.get(i - 1).getDuring() + startTime1);
						if (waitTime > 0) {
							synchronized (this) {
								this.wait(waitTime);
							}
						}
						startX = SolraLixSnakeApp.screenwidth;
					}
					for (int j = 0; j < rows.get(i).getWords().size(); j++) {
						synchronized (new Object()) {
							MusicTrackLine line = new MusicTrackLine();
							Word word = rows.get(i).getWords().get(j);
							line.setX(startX);
							line.setyValue(word.getHeight());
							// Words are laid end to end at their full length, but each line is
							// drawn 5 px shorter, which leaves a gap between words.
							line.setLength(word.getLength() - 5);
							// Worked example: with height 900 and sounds 10 to 20, the step is
							// 825/10 = 82, so a word of height 13 has index 3 and y = 863 - 246 =
							// 617. A word outside the row's range gets no Y from this loop.
							int intRange = (rows.get(i).getMaxSound() - rows
									.get(i).getMinSound());
							int itemHeightRange = 0;
							if (intRange > 0) {
								itemHeightRange = (height - INVALIDATE_HEIGHT)
										/ intRange;
							}
							line.setSoundRange(intRange);
							int index = 0;
							for (int k = rows.get(i).getMinSound(); k <= rows
									.get(i).getMaxSound(); k++) {
								if (k == word.getHeight()) {
									if (intRange > 0) {
										line.setY(height - 37 - itemHeightRange
												* index);
									} else {
										line.setY(height - 37);
									}
									break;
								}
								index++;// 高度索引递增，为了下一个计算高度使用
							}
							lines.add(line);
							startX += word.getLength();
						}
					}
					synchronized (this) {
						// The first row subtracts the travel time it skipped. Each wait lasts at
						// least 1 ms.
						int waitTime = rows.get(i).getDuring() - forTime;
						this.wait(waitTime > 1 ? waitTime : 1);
					}
					rowSize = rows.get(i).getWords().size();
					rowOver = true;
				} catch (InterruptedException e) {
				}
			}
			return null;
		}
	}
}
