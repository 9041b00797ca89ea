/*
 * Checks LrcView's drawing and Lrc's parsing against one two-row lyric with a 100 ms offset.
 * drawAt lays out a 480x800 view, loads the lyric and fixes the song time through a Progressable.
 * It lets the main looper run once between beginLrcPlay and stopLrcPlay so the view takes up that
 * time. It then calls onDraw on a canvas that records texts and clip widths instead of drawing.
 */
package com.solralix.snake.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.Lrc;
import com.solralix.snake.entity.Row;

@RunWith(RobolectricTestRunner.class)
public class LrcViewTest {

	/**
	 * A row header gives start and duration in ms, and each character is followed by its own start
	 * and length. The offset moves the rows to 1100 and 3100. "bad line" and the row with start
	 * "x" are expected to be dropped, leaving two rows.
	 */
	private static final String LYRIC = "[offset:100]\n[1000,1000]你(1000,500)好(1500,500)\n"
			+ "[3000,1000]再(3000,500)见(3500,500)\nbad line\n[x,1]y(1,1)\n";

	/** Records each drawn text with its colour, and the width of each clip. */
	static class RecordingCanvas extends Canvas {
		final List<String> texts = new ArrayList<String>();
		final List<Float> clips = new ArrayList<Float>();

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text + "@" + Integer.toHexString(paint.getColor()));
		}

		@Override
		public boolean clipRect(float left, float top, float right, float bottom) {
			clips.add(right - left);
			return true;
		}
	}

	private static RecordingCanvas drawAt(final long songTime) {
		LrcView view = new LrcView(SolraLixSnakeApp.app, null);
		view.layout(0, 0, 480, 800);
		view.loadLrc(LYRIC);
		view.setProgressable(new LrcView.Progressable() {
			@Override
			public long getTimestamp() {
				return songTime;
			}
		});
		view.beginLrcPlay();
		shadowOf(Looper.getMainLooper()).idle();
		view.stopLrcPlay();
		RecordingCanvas canvas = new RecordingCanvas();
		view.onDraw(canvas);
		return canvas;
	}

	@Test
	public void currentRowFollowsTheSongTimeWithOffsetApplied() {
		// At 1050 the first row has not started (1100), so both rows are plain white. At 1200 the
		// first row is drawn again in ff3598db for its sung part. At 3600 the first row is dimmed
		// to alpha 0x99 and the second carries the highlight.
		assertEquals("[你好@ffffffff, 再见@ffffffff]", drawAt(1050).texts.toString());
		assertEquals("[你好@ffffffff, 你好@ff3598db, 再见@ffffffff]", drawAt(1200).texts.toString());
		assertEquals("[你好@99ffffff, 再见@ffffffff, 再见@ff3598db]", drawAt(3600).texts.toString());
	}

	@Test
	public void highlightGrowsWithinACharacter() {
		// 再 runs from 3100 to 3600 once the offset is applied, so 3350 is halfway through it. The
		// first clip should then be half as wide as at 3600.
		float half = drawAt(3350).clips.get(0);
		float whole = drawAt(3600).clips.get(0);
		assertEquals(whole / 2, half, 0.01f);
	}

	@Test
	public void pitchLinesGetRowsWordsAndHeightsFromTheSameText() {
		Lrc lrc = new Lrc();
		lrc.setLrcValue(LYRIC, "5,9,3,4");
		assertEquals(2, lrc.getRows().size());
		Row first = lrc.getRows().get(0);
		assertEquals(1100, first.getStartTime());
		assertEquals(1000, first.getDuring());
		// Word lengths are scaled by Lrc.TIME_LENGTH_SCALE. The heights "5,9,3,4" go to the
		// characters in order, so row one gets 5 and 9 and row two gets 3 and 4, which gives each
		// row's min and max.
		assertEquals(500 / Lrc.TIME_LENGTH_SCALE, first.getWords().get(0).getLength());
		assertEquals(9, first.getWords().get(1).getHeight());
		assertEquals(5, first.getMinSound());
		assertEquals(9, first.getMaxSound());
		Row second = lrc.getRows().get(1);
		assertEquals(3100, second.getStartTime());
		assertEquals(3, second.getMinSound());
		assertEquals(4, second.getMaxSound());
	}
}
