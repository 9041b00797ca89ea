package com.solralix.snake.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.solralix.snake.utils.dLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Karaoke lyrics. loadLrc reads the same text as entity.Lrc: one line per row,
 * "[start,during]ch(start,during)ch(start,during)...", times in ms, and "[offset:N]" lines that
 * shift the rows after them by N ms. A character's start is on the song clock like the row's;
 * when the first character starts before its row, the row's characters are taken as relative to
 * the row start instead.
 * While playing, the view asks its Progressable for the song time every FRAME_MS and fills the
 * sung characters with the highlight colour, the current one partly. Without a Progressable the
 * hosting Context is asked when it is one (SingActivity).
 * In the normal mode the current row sits in the middle with the others above and below, and the
 * list scrolls smoothly when the row changes; in single-line mode only the current row shows.
 */
public class LrcView extends View {
	static final String TAG = "LrcView";
	private static final int FRAME_MS = 40;
	private static final int NORMAL_COLOR = 0xffffffff;
	private static final int PAST_COLOR = 0x99ffffff;
	private static final int HIGHLIGHT_COLOR = 0xff3598db;

	/** Supplies the current playback time in ms. */
	public interface Progressable {
		long getTimestamp();
	}

	/** Timing of one sung character (or word) of a row. */
	public static class LrcRowChar {
		public String timeText;
		public long start;
		public long during;
		public String ch;

		public LrcRowChar(String timeText, long start, long during, String ch) {
			this.timeText = timeText;
			this.start = start;
			this.during = during;
			this.ch = ch;
		}
	}

	static class LrcRow {
		long start;
		long during;
		String text;
		List<LrcRowChar> chars = new ArrayList<LrcRowChar>();
	}

