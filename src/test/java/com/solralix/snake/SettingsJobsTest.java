/*
 * Runs the search, settings, login, bind and about screens by handing Phone.play a list of
 * commands and reading back one printed text in which each command appears as a line "> command"
 * followed by what the handset then showed. Tests cut that text into sections with between and
 * after, keyed on those command lines, and check the sections for views, toasts and activities.
 * Several tests also check what stayed behind afterwards: shared preferences, the account held in
 * SolraLixSnakeApp's static fields, and files in the picture cache. Most tests start with
 * TO_SETTINGS, which with puts in front of their own steps.
 */
package com.solralix.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.solralix.snake.utils.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.phone.Phone;

/** The search, settings, login, bind and about jobs, each run from the start as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Waits for the start screen, opens the profile tab, then settings; none of these steps is
	 * "wait 1000", so tests can use the first "> wait 1000" as a marker for their own steps.
	 */
	private static final String[] TO_SETTINGS = { "wait 3000", "tap my_layout", "wait 1500", "tap setting" };

	@Test
	public void searchSongsByHintOrEnterThenDownloadOrSing() throws Exception {
		String printed = Phone.play("wait 3000", "tap sing_home_fragment", "wait 3000", "tap search_song",
				"type key 苏", "wait 300", "tap \"苏晴\"", "tap download_accompany 0", "type key 晴天", "key ENTER",
				"tap sing_button 0", "wait 500");
		// The suggestion popup has to appear after the key is typed and before the suggestion is
		// tapped, so the section stops at the tap.
		String hints = between(printed, "> type key 苏", "> tap \"苏晴\"");
		assertTrue(hints, hints.contains("popup:") && hints.contains("TextView#android:text1 \"苏晴\""));
		// The section ends at the download tap, so it holds only the results of picking the
		// suggestion; the title that is absent here is the one the ENTER search must find on its
		// own.
		String byHint = between(printed, "> tap \"苏晴\"", "> tap download");
		assertTrue(byHint, byHint.contains("SearchResultFragment") && byHint.contains("\"海边的风\"")
				&& byHint.contains("\"夏夜星河\"") && !byHint.contains("晴天日记"));
		// The end marker "> type" is the next command, "type key 晴天", so the download toast must
		// have appeared before the second search started.
		assertTrue(printed, between(printed, "> tap download", "> type").contains("toast: \"已加入到我的伴奏列表中!\""));
		String byEnter = between(printed, "> key ENTER", "> tap sing_button");
		assertTrue(byEnter, byEnter.contains("TextView#song_name \"晴天日记\"") && !byEnter.contains("海边的风"));
		// after searches with lastIndexOf, so this is the tail from the last sing tap to the end
		// of the output.
		String sing = after(printed, "> tap sing_button");
		assertTrue(sing, sing.contains("activity: SingActivity") && sing.contains("\"晴天日记\""));
	}

	@Test
	public void searchFriendsByNickShowsFollowButtonsOrNotFound() throws Exception {
		String printed = Phone.play(with(TO_SETTINGS, "tap search_friends", "type search_song 晴", "key ENTER",
				"wait 1000", "type search_song 没有这个人", "key ENTER", "wait 1000"));
		// Neither TO_SETTINGS nor the friend search uses "wait 1000" before this point, so the
		// first one follows the first ENTER, and the section ends where the second search is
		// typed.
		String found = between(printed, "> wait 1000", "> type search_song 没有");
		assertTrue(found, found.contains("TextView#nick \"晴天的歌\"") && found.contains("TextView#action \"关注\""));
		// after takes the last "> wait 1000", which follows the second search, so only its
		// not-found result is checked.
		String none = after(printed, "> wait 1000");
		assertTrue(none, none.contains("没有找到昵称中含有\"没有这个人\"") && !none.contains("晴天的歌"));
	}

	@Test
	public void settingsEntriesOpenPagesLoginAboutAndClearTheCache() throws Exception {
		// A picture in the cache on the handset's SD card (mounted as the phone mounts it).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The file is made before the run so that clearing the cache has something to delete; the
		// last assertion checks that it is gone.
		File cached = new File(Utils.getPictempPath(), "cached.jpg");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		String printed = Phone.play(with(TO_SETTINGS, "tap visit_friend", "tap vote", "tap help", "back",
				"tap copyright", "back", "tap more_app", "back", "tap user_layout", "back", "tap about", "back",
				"tap clear_cache"));
		// Settings as the first run shows them, to a guest with the login button.
		String guest = between(printed, "> tap setting", "> tap visit_friend");
		assertTrue(guest, guest.contains("[SettingFragment]") && guest.contains("\"您现在是游客哦，赶快登录吧\"")
				&& guest.contains("TextView#login \"登录\""));
		assertTrue(printed, between(printed, "> tap visit_friend", "> tap vote").contains("toast: \"邀请好友\""));
		assertTrue(printed, between(printed, "> tap vote", "> tap help").contains("toast: \"投票\""));
		// between looks for "> back" only after "> tap help", so each page's section ends at the
		// back that closes it; the next two checks use the same pattern for their own pages.
		String help = between(printed, "> tap help", "> back");
		assertTrue(help, help.contains("[WebViewFragment]") && help.contains("TextView#title \"帮助\"")
				&& help.contains("url http://www.songapp.example/help.html"));
		String copyright = between(printed, "> tap copyright", "> back");
		assertTrue(copyright, copyright.contains("\"使用协议和版权说明\"")
				&& copyright.contains("url http://www.songapp.example/copyright.html"));
		String more = between(printed, "> tap more_app", "> back");
		assertTrue(more, more.contains("\"更多精彩应用\"") && more.contains("url http://www.songapp.example/apps.html"));
		assertTrue(printed, between(printed, "> tap user_layout", "> back").contains("activity: LoginActivity"));
		assertTrue(printed, between(printed, "> tap about", "> back").contains("activity: AboutActivity"));
		assertTrue(printed, after(printed, "> tap clear_cache").contains("toast: \"清空缓存\""));
		// Clearing the cache removed the real file, not only the screen shown.
		assertFalse(cached.exists());
	}

	@Test
	public void nightPushLogsInFirstThenLogoutMakesAGuest() throws Exception {
		// As a guest, the night message toggle goes to login first; after the social login the
		// toggle takes effect, and tapping login then signs out.
		String printed = Phone.play(with(TO_SETTINGS, "tap night_msg_toggle", "tap sina", "tap \"确定\"",
				"wait 1000", "tap login", "wait 1000"));
		assertTrue(printed, between(printed, "> tap night_msg_toggle", "> tap sina").contains("activity: LoginActivity"));
		String in = between(printed, "> tap \"确定\"", "> tap login");
		assertTrue(in, in.contains("[SettingFragment]") && in.contains("TextView#nick \"歌友")
				&& in.contains("TextView#login \"退出登录\"") && in.contains("toast: \"修改成功\""));
		// The toggle left the value 1 under "notify" in the "notify" preferences, and it stays
		// after sign out.
		assertEquals(1, SolraLixSnakeApp.app.getSharedPreferences("notify", Context.MODE_PRIVATE).getInt("notify", 0));
		String out = after(printed, "> tap login");
		assertTrue(out, out.contains("\"您现在是游客哦，赶快登录吧\"") && out.contains("TextView#login \"登录\""));
		SharedPreferences account = SolraLixSnakeApp.accountsp;
		assertFalse(account.getBoolean("hassina", true));
		// After sign out the stored uid differs from the one the logged-in card showed, so the app
		// runs under a new guest account.
		assertNotEquals(idIn(in), account.getString("uid", ""));
		assertFalse(SolraLixSnakeApp.user.hasLogin());
	}

	@Test
	public void bindOpensAfterLoginAndItsTicksFollowBindAndUnbind() throws Exception {
		// Bind first asks for a login; the qq login ticks its own box, renren is then bound with a
		// confirm, and tapping qq again unbinds it.
		String printed = Phone.play(with(TO_SETTINGS, "tap bind_account", "tap qq", "wait 1000", "tap renren",
				"tap \"确定\"", "wait 1000", "tap qq"));
		// TO_SETTINGS has no "wait 1000", so the first one follows the login.
		String bind = between(printed, "> wait 1000", "> tap renren");
		assertTrue(bind, bind.contains("activity: BindActivity") && bind.contains("CheckBox#qq_check [x]")
				&& bind.contains("CheckBox#renren_check [ ]"));
		assertTrue(printed, between(printed, "> tap \"确定\"", "> tap qq").contains("CheckBox#renren_check [x]"));
		// The closing newline makes the marker match only the whole command line; lastIndexOf
		// picks the final qq tap, the unbind.
		assertTrue(printed, after(printed, "> tap qq\n").contains("CheckBox#qq_check [ ]"));
		// Bind state is kept in preferences named after the current user's id, read here once the
		// run is over.
		SharedPreferences own = SolraLixSnakeApp.app.getSharedPreferences(SolraLixSnakeApp.user.getId(),
				Context.MODE_PRIVATE);
		assertTrue(own.getBoolean("renren_bind", false));
		assertFalse(own.getBoolean("qq_bind", true));
		assertTrue(SolraLixSnakeApp.accountsp.getBoolean("hasrenren", false));
	}

	@Test
	public void aboutShowsVersionAndQrAndChecksForAnUpdate() throws Exception {
		String printed = Phone.play(with(TO_SETTINGS, "tap about", "wait 1000", "tap check", "wait 1000"));
		// The first "> wait 1000" follows "tap about", so this is the about page before the update
		// check.
		String about = between(printed, "> wait 1000", "> tap check");
		assertTrue(about, about.contains("TextView#verson_num \"版本号：1.0\"") && about.contains("ImageView#qrcode [image 256x256]"));
		// The update check reports that the app is already up to date.
		assertTrue(printed, after(printed, "> tap check").contains("toast: \"已是最新版本\""));
	}

	/**
	 * Joins two command lists, first before then; a 4-item TO_SETTINGS and 2 more steps give 6
	 * commands in that order.
	 */
	private static String[] with(String[] first, String... then) {
		String[] all = new String[first.length + then.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(then, 0, all, first.length, then.length);
		return all;
	}

	/** The output from the first from (after the last command before it) up to the next to. */
	private static String between(String printed, String from, String to) {
		int start = printed.indexOf(from);
		// A missing start marker fails the test with the whole output as the message.
		assertTrue(printed, start >= 0);
		// The end is searched only past the start marker, so a later repeat of the same command,
		// such as "> back", ends the section; with no end marker the section runs to the end of
		// the output.
		int end = printed.indexOf(to, start + from.length());
		return printed.substring(start, end < 0 ? printed.length() : end);
	}

	private static String after(String printed, String from) {
		// Unlike between, this takes the last occurrence, so a repeated command picks its final
		// use.
		int start = printed.lastIndexOf(from);
		assertTrue(printed, start >= 0);
		return printed.substring(start);
	}

	/** The uid the settings card shows. */
	private static String idIn(String screen) {
		String mark = "TextView#user_id \"";
		// Points just past the opening quote after the user_id label; the uid runs up to the next
		// quote.
		int at = screen.indexOf(mark) + mark.length();
		return screen.substring(at, screen.indexOf('"', at));
	}
}
