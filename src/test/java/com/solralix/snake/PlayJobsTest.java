package com.solralix.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.solralix.snake.entity.SongLrc;
import com.solralix.snake.entity.db.FavSingsModel;
import com.solralix.snake.utils.MusicDataBaseUtils;
import com.solralix.snake.utils.StreamingMediaPlayer;

import standin.phone.Phone;

/**
 * The play jobs (P1-P8), mostly on the sing at the top of the first contest's grid on Home
 * ("追光的人", sing 502 by 阿哲), each run from the launcher as a user would. The server's store
 * lives as long as the suite, so counts are read before they are checked.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

	private static final long SING = 502;

	/** Screen i is what the handset printed after the i-th command (0: the start). */
	private static List<String> screens(String printed) {
		return Arrays.asList(printed.split("\n> "));
	}

	private static void seen(String screen, String... texts) {
		for (String t : texts) {
			assertTrue(t + " in\n" + screen, screen.contains(t));
		}
	}

	private static int seekBar(String screen) {
		Matcher m = Pattern.compile("SeekBar#progress (\\d+)/100").matcher(screen);
		assertTrue(screen, m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void aSingPlaysWithLyricsControlsPlaylistAndSingerCard() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap item_song_name", "wait 1500", "tap viewpager",
				"tap ctrl_play", "tap ctrl_play", "tap progress", "wait 3000", "tap ctrl_loop", "tap ctrl_next",
				"wait 500", "tap ctrl_prev", "wait 500", "tap open_song_list", "item playlist 3", "wait 1000",
				"tap headimage", "wait 1000"));
		seen(s.get(3), "activity: PlayActivity", "TextView#title \"追光的人\"", " of 2", "TextView#nickname \"阿哲\"",
				"TextView#sign \"摇滚不死\"", "TextView#contest_name \"正在参加\"星光周赛\"\"",
				"TextView#contributor_title \"风一样的少年\"", "TextView#content_text \"高音太厉害了\"");
		assertFalse(s.get(3), s.get(3).contains("control_layout"));
		seen(s.get(4), "LinearLayout#control_layout", "ImageView#ctrl_play [image pause]");
		seen(s.get(5), "ImageView#ctrl_play [image play]");
		seen(s.get(6), "ImageView#ctrl_play [image pause]");
		// Seeking to the middle of the clip: it plays on from there.
		assertTrue(s.get(8), seekBar(s.get(8)) > 50);
		seen(s.get(9), "ImageView#ctrl_loop [image oneloop]");
		seen(s.get(10), "TextView#title \"海边的风\"", "TextView#nickname \"晴天的歌\"");
		seen(s.get(12), "TextView#title \"追光的人\"");
		seen(s.get(14), "TextView#header_text \"共6首歌\"", "TextView#textview \"3. 老街的黄昏 - 老街口\"");
		seen(s.get(16), "TextView#title \"老街的黄昏\"", "TextView#nickname \"老街口\"");
		seen(s.get(18), "activity: StubActivity [HomepageFragment]", "TextView#nick \"老街口\"");

		// The lyrics came from the .isn URL and are cached in lrc.db.
		SongLrc lrc = MusicDataBaseUtils.getLrc(RuntimeEnvironment.getApplication(), 104);
		assertNotNull(lrc);
		assertTrue(lrc.getLrc(), lrc.getLrc().contains("追"));
	}

	/** The number in "米花(n)" on the screen. */
	private static int flowers(String screen) {
		Matcher m = Pattern.compile("TextView#flower_text \"米花\\((\\d+)\\)\"").matcher(screen);
		assertTrue(screen, m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void flowersNeedALoginCountUpAndStopWhenTheDaysAreUsed() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap item_song_name 3", "wait 1500", "tap flower_layout",
				"tap sina", "tap \"确定\"", "wait 2000", "tap flower_layout", "wait 300", "tap flower_layout",
				"wait 300", "tap flower_layout", "wait 300", "tap flower_layout", "wait 300", "tap flower_layout",
				"tap viewpager", "tap ctrl_next", "wait 500", "tap ctrl_prev", "wait 1000"));
		seen(s.get(3), "TextView#title \"夏夜星河\"");
		int before = flowers(s.get(3));
		seen(s.get(4), "activity: LoginActivity");
		seen(s.get(7), "activity: PlayActivity");
		assertEquals(before + 1, flowers(s.get(7)));
		assertEquals(before + 5, flowers(s.get(15)));
		seen(s.get(16), "TextView#show_flower_layout \"您今天的米花已经用完了");
		assertEquals(before + 5, flowers(s.get(16)));
		// Read again from the server: the five flowers, and the giver among the contributors.
		seen(s.get(21), "TextView#title \"夏夜星河\"",
				"TextView#contributor_title \"" + SolraLixSnakeApp.user.getNickname() + "\"");
		assertEquals(before + 5, flowers(s.get(21)));
	}

	@Test
	public void aFavouriteTogglesTheIconAndTheLocalRecord() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap item_song_name", "wait 1500", "tap viewpager",
				"tap ctrl_like", "tap sina", "tap \"确定\"", "wait 1500"));
		seen(s.get(4), "ImageView#ctrl_like [image un_fav]");
		seen(s.get(8), "activity: PlayActivity", "ImageView#ctrl_like [image fav]");
		assertNotNull(FavSingsModel.getFavBySid(SING));

		s = screens(Phone.play("wait 3000", "tap item_song_name", "wait 1500", "tap viewpager", "tap ctrl_like",
				"wait 1000"));
		seen(s.get(4), "ImageView#ctrl_like [image fav]");
		seen(s.get(6), "ImageView#ctrl_like [image un_fav]");
		assertNull(FavSingsModel.getFavBySid(SING));
	}

	@Test
	public void theSingerIsFollowedChattedWithAndRecommendedASing() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap item_song_name", "wait 1500", "tap follow", "tap sina",
				"tap \"确定\"", "wait 1500", "tap follow", "back", "tap viewpager", "tap ctrl_next", "wait 1000",
				"tap recommed_layout", "wait 1000"));
		seen(s.get(3), "ImageView#follow [image follow]");
		seen(s.get(4), "activity: LoginActivity");
		seen(s.get(7), "activity: PlayActivity", "ImageView#follow [image p_letter_icon]");
		seen(s.get(8), "activity: oldmessage.ChatActivity", "阿哲");
		// The followed singer is now a friend, to whom the next sing is recommended.
		seen(s.get(12), "TextView#title \"海边的风\"");
		seen(s.get(14), "TextView#pop_recommend_info \"您已成功推荐《海边的风》给阿哲!\"");

		// Read again: the player opens with the singer followed.
		s = screens(Phone.play("wait 3000", "tap item_song_name", "wait 1500"));
		seen(s.get(3), "TextView#title \"追光的人\"", "ImageView#follow [image p_letter_icon]");
	}

	/** The number in "转发(n)" on the screen, 0 for a plain "转发". */
	private static int forwards(String screen) {
		Matcher m = Pattern.compile("TextView#frw_text \"转发(\\((\\d+)\\))?\"").matcher(screen);
		assertTrue(screen, m.find());
		return m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
	}

	@Test
	public void aSingIsSharedToSinaForAFlowerAndInsideTheApp() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap item_song_name", "wait 1500", "tap forward_layout",
				"tap \"分享到应用内\"", "tap qq", "wait 1500", "type content 推荐给大家", "tap share", "wait 1500",
				"tap forward_layout", "tap \"分享到新浪微博\"", "tap \"确定\"", "wait 1500", "type content 好听",
				"tap share", "wait 1500", "tap viewpager", "tap ctrl_next", "wait 500", "tap ctrl_prev", "wait 1000",
				"back", "tap my_layout", "wait 1500"));
		int before = forwards(s.get(3));
		seen(s.get(4), "popup:", "分享到应用内");
		seen(s.get(5), "activity: LoginActivity");
		seen(s.get(7), "activity: ShareActivity");
		seen(s.get(10), "activity: PlayActivity");
		seen(s.get(9) + s.get(10), "toast: \"分享成功\"");
		seen(s.get(12), "activity: ShareActivity", "DialogTitle#android:alertTitle \"新浪微博登录\"");
		seen(s.get(17), "activity: PlayActivity");
		seen(s.get(16) + s.get(17), "toast: \"分享成功，您获得了1朵米花!\"");
		// Read again: the in-app share is counted.
		seen(s.get(22), "TextView#title \"追光的人\"");
		assertEquals(before + 1, forwards(s.get(22)));
		// The Sina sign-in kept the QQ account: the profile holds its in-app share.
		seen(s.get(25), "activity: HomeActivity [HomepageFragment]", "TextView#user_forward \"转发(1)\"");
	}

	@Test
	public void commentsAreWrittenRepliedUpVotedDeletedSpokenAndStickered() throws Exception {
		final List<String> clips = new ArrayList<>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				clips.add(intent.getIntExtra("state", -1) + " " + intent.getIntExtra("viewid", -1));
			}
		}, new IntentFilter("playstate"));
		List<String> s = screens(Phone.play("wait 3000", "tap item_song_name", "wait 1500", "tap go_comment",
				"wait 1000", "type comment_text 真好听", "tap send", "tap sina", "tap \"确定\"", "wait 1500",
				"tap \"风一样的少年:偶像！\"", "tap ding", "wait 500", "tap \"风一样的少年:偶像！\"", "tap re_comment",
				"type comment_text 同意", "tap send", "wait 1000", "item comment_list 0", "tap delete_comment",
				"tap \"确定\"", "wait 1000", "hold comment 3000", "wait 2000", "tap emoji_switcher", "wait 1000",
				"tap img 2", "tap send", "wait 1000", "back", "tap go_comment", "wait 1000", "tap emoji_switcher",
				"tap icon", "tap img 1", "wait 1000", "tap emoji_switcher", "wait 300", "tap audio_comment_conent",
				"wait 4000", "back"));
		seen(s.get(5), "activity: CommentActivity", "\"风一样的少年:偶像！\"", "\"晴天的歌:高音太厉害了\"");
		seen(s.get(7), "activity: LoginActivity");
		String me = SolraLixSnakeApp.user.getNickname();
		seen(s.get(9) + s.get(10), "toast: \"评论成功\"");
		seen(s.get(10), "activity: CommentActivity", "\"" + me + ":真好听\"");
		seen(s.get(14), "popup:", "TextView#comment_upcount \"1顶\"");
		seen(s.get(15), "LinearLayout#recommend", "\"回复风一样的少年\"");
		seen(s.get(18), "\"" + me + ":同意\"", "TextView#to_user \"回复:风一样的少年\"");
		seen(s.get(20), "TextView#android:message \"确定要删除吗？\"");
		seen(s.get(21) + s.get(22), "toast: \"删除成功!\"");
		assertFalse(s.get(22), s.get(22).contains(":同意\""));
		// The voice comment: held for 3 s, recorded, uploaded and posted.
		seen(s.get(23), "TextView#audio_comment_conent \"3 \"\"");
		seen(s.get(23) + s.get(24), "toast: \"评论成功\"");
		seen(s.get(27), "EditText#comment_text \"[e]e003[/e]\"");
		seen(s.get(28) + s.get(29), "\"" + me + ":[e]e003[/e]\"", "toast: \"评论成功\"");
		// Read again: the server's list has the reply gone, the voice clip with its length and the
		// emoji; the stickers downloaded meanwhile are offered, the free ones are sent.
		seen(s.get(32), "\"" + me + ":[e]e003[/e]\"", "TextView#audio_comment_conent \"3 \"\"", "\"" + me + ":真好听\"");
		assertFalse(s.get(32), s.get(32).contains(":同意\""));
		seen(s.get(33), "LinearLayout#motion_chooser", "ImageView#icon_money [image money_icon]");
		seen(s.get(35) + s.get(36), "GIFView#sticker_comment_content", "toast: \"评论成功\"");
		// The voice comment plays from its row.
		assertTrue(clips.toString(), clips.contains("1 " + R.id.audio_comment_conent));
		// Its end is not the sing's end: the player underneath stays on the sing, silent.
		assertTrue(clips.toString(), clips.contains("4 " + R.id.audio_comment_conent));
		seen(s.get(41), "activity: PlayActivity", "TextView#title \"追光的人\"");
		assertEquals(0, StreamingMediaPlayer.getInstance().getPlayState());
	}

	@Test
	public void aCommentIsReportedOnceAndTheRepeatIsTurnedAway() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap item_song_name", "wait 1500", "tap go_comment",
				"wait 1000", "tap \"晴天的歌:高音太厉害了\"", "tap report_comment", "tap \"确定举报\"", "tap sina",
				"tap \"确定\"", "wait 1500", "tap \"晴天的歌:高音太厉害了\"", "tap report_comment", "tap \"确定举报\"",
				"wait 1500"));
		seen(s.get(7), "DialogTitle#android:alertTitle \"举报\"", "\"色情低俗\"", "Button#android:button1 \"确定举报\"");
		seen(s.get(8), "activity: LoginActivity");
		seen(s.get(10) + s.get(11), "toast: \"成功\"");
		seen(s.get(14) + s.get(15), "toast: \"您的举报正在处理，无需重复举报！\"");
	}
}
