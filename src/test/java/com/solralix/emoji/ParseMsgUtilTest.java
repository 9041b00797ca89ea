/*
 * Checks emoji text in both directions under Robolectric: convertToString turns typed emoji into
 * [e]code[/e] tokens, and convetToHtml returns the text unchanged while laying an ImageSpan over
 * each token whose code has a picture.
 */
package com.solralix.emoji;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.solralix.snake.SolraLixSnakeApp;

@RunWith(RobolectricTestRunner.class)
public class ParseMsgUtilTest {

	private static ImageSpan[] spans(SpannableStringBuilder text) {
		return text.getSpans(0, text.length(), ImageSpan.class);
	}

	@Test
	public void tokensWithoutAPictureStayPlainText() {
		// Covers a code with no picture, a code with a space, and a token left unclosed; none gets
		// a span.
		String text = "a[e]fffff[/e]b[e]no code[/e][e]1f604";
		SpannableStringBuilder shown = ParseMsgUtil.convetToHtml(text, SolraLixSnakeApp.app);
		assertEquals(text, shown.toString());
		assertEquals(0, spans(shown).length);
		assertEquals("", ParseMsgUtil.convetToHtml(null, SolraLixSnakeApp.app).toString());
		// U+1F9FF has no emoji_1f9ff in the catalogue: typed, it is sent as it is
		assertEquals("x\uD83E\uDDFF", ParseMsgUtil.convertToString("x\uD83E\uDDFF"));
	}

	@Test
	public void knownEmojiIsSentAsATokenAndShownAsAPicture() {
		// U+FE0F is dropped from each code, and the keycap sequence joins its code points with an
		// underscore.
		assertEquals("a[e]1f604[/e]b[e]0023_20e3[/e]",
				ParseMsgUtil.convertToString("a\uD83D\uDE04\uFE0Fb#\uFE0F\u20E3"));
		String text = "a[e]1f604[/e]b";
		SpannableStringBuilder shown = ParseMsgUtil.convetToHtml(text, SolraLixSnakeApp.app);
		assertEquals(text, shown.toString());
		ImageSpan[] spans = spans(shown);
		assertEquals(1, spans.length);
		assertEquals(1, shown.getSpanStart(spans[0]));
		// The span covers the whole token, from index 1 just after "a" to the final "b".
		assertEquals(text.length() - 1, shown.getSpanEnd(spans[0]));
	}
}
