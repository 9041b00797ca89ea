package com.solralix.emoji;

import android.content.Context;
import android.content.res.Resources;

import com.solralix.snake.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The emoji catalogue, built once per process from the app's drawables named "emoji_CODE".
 * CODE is a hex code: the picker's own codes e001-e5xx, grouped by page as "e0".."e5", or the
 * Unicode code points of a standard emoji joined by "_" (e.g. 1f604, 0023_20e3), which stand for
 * emoji typed with the system keyboard. Text carries an emoji as "[e]CODE[/e]".
 */
public class EmojiParser {
	private static final String PREFIX = "emoji_";
	private static final Pattern PICKER_CODE = Pattern.compile("e[0-5][0-9a-f]{2}");
	private static final Pattern CODE = Pattern.compile("[0-9a-f]{4,5}(_[0-9a-f]{4,5})*");

	private static EmojiParser instance;

	private final Resources resources;
	private final String packageName;
	private final LinkedHashMap<String, ArrayList<String>> emoMap = new LinkedHashMap<String, ArrayList<String>>();
	private final HashSet<String> codes = new HashSet<String>();
	private final HashMap<String, Integer> drawableIds = new HashMap<String, Integer>();

	private EmojiParser(Context context) {
		resources = context.getResources();
		packageName = context.getPackageName();
		ArrayList<String> pickerCodes = new ArrayList<String>();
		for (Field field : R.drawable.class.getFields()) {
			String name = field.getName();
			if (!name.startsWith(PREFIX)) {
				continue;
			}
			String code = name.substring(PREFIX.length());
			if (!CODE.matcher(code).matches() || getDrawableId(code) == 0) {
				continue;
			}
			codes.add(code);
			if (PICKER_CODE.matcher(code).matches()) {
				pickerCodes.add(code);
			}
		}
		Collections.sort(pickerCodes);
		for (String code : pickerCodes) {
			String group = code.substring(0, 2);
			ArrayList<String> list = emoMap.get(group);
			if (list == null) {
				list = new ArrayList<String>();
				emoMap.put(group, list);
			}
			list.add(code);
		}
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	/**
	 * The picker's emoji by page ("e0" to "e5", in that order), each in code order.
	 */
	public HashMap<String, ArrayList<String>> getEmoMap() {
		return emoMap;
	}

	/**
	 * Whether CODE (lower case) names an emoji of the catalogue.
	 */
	boolean hasCode(String code) {
		return codes.contains(code);
	}

	/**
	 * The drawable of the code, or 0 when the app has none.
	 */
	synchronized int getDrawableId(String code) {
		String key = code.toLowerCase(Locale.US);
		Integer id = drawableIds.get(key);
		if (id == null) {
			id = CODE.matcher(key).matches() ? resources.getIdentifier(PREFIX + key, "drawable", packageName) : 0;
			drawableIds.put(key, id);
		}
		return id;
	}
}
