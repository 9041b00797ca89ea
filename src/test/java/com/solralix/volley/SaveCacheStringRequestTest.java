package com.solralix.volley;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

@RunWith(RobolectricTestRunner.class)
public class SaveCacheStringRequestTest {

	private static final String URL = "http://h/contest/gets.json?start=0&size=10";

	private static String answer(String body) throws Exception {
		SaveCacheStringRequest request = new SaveCacheStringRequest(Request.Method.GET, URL, null, null);
		Response<String> parsed = request.parseNetworkResponse(new NetworkResponse(200, body.getBytes("UTF-8"),
				Collections.singletonMap("Content-Type", "application/json; charset=UTF-8"), false));
		return parsed.result;
	}

	private static Object cached(String url) throws Exception {
		return new LoadCacheTask().executeA(url).get();
	}

	@Test
	public void theLastAnswerOfAUrlIsWhatTheCacheGivesBack() throws Exception {
		assertEquals("", cached(URL));
		assertEquals("{\"name\":\"校园歌手\"}", answer("{\"name\":\"校园歌手\"}"));
		assertEquals("{\"name\":\"校园歌手\"}", cached(URL));
		answer("{\"v\":2}");
		assertEquals("{\"v\":2}", cached(URL));
		assertEquals("", cached(URL.replace("start=0", "start=10")));
	}
}
