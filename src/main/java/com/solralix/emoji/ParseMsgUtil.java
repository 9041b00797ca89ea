package com.solralix.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.solralix.snake.SolraLixSnakeApp;

import java.util.Locale;

/**
 * Emoji in message text. Text carries an emoji as "[e]CODE[/e]" (see EmojiParser); shown, each
 * such token is covered by its picture while the token text itself stays, so edits and lengths
 * work on the plain text.
 */
public class ParseMsgUtil {
	private static final String START = "[e]";
	private static final String END = "[/e]";
	private static final int EMOJI_SIZE_DP = 20;
	private static final int VARIATION_SELECTOR = 0xfe0f;

	/**
	 * The text with every "[e]CODE[/e]" of a known emoji drawn as its picture. Unknown codes stay
	 * as text; null gives an empty text.
	 */
	public static SpannableStringBuilder convetToHtml(String text, Context context) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		if (text == null || context == null) {
			return builder;
		}
		EmojiParser parser = EmojiParser.getInstance(context);
		int size = (int) (EMOJI_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		int from = 0;
		while (true) {
			int start = text.indexOf(START, from);
			if (start < 0) {
				break;
			}
			int end = text.indexOf(END, start + START.length());
			if (end < 0) {
				break;
			}
			String code = text.substring(start + START.length(), end);
			int id = code.length() > 0 ? parser.getDrawableId(code) : 0;
			if (id == 0) {
				from = start + START.length();
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, size, size);
			builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end + END.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			from = end + END.length();
		}
		return builder;
	}

	/**
	 * Shows the text with its emoji in the view.
	 */
	public static void setTextViewEmoji(String text, TextView textView) {
		textView.setText(convetToHtml(text, textView.getContext()), TextView.BufferType.SPANNABLE);
	}

	/**
	 * The text as it is sent: emoji typed with the system keyboard (one code point, or two such
	 * as flags and keycaps) that the catalogue knows become "[e]CODE[/e]" tokens, so every client
	 * shows them the same way. Everything else, tokens included, stays as it is.
	 */
	public static String convertToString(String text) {
		if (text == null || text.length() == 0 || SolraLixSnakeApp.app == null) {
			return text;
		}
		EmojiParser parser = EmojiParser.getInstance(SolraLixSnakeApp.app);
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		int n = text.length();
		while (i < n) {
			int cp = text.codePointAt(i);
			int next = i + Character.charCount(cp);
			int second = next;
			if (second < n && text.codePointAt(second) == VARIATION_SELECTOR) {
				second++;
			}
			if (second < n) {
				int cp2 = text.codePointAt(second);
				String pair = hex(cp) + "_" + hex(cp2);
				if (parser.hasCode(pair)) {
					sb.append(START).append(pair).append(END);
					i = skipSelector(text, second + Character.charCount(cp2));
					continue;
				}
			}
			String single = hex(cp);
			if (cp > 0x7f && parser.hasCode(single)) {
				sb.append(START).append(single).append(END);
				i = skipSelector(text, next);
				continue;
			}
			sb.appendCodePoint(cp);
			i = next;
		}
		return sb.toString();
	}

	private static int skipSelector(String text, int index) {
		if (index < text.length() && text.charAt(index) == VARIATION_SELECTOR) {
			return index + 1;
		}
		return index;
	}

	private static String hex(int codePoint) {
		return String.format(Locale.US, "%04x", codePoint);
	}
}