	private volatile List<LrcRow> rows = new ArrayList<LrcRow>();
	private volatile boolean playing;
	private volatile long time;
	private Progressable progressable;
	private String loadingTip;
	private boolean singleLine;
	private float scroll;
	private final float textSize;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!playing)
				return;
			time = currentTime();
			invalidate();
			handler.postDelayed(this, FRAME_MS);
		}
	};

	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		paint.setTextAlign(Paint.Align.LEFT);
	}

	public void loadLrc(String lrc) {
		List<LrcRow> parsed = new ArrayList<LrcRow>();
		if (lrc != null) {
			long offset = 0;
			for (String line : lrc.split("\r?\n")) {
				line = line.trim();
				int close = line.indexOf(']');
				if (!line.startsWith("[") || close < 0)
					continue;
				String tag = line.substring(1, close);
				try {
					if (tag.startsWith("offset:")) {
						offset = Long.parseLong(tag.substring(7).trim());
						continue;
					}
					LrcRow row = parseRow(tag, line.substring(close + 1), offset);
					if (row != null)
						parsed.add(row);
				} catch (RuntimeException e) {
					dLog.e(TAG, "bad lrc line: " + line, e);
				}
			}
		}
		Collections.sort(parsed, new Comparator<LrcRow>() {
			@Override
			public int compare(LrcRow a, LrcRow b) {
				return a.start < b.start ? -1 : (a.start == b.start ? 0 : 1);
			}
		});
		dLog.d(TAG, "loadLrc rows=" + parsed.size());
		rows = parsed;
		time = 0;
		scroll = 0;
		postInvalidate();
	}

	private LrcRow parseRow(String tag, String content, long offset) {
		String[] times = tag.split(",");
		LrcRow row = new LrcRow();
		long rawStart = Long.parseLong(times[0].trim());
		row.start = rawStart + offset;
		row.during = Long.parseLong(times[1].trim());
		StringBuilder text = new StringBuilder();
		int pos = 0;
		while (pos < content.length()) {
			int open = content.indexOf('(', pos);
			int close = open < 0 ? -1 : content.indexOf(')', open);
			if (close < 0)
				break;
			String ch = content.substring(pos, open);
			String[] t = content.substring(open + 1, close).split(",");
			String timeText = t[0].trim();
			long start = Long.parseLong(timeText);
			row.chars.add(new LrcRowChar(timeText, start, Long.parseLong(t[1].trim()), ch));
			text.append(ch);
			pos = close + 1;
		}
		if (row.chars.isEmpty()) {
			if (content.trim().length() == 0)
				return null;
			// a row without character timing is sung evenly over the whole row
			row.chars.add(new LrcRowChar(times[0], rawStart, row.during, content));
			text.append(content);
		}
		long base = row.chars.get(0).start < rawStart ? row.start : offset;
		for (LrcRowChar c : row.chars)
			c.start += base;
		row.text = text.toString();
		return row;
	}

	public void beginLrcPlay() {
		playing = true;
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	public void stopLrcPlay() {
		playing = false;
		handler.removeCallbacks(tick);
	}

	/** Back to the beginning of the lyrics; the loaded rows stay. */
	public void reset() {
		time = 0;
		scroll = 0;
		postInvalidate();
	}

	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
		postInvalidate();
	}

	/** Text shown instead of the lyrics; null clears it. */
	public void setLoadingTipText(String text) {
		loadingTip = text;
		postInvalidate();
	}

	public void setProgressable(Progressable progressable) {
		this.progressable = progressable;
	}

	private long currentTime() {
		Progressable p = progressable;
		if (p == null && getContext() instanceof Progressable)
			p = (Progressable) getContext();
		return p == null ? time : p.getTimestamp();
	}

	/** Index of the last row started at time t, or -1 before the first one. */
	private static int rowAt(List<LrcRow> rows, long t) {
		int index = -1;
		for (int i = 0; i < rows.size() && rows.get(i).start <= t; i++)
			index = i;
		return index;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		if (loadingTip != null) {
			paint.setTextSize(textSize);
			paint.setColor(NORMAL_COLOR);
			drawCentered(canvas, loadingTip, centerY);
			return;
		}
		List<LrcRow> rows = this.rows;
		if (rows.isEmpty())
			return;
		long t = time;
		int current = rowAt(rows, t);
		int focus = Math.max(current, 0);
		if (singleLine) {
			drawRow(canvas, rows.get(focus), centerY, t, focus == current ? HIGHLIGHT_COLOR : 0,
					NORMAL_COLOR);
			return;
		}
		float lineHeight = textSize * 1.8f;
		float target = focus * lineHeight;
		scroll = playing && Math.abs(target - scroll) > 1 ? scroll + (target - scroll) * 0.25f
				: target;
		for (int i = 0; i < rows.size(); i++) {
			float y = centerY + i * lineHeight - scroll;
			if (y < -lineHeight || y > getHeight() + lineHeight)
				continue;
			if (i == current)
				drawRow(canvas, rows.get(i), y, t, HIGHLIGHT_COLOR, NORMAL_COLOR);
			else
				drawRow(canvas, rows.get(i), y, t, 0, i < current ? PAST_COLOR : NORMAL_COLOR);
		}
	}

	/** Sets the paint's text size so text fits the width (shrinking only) and returns its width. */
	private float fitAndMeasure(String text) {
		float avail = getWidth() - getPaddingLeft() - getPaddingRight();
		paint.setTextSize(textSize);
		float width = paint.measureText(text);
		if (width > avail && avail > 0) {
			paint.setTextSize(textSize * avail / width);
			width = paint.measureText(text);
		}
		return width;
	}

	/** Draws text horizontally centred with its middle on y. */
	private void drawCentered(Canvas canvas, String text, float y) {
		float width = fitAndMeasure(text);
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2f;
		canvas.drawText(text, left, y - (paint.ascent() + paint.descent()) / 2f, paint);
	}

	/** highlight 0 draws the row plainly; otherwise the part sung by time t gets that colour. */
	private void drawRow(Canvas canvas, LrcRow row, float y, long t, int highlight, int color) {
		paint.setColor(color);
		drawCentered(canvas, row.text, y);
		if (highlight == 0)
			return;
		float width = paint.measureText(row.text);
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2f;
		float sung = 0;
		for (LrcRowChar c : row.chars) {
			float w = paint.measureText(c.ch);
			if (t >= c.start + c.during) {
				sung += w;
			} else {
				if (t > c.start && c.during > 0)
					sung += w * (t - c.start) / c.during;
				break;
			}
		}
		if (sung <= 0)
			return;
		canvas.save();
		canvas.clipRect(left, y - textSize * 2, left + sung, y + textSize * 2);
		paint.setColor(highlight);
		canvas.drawText(row.text, left, y - (paint.ascent() + paint.descent()) / 2f, paint);
		canvas.restore();
	}
}
