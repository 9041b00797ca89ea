/*
 * Checks how Constants.buildURL adds the client parameter and the given parameters to a base URL.
 */
package com.solralix.snake.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

	@Test
	public void buildURLAddsClientAndEncodesValuesOnly() {
		HashMap<String, String> paras = new HashMap<String, String>();
		// With no parameters only client=Android is added, after "?". When the base already has a
		// query, "&" joins instead. The value "a b&c" is form-encoded to a+b%26c.
		assertEquals("http://h/a.json?client=Android", Constants.buildURL(paras, "http://h/a.json"));
		paras.put("nick", "a b&c");
		assertEquals("http://h/a.json?x=1&client=Android&nick=a+b%26c",
				Constants.buildURL(paras, "http://h/a.json?x=1"));
	}
}
