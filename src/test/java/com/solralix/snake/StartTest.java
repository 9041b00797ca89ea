package com.solralix.snake;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashLeadsToHomeWithTheServersContests() throws Exception {
		String printed = Phone.play("wait 3000");
		// the phone launches SplashActivity, which forwards by itself after two seconds
		String home = printed.substring(printed.indexOf("> wait"));
		assertTrue(home, home.contains("activity: HomeActivity"));
		assertTrue(home, home.contains("TextView#game_name \"星光周赛\""));
	}
}
