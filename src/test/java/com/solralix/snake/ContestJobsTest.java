/*
 * Runs the contest flows end to end through Phone.play, which takes a script of commands and
 * returns all the handset printed, each command echoed after a "\n> " prefix. The helpers cut that
 * output into one screen per command and assert that expected widget descriptions appear in them.
 * One test points the http.proxyPort system property at a closed port to check the offline cache,
 * and another reads the static SolraLixSnakeApp fields that publishing uses. The assertions rely
 * on the server's seeded data, such as contest 11 and sing 502.
 */
package com.solralix.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solralix.snake.entity.GameModel;

import standin.phone.Phone;

/** The contest jobs (C1-C8), each run from the launcher as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ContestJobsTest {

	/** Screen i is what the handset printed after the i-th command (0: the start). */
	private static List<String> screens(String printed) {
		// Waits are commands too, so each wait adds a screen; this is why the tests' indices skip
		// over them, e.g. s.get(3) is the third command "wait 1000" after the first row is tapped.
		return Arrays.asList(printed.split("\n> "));
	}

	/** Screens from to to (inclusive) together: a toast shows once, on whichever screen came first after it. */
	private static String screens(List<String> s, int from, int to) {
		// subList's upper bound is exclusive, hence to + 1; rejoining with the same separator
		// restores the printed text for that stretch.
		return String.join("\n> ", s.subList(from, to + 1));
	}

	private static void seen(String screen, String... texts) {
		for (String t : texts) {
			// The message carries the whole screen, so a failure shows what was actually printed.
			assertTrue(t + " in\n" + screen, screen.contains(t));
		}
	}

	@Test
	public void contestHomeShowsBannerAndTopSingsOpensPlayerAndShowsTheCachedListOffline() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap item_song_name 0", "wait 1000", "back", "item game_image 1",
				"tap album_item", "back", "tap go_game_detail", "wait 1000", "tap join_game_song", "wait 1500", "tap song_name 0",
				"wait 1000", "back", "back", "tap item_song_name 0", "wait 1000", "tap open_song_list"));
		// Screen 1 follows the opening "wait 3000": the Home page as the app starts.
		seen(s.get(1), "ViewPager#game_image page 0 of 3", "TextView#game_name \"星光周赛\"",
				"ImageView#song_rank_icon [image music_top_1_icon]", "TextView#item_song_name \"阿哲\"", "TextView#item_like_count \"52\"");
		seen(s.get(3), "activity: PlayActivity", "TextView#title \"追光的人\"", "TextView#nickname \"阿哲\"");
		seen(s.get(5), "ViewPager#game_image page 1 of 3");
		seen(s.get(6), "activity: GameDetailActivity", "TextView#title \"北方大学校园好声音\"");
		// A sing opened from the contest's newest entries leaves the Home row's sings, and so its queue, whole.
		seen(s.get(13), "activity: PlayActivity", "TextView#title \"奔跑吧少年\"");
		seen(s.get(18), "TextView#title \"追光的人\"", "TextView#header_text \"共6首歌\"");

		// The server does not answer: the list comes from the offline cache the first run wrote.
		String port = System.getProperty("http.proxyPort");
		int dead;
		// A ServerSocket on port 0 takes a free port from the system; closing it at once leaves a
		// port where nothing listens.
		try (ServerSocket free = new ServerSocket(0)) {
			dead = free.getLocalPort();
		}
		// With the proxy port set to the closed port, the play below gets no answer from the
		// server.
		System.setProperty("http.proxyPort", String.valueOf(dead));
		String offline;
		try {
			offline = Phone.play("wait 3000");
		} finally {
			// Restored in finally so a failing play does not leave the rest of the run pointed at
			// the closed port.
			System.setProperty("http.proxyPort", port);
		}
		// A fresh play starts at screen 1 again, so this is Home built from the cache alone.
		seen(screens(offline).get(1), "activity: HomeActivity", "TextView#game_name \"星光周赛\"", "TextView#item_song_name \"阿哲\"");
	}

	@Test
	public void allContestsShowsEachTypeAndFiltersByName() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap all_games", "wait 1500", "tap local_games", "wait 1500",
				"tap other_games", "wait 1500", "type search_song 民谣", "item all_games_list 0", "wait 1000"));
		// Screen 3 follows "wait 1500" after all_games: the first tab of the all-contests list.
		seen(s.get(3), "activity: AllGamesActivity", "\"北方大学校园好声音\"", "\"浦江大学校园赛\"");
		// The contest found later on the third tab must be absent here, so each tab lists only its
		// own kind.
		assertFalse(s.get(3), s.get(3).contains("星光周赛"));
		seen(s.get(5), "rows 0-0 of 1", "\"北京城市歌会\"");
		seen(s.get(7), "\"星光周赛\"", "\"民谣之夜\"", "\"亲子合唱赛\"");
		// Typing into search_song narrows the third tab's list to the one matching row.
		seen(s.get(8), "rows 0-0 of 1", "\"民谣之夜\"");
		seen(s.get(10), "activity: GameDetailActivity", "TextView#title \"民谣之夜\"");
	}

	@Test
	public void contestTop100ShowsPodiumAndRanksOpensPlayerAndProfile() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap go_game_detail", "wait 1500", "tap nick 0", "wait 1000", "back",
				"tap headface 0", "wait 1500"));
		// Screen 3 is the contest page opened by go_game_detail, with the top three on the podium
		// and ranked rows from 4 down.
		seen(s.get(3), "activity: GameDetailActivity [GameTop100Fragment]", "TextView#first_nick \"阿哲\"",
				"TextView#first_followcount \"52\"", "TextView#second_nick \"晴天的歌\"", "TextView#third_nick \"老街口\"",
				"TextView#rank_num \"4\"", "TextView#nick \"夏小鱼\"", "TextView#song_name \"夏夜星河\"");
		seen(s.get(5), "activity: PlayActivity", "TextView#title \"夏夜星河\"", "TextView#nickname \"夏小鱼\"");
		// Screen 8 follows the wait after tapping the first row's avatar, which opens that
		// singer's profile.
		seen(s.get(8), "activity: StubActivity [HomepageFragment]", "TextView#title \"夏小鱼\"");
	}

	@Test
	public void contestNewEntriesLoadPageByPage() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap all_games", "wait 1000", "tap other_games", "wait 1000",
				"item all_games_list 2", "wait 1000", "tap join_game_song", "wait 1500", "item game_newsings_list 20",
				"tap \"查看更多\"", "wait 1500"));
		// header, 20 entries, footer; then the second page's 2
		seen(s.get(9), "activity: GameDetailActivity [GameNewSingsFragment]", "TextView#title \"亲子合唱赛\"",
				"XListView#game_newsings_list rows 0-", " of 22", "TextView#nick \"老街口\"", "TextView#song_name \"纸飞机\"");
		seen(s.get(10), "TextView \"查看更多\"");
		// The count grows from 22 to 24, so the second page is added below the first rather than
		// replacing it.
		seen(s.get(12), " of 24");
	}

	@Test
	public void contestIntroShowsRulesAndJudgesAndAJudgeOpensTheProfile() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap go_game_detail", "wait 1000", "tap game_intro", "wait 2000",
				"tap \"评委李老师\"", "wait 1500"));
		// Screen 5 follows the "wait 2000" after game_intro, when the rules text, the web page and
		// the judges' pager are all printed.
		seen(s.get(5), "activity: GameDetailActivity [GameIntroFragment, WebViewFragment, GameMasterFragment]",
				"\"每周一期，谁的歌声最打动人？米花最多的歌曲进入周榜。\"", "ViewPager#game_master_pager page 0 of 1",
				"TextView \"星光小助手\"", "TextView \"评委李老师\"", "WebView#my_webview url http://", "/contest/rule/1.html");
		seen(s.get(7), "activity: StubActivity [HomepageFragment]", "TextView#title \"评委李老师\"");
	}

	@Test
	public void followingAContestAsksForLoginAndTheServerKeepsIt() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap go_game_detail", "wait 1000", "tap follow_game", "tap qq", "wait 3000",
				"back", "tap all_games", "wait 1000", "tap other_games", "wait 1000", "item all_games_list 0", "wait 500",
				"tap follow_game", "wait 1500"));
		// Screen 4 follows follow_game itself: a user who is not logged in is sent to login first.
		seen(s.get(4), "activity: LoginActivity");
		seen(s.get(6), "activity: GameDetailActivity", "TextView#follow_game \"已关注\"");
		// The toast may print during the login tap or the wait after it, so both screens are
		// searched.
		seen(screens(s, 5, 6), "toast: \"关注成功!\"");
		// read again from the server
		seen(s.get(13), "TextView#title \"星光周赛\"", "TextView#follow_game \"已关注\"");
		// A second tap on follow_game reverses the follow kept by the server.
		seen(s.get(15), "TextView#follow_game \"关注\"");
		seen(screens(s, 14, 15), "toast: \"取消关注成功!\"");
	}

	@Test
	public void applyingToCreateAContestSendsItAndShowsTheAnswer() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "item android:list 7", "tap create_game", "tap ok",
				"type create_game_text 想办一个校园民谣比赛", "tap ok", "wait 1500"));
		seen(s.get(3), "activity: StubActivity [CreateGameFragment]", "EditText#create_game_text");
		// Screen 4 follows the first ok with the text still empty: the prompt toast shows instead
		// of a request being sent.
		seen(s.get(4), "toast: \"请输入比赛申请\"");
		// The request is sent by the second ok, and its answer may print then or during the final
		// wait.
		seen(screens(s, 6, 7), "toast: \"已功能提交申请!\"");
	}

	/** What PublishActivity reads while JoinGameActivity is on top: the contest, and the challenged sing. */
	private static String publishTarget() {
		GameModel g = SolraLixSnakeApp.currentGameInfo;
		// Returns null when no contest is set; otherwise contest id, name and the sing being
		// challenged, which is 0 when there is none.
		return g == null ? null : g.getGameId() + " " + g.getgName() + " " + SolraLixSnakeApp.currentChgToSid;
	}

	@Test
	public void joiningOrChallengingOpensTheSongChoiceForThatContest() throws Exception {
		List<String> s = screens(Phone.play("wait 3000", "tap go_game_detail", "wait 1000", "tap join_game", "wait 1500"));
		seen(s.get(5), "activity: JoinGameActivity [SingHomeFragment, SelectSongsFragment]", "TextView#song_name \"星光下的约定\"",
				"TextView#sing_button \"演唱\"");
		// Joining from the contest page sets contest 11 and no sing to challenge.
		assertEquals("11 星光周赛 0", publishTarget());

		s = screens(Phone.play("wait 3000", "tap item_song_name 0", "wait 1500", "tap chg_song", "wait 1500"));
		// Screen 3 is the player of the first Home row, whose chg_song button starts a challenge.
		seen(s.get(3), "activity: PlayActivity", "TextView#chg_song \"我要挑战\"");
		seen(s.get(5), "activity: JoinGameActivity [SingHomeFragment, SelectSongsFragment]");
		// 阿哲's 502
		assertEquals("11 星光周赛 502", publishTarget());
	}
}
