package com.solralix.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.io.Serializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.solralix.snake.entity.RecommendSongModel;
import com.solralix.snake.entity.UserModel;
import com.solralix.snake.fragments.CommentFragment;
import com.solralix.snake.fragments.DynamicFansDetailFragment;
import com.solralix.snake.fragments.HomepageFragment;
import com.solralix.snake.fragments.PhotolistFragment;
import com.solralix.snake.fragments.RecommendDetailFragment;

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

	/**
	 * A screen that a host activity builds from its intent's extras is made again from its saved
	 * state when the system recreates the activity (after the process was killed in the
	 * background): the restored fragment must come up with its arguments.
	 */
	@Test
	public void screensBuiltFromAnIntentComeBackWhenTheSystemRecreatesThem() throws Exception {
		UserModel singer = new UserModel();
		singer.setUid(2);
		singer.setNick("晴天的歌");
		recreated(StubActivity.class, HomepageFragment.class, "uid", "2");
		recreated(StubActivity.class, PhotolistFragment.class, "touser", singer);
		recreated(StubActivity.class, CommentFragment.class, "sqid", "501");
		assertEquals("晴天的歌的动态", recreated(DynamicActivity.class, DynamicFansDetailFragment.class, "user", singer));
		recreated(SelectSongsActivity.class, RecommendDetailFragment.class, "recommend_song_model", new RecommendSongModel());
	}

	/** Answers the text of the recreated screen's title. */
	private static String recreated(Class<? extends FragmentActivity> host, Class<?> screen, String key,
			Serializable value) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), host).putExtra("fragmentclass", screen);
		intent.putExtra(key, value);
		ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(host, intent).setup();
		controller.recreate();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		TextView title = controller.get().findViewById(R.id.title);
		String shown = title == null ? null : title.getText().toString();
		controller.pause().stop().destroy();
		return shown;
	}
}
