/*
 * Drives the whole app through Phone.play scripts of taps, waits, typing and picked pictures, then
 * checks the printed dump that follows each step. The dump marks every step with "> " and the
 * step's words, and between and after cut it at those markers. Tests that need the user's own data
 * first start the app once so it registers, then seed the server through Account.then with that
 * uid and token. One test routes the follow-list and album requests through a local failing HTTP
 * server by swapping the default ProxySelector, and restores it in a finally block.
 */
package com.solralix.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.solralix.snake.utils.Constants;
import com.solralix.snake.utils.Utils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.phone.Phone;

/**
 * The user jobs (profiles, follows, fans, favourites, forwards, photos), each run from the start
 * as a user would. Where a job needs something of the user's own that another job makes (a song,
 * album photos, fans), the app first registers its account and the store is given that through
 * the server's own API.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

	/** From the contests to 晴天的歌's profile: the week's second place, then the singer's avatar. */
	private static final String[] TO_QINGTIAN = { "wait 3000", "tap go_game_detail", "wait 1500",
			"tap second_image", "wait 1500", "tap headimage", "wait 2000" };

	/**
	 * Seeds one published song for the registered account, then opens the own profile, plays the
	 * song, long-presses to reveal delete and confirms; the server's mysings count must then read
	 * 0.
	 */
	@Test
	public void ownProfileShowsTheWallWhoseSongsPlayAndDelete() throws Exception {
		Account me = registered();
		me.then("ising/publish.json", "smid=1&songid=101");
		String printed = Phone.play("wait 3000", "tap my_layout", "wait 1500", "tap song_name",
				"wait 1000", "back", "long song_name", "tap song_name", "tap \"确定\"", "wait 1000");
		// The own-profile screen is the dump from the first "wait 1500" up to the first tap on
		// song_name.
		String own = between(printed, "> wait 1500", "> tap song_name");
		assertTrue(own, own.contains("我的歌曲墙") && own.contains("(共1首歌曲") && own.contains("点歌(1)"));
		assertTrue(own, own.contains("TextView#song_name \"星光下的约定\""));
		assertTrue(printed, between(printed, "> tap song_name", "> back").contains("activity: PlayActivity"));
		assertTrue(printed, between(printed, "> long song_name", "> tap song_name").contains("[image song_delete]"));
		// This span runs from the first song tap to the confirm tap, so it covers the dialog
		// raised by the tap after the long press.
		assertTrue(printed, between(printed, "> tap song_name\n", "> tap \"确定\"").contains("确认要删除吗？"));
		// after takes the last "wait 1000", the one after the delete is confirmed, not the one
		// after the first song tap.
		assertFalse(printed, after(printed, "> wait 1000").contains("星光下的约定"));
		// then adds uid and token, so the count is read for the very account the app registered.
		assertEquals(0, me.then("ising/mysings.json", "").getJSONObject("attachment").getInt("count"));
	}

	/**
	 * Avatar and album uploads: the beach photo is taken twice through "相册" (avatar, then album)
	 * and the hill photo through "拍照".
	 */
	@Test
	public void avatarAndAlbumPhotosComeFromTheGalleryAndTheCamera() throws Exception {
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.png");
		File shot = new File(photo.getParentFile(), "hill.png");
		photo.getParentFile().mkdirs();
		// Two blank PNGs of distinct sizes, 90x60 and 70x50, let the dumps tell which file ended
		// up where by its printed size.
		ImageIO.write(new BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB), "png", photo);
		ImageIO.write(new BufferedImage(70, 50, BufferedImage.TYPE_INT_RGB), "png", shot);
		String printed = Phone.play("wait 3000", "tap my_layout", "wait 1500", "tap user_image", "tap qq",
				"wait 2000", "picture " + photo, "tap \"相册\"", "wait 2000", "tap upload_image", "wait 500",
				"picture " + photo, "tap \"相册\"", "wait 2000", "tap upload_image", "wait 500", "picture " + shot,
				"tap \"拍照\"", "wait 2000", "tap go_pictrue", "wait 1500");
		// Before any upload the avatar prints at 200x200.
		String before = between(printed, "> wait 1500", "> tap user_image");
		assertTrue(before, before.contains("ImageView#user_image [image 200x200]"));
		// The first "wait 2000" follows the login, so this span is the upload menu before the
		// album choice.
		String menu = between(printed, "> wait 2000", "> tap \"相册\"");
		assertTrue(menu, menu.contains("activity: UserUploadImageActivity") && menu.contains("\"相册\""));
		String avatar = between(printed, "> tap \"相册\"", "> tap upload_image");
		assertTrue(avatar, avatar.contains("toast: \"上传成功\"") && avatar.contains("ImageView#user_image [image 90x60]"));
		String album = after(printed, "> tap go_pictrue");
		assertTrue(album, album.contains("照片(2)") && album.contains("ImageView#image [image 90x60]")
				&& album.contains("ImageView#image [image 70x50]"));
	}

	/**
	 * Reads the singer's follower count from the server first, so the profile check does not
	 * depend on a fixed number.
	 */
	@Test
	public void followAndUnfollowBehindTheLoginGate() throws Exception {
		int fans = call("sing/otherinfo.json", "touid=2").getJSONObject("attachment").getInt("followMeCount");
		// The login reloads the open profile while the follow is sent, so the follow is read again
		// from a profile opened anew.
		String printed = Phone.play(concat(TO_QINGTIAN, "item viewpager 1", "tap func", "tap qq", "wait 2000", "back",
				"tap headimage", "wait 2000", "tap private_letter", "wait 500", "back", "tap func", "wait 1000"));
		// The profile span runs from the first "wait 2000" in TO_QINGTIAN to the page swipe; as a
		// guest the follow image shows and no private-letter button.
		String profile = between(printed, "> wait 2000", "> item viewpager 1");
		assertTrue(profile, profile.contains("TextView#title \"晴天的歌\"") && profile.contains("Ta的歌曲墙")
				&& profile.contains("粉丝(" + fans + ")") && profile.contains("照片(3)") && profile.contains("(共4首歌曲"));
		assertTrue(profile, profile.contains("ImageView#func [image follow]") && !profile.contains("private_letter"));
		String back = between(printed, "> item viewpager 1", "> tap func");
		assertTrue(back, back.contains("唱歌是最快乐的事") && back.contains("北方大学 北京"));
		// Tapping follow as a guest opens the login screen; after "tap qq" the follow lands and
		// the letter button appears.
		assertTrue(printed, between(printed, "> tap func", "> tap qq").contains("activity: LoginActivity"));
		String followed = between(printed, "> tap qq", "> tap private_letter");
		assertTrue(followed, followed.contains("[image unfollow]") && followed.contains("TextView#private_letter \"私信\""));
		assertTrue(printed, between(printed, "> tap private_letter", "> back").contains("ChatActivity"));
		// The last "wait 1000" follows the second func tap, which must unfollow and hide the
		// letter button again.
		String unfollowed = after(printed, "> wait 1000");
		assertTrue(unfollowed, unfollowed.contains("ImageView#func [image follow]") && !unfollowed.contains("private_letter"));
	}

	/**
	 * Builds 21 fans for a fresh account, follows one back, opens its profile, pages the list,
	 * then makes the list servers fail and checks that refreshing does not crash or stall.
	 */
	@Test
	public void fansAndFollowingListsPageAndFollowBack() throws Exception {
		Account me = registered();
		for (int i = 0; i < 21; i++) {
			// A random imsi makes each imsi-init call register a different account, so 21 distinct
			// fans follow the app's user.
			Account fan = new Account(call("imsi-init.json", "imsi=" + UUID.randomUUID()));
			fan.then("ifollow/save.json", "fuid=" + me.uid);
		}
		String printed = Phone.play("wait 3000", "tap my_layout", "wait 1500", "tap user_fan", "wait 1500",
				"tap action 0", "tap qq", "wait 1500", "tap nick 0", "wait 1500", "back", "item listview 20",
				"tap \"查看更多\"", "wait 1500", "back", "tap user_follow", "wait 1500");
		String fans = between(printed, "> tap user_fan", "> tap action 0");
		assertTrue(fans, fans.contains("我的粉丝(21人)") && fans.contains(" of 22"));
		// Following back the first fan makes that fan's profile show the mutual-follow image and a
		// letter button.
		String eachOther = between(printed, "> tap nick 0", "> back");
		assertTrue(eachOther, eachOther.contains("[image follow_eachother]") && eachOther.contains("私信"));
		String more = between(printed, "> tap \"查看更多\"", "> back");
		assertTrue(more, more.contains(" of 23"));
		String following = after(printed, "> tap user_follow");
		assertTrue(following, following.contains("我的关注(1)人"));

		// The lists' server fails: it first answers with an error status, then a pull to refresh gets no answer.
		final Set<String> asked = new HashSet<>();
		// Port 0 lets the system pick a free port; getAddress later gives the actual one.
		HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		failing.createContext("/", exchange -> {
			byte[] error = "{\"status\":400,\"message\":\"请先登录\"}".getBytes(StandardCharsets.UTF_8);
			// Set.add answers true only the first time a path is asked, so each path gets 200 with
			// the error body once and 500 on every later request.
			exchange.sendResponseHeaders(asked.add(exchange.getRequestURI().getPath()) ? 200 : 500, error.length);
			exchange.getResponseBody().write(error);
			exchange.close();
		});
		failing.start();
		final ProxySelector proxies = ProxySelector.getDefault();
		// Only paths matching the follow-list or album pattern go to the failing server as an HTTP
		// proxy; all others keep the previous selector, which also receives connect failures.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return uri.getPath().matches(".*/(ifollow/getfollow.*|getalbum.json)")
						? Collections.singletonList(new Proxy(Proxy.Type.HTTP, failing.getAddress())) : proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
		// The finally restores the selector and stops the server, so later tests reach the normal
		// server even if the script throws.
		try {
			printed = Phone.play("wait 3000", "tap my_layout", "wait 1500", "tap user_fan", "wait 1500",
					"drag listview 300", "wait 1500", "back", "tap user_follow", "wait 1500", "drag listview 300", "wait 1500",
					"back", "tap go_pictrue", "wait 1500", "drag listview 300", "wait 1500");
		} finally {
			ProxySelector.setDefault(proxies);
			failing.stop(0);
		}
		assertFalse(printed, printed.contains("crash:"));
		// For each list, the text after the refresh's wait must still be that list's screen with
		// no "正在刷新..." left showing.
		for (String list : new String[] { "> tap user_fan", "> tap user_follow", "> tap go_pictrue" }) {
			String refreshed = after(between(printed, list, "> back"), "> wait 1500");
			assertTrue(refreshed, refreshed.contains("activity: StubActivity") && !refreshed.contains("正在刷新..."));
		}
	}

	/**
	 * Uses 晴天的歌's seeded favourites and forwards; both lists must open the player on the tapped
	 * song.
	 */
	@Test
	public void favouritesAndForwardsOpenThePlayer() throws Exception {
		String printed = Phone.play(concat(TO_QINGTIAN, "tap user_fav", "wait 1000", "tap song_name 1", "wait 500",
				"back", "back", "tap user_forward", "wait 1000", "tap song_name", "wait 500"));
		String favs = between(printed, "> tap user_fav", "> tap song_name 1");
		assertTrue(favs, favs.contains("收藏") && favs.contains("\"青石板路\"") && favs.contains("\"追光的人\""));
		String played = between(printed, "> tap song_name 1", "> back");
		assertTrue(played, played.contains("activity: PlayActivity") && played.contains("TextView#title \"追光的人\""));
		// The newline keeps "> tap song_name\n" from matching the earlier "> tap song_name 1"
		// step.
		String forwards = between(printed, "> tap user_forward", "> tap song_name\n");
		assertTrue(forwards, forwards.contains("转发:推荐大家听听阿哲的歌"));
		String forwarded = after(printed, "> tap song_name\n");
		assertTrue(forwarded, forwarded.contains("activity: PlayActivity") && forwarded.contains("\"追光的人\""));
	}

	/**
	 * Seeds two album photos, then likes, downloads, reports (logging in on the way) and deletes
	 * one in the viewer, and finally picks a photo as a publish cover.
	 */
	@Test
	public void albumViewerLikesSavesReportsAndDeletesOwnPhotos() throws Exception {
		Account me = registered();
		me.then("ising/addalbum.json", "mids=7001");
		me.then("ising/addalbum.json", "mids=7002");
		File downloads = new File(Environment.getExternalStorageDirectory(), "ishDownload");
		// a recording saved earlier, to publish with one of the photos as its cover
		Files.write(new File(Utils.getRecordPath(), "101_1700000000.aac").toPath(), new byte[4096]);
		String printed = Phone.play("wait 3000", "tap my_layout", "wait 1500", "tap go_pictrue", "wait 1500",
				"item listview 1", "wait 1000", "tap like_layout", "wait 500", "tap download_layout", "wait 500",
				"tap report_layout", "tap \"确定举报\"", "tap qq", "wait 1500", "tap del_layout", "wait 500", "back",
				"wait 500", "back", "tap sing_home_fragment", "tap local_recorder_view", "tap upload_record",
				"tap user_image", "wait 1000", "item listview 1", "wait 1000");
		String viewer = between(printed, "> item listview 1", "> tap like_layout");
		// The viewer opened on the first of two photos shows "1/2" and, being the owner's album,
		// the delete button.
		assertTrue(viewer, viewer.contains("1/2") && viewer.contains("del_layout"));
		assertTrue(printed, between(printed, "> tap like_layout", "> tap download_layout").contains("toast: \"喜欢了\""));
		assertTrue(printed, between(printed, "> tap download_layout", "> tap report_layout").contains("ishDownload目录下"));
		// The single download tap must leave exactly one file in ishDownload.
		assertEquals(1, downloads.list().length);
		assertTrue(printed, between(printed, "> tap report_layout", "> tap \"确定举报\"").contains("色情低俗"));
		assertTrue(printed, between(printed, "> tap qq", "> tap del_layout").contains("toast: \"成功\""));
		assertTrue(printed, between(printed, "> tap del_layout", "> back").contains("toast: \"删除成功\""));
		// From the first back to the next back is the photo list the viewer returns to.
		String list = between(printed, "> back", "> back");
		assertTrue(list, list.contains("activity: StubActivity [PhotolistFragment]") && list.contains("rows 0-2 of 3"));
		// After one of the two photos is deleted, the server's album for the account holds one.
		assertEquals(1, me.then("sing/getalbum.json", "touid=" + me.uid).getJSONArray("attachment").length());
		String select = between(printed, "> tap user_image", "> item listview 1\n");
		assertTrue(select, select.contains("[PhotolistFragment]") && select.contains("ImageView#image [image 240x240]"));
		// after takes the last "item listview 1", the cover choice, not the viewer opening.
		String cover = after(printed, "> item listview 1");
		assertTrue(cover, cover.contains("activity: PublishActivity") && cover.contains("ImageView#user_image [image 150x150]"));
	}

	/**
	 * Seeds a single photo, deletes it in the viewer, then taps like and report on the empty
	 * viewer.
	 */
	@Test
	public void deletingTheOnlyPhotoLeavesAnEmptyViewerWhoseButtonsDoNothing() throws Exception {
		Account me = registered();
		me.then("ising/addalbum.json", "mids=7001");
		String printed = Phone.play("wait 3000", "tap my_layout", "wait 1500", "tap go_pictrue", "wait 1500",
				"item listview 1", "wait 1000", "tap del_layout", "wait 500", "tap like_layout", "wait 500",
				"tap report_layout");
		// With no photo left, the like and report taps must neither crash nor show their toast or
		// report menu.
		String idle = after(printed, "> tap like_layout");
		assertFalse(idle, idle.contains("crash:") || idle.contains("喜欢了") || idle.contains("色情低俗"));
		assertTrue(idle, idle.contains("activity: StubActivity [ViewPhotoFragment]"));
		String emptied = between(printed, "> tap del_layout", "> tap like_layout");
		assertTrue(emptied, emptied.contains("toast: \"删除成功\"") && emptied.contains("TextView#indicator \"0/0\""));
	}

	@Test
	public void editedProfileShowsOnTheProfile() throws Exception {
		String printed = Phone.play("wait 3000", "tap my_layout", "wait 1500", "tap setting", "tap user_layout",
				"tap qq", "wait 1500", "tap user_layout", "type nickname", "tap save", "type nickname 一二三四五六七八九十一",
				"tap save", "type nickname 海风", "type sign 天天练歌", "tap city", "item city_spiner 2", "tap \"确定\"",
				"tap school", "item city_spiner 0", "item school_spiner 1", "tap \"确定\"", "tap birthday", "tap button1",
				"tap save", "wait 1000", "back", "wait 1500", "item viewpager 1");
		assertTrue(printed, between(printed, "> tap user_layout\n", "> tap qq").contains("activity: LoginActivity"));
		// The form span covers the login and the second user_layout tap, up to the first
		// empty-nickname step.
		String form = between(printed, "> tap user_layout\n", "> type nickname\n");
		assertTrue(form, form.contains("UserInfoFragment"));
		// From the first save to the first "确定", the empty and the eleven-character nicknames are
		// each refused; split with limit -1 keeps trailing empties, so the pieces minus one count
		// the toasts, here 2.
		String refused = between(printed, "> tap save", "> tap \"确定\"");
		assertEquals(refused, 2, refused.split("toast: \"昵称长度不符合要求\"", -1).length - 1);
		String picked = between(printed, "> tap button1", "> tap save");
		assertTrue(picked, picked.contains("TextView#city \"广州\"") && picked.contains("TextView#school \"北京第一中学\"")
				&& picked.contains("TextView#birthday \"1990/01/01"));
		// after gives the text from the last save, and between then cuts it at the back step.
		assertTrue(printed, between(after(printed, "> tap save"), "> tap save", "> back").contains("toast: \"保存成功\""));
		String profile = after(printed, "> item viewpager 1");
		// The 1990 birthday picked in the dialog shows as "90后" on the profile.
		assertTrue(profile, profile.contains("TextView#title \"海风\"") && profile.contains("TextView#sign \"天天练歌\"")
				&& profile.contains("北京第一中学 广州") && profile.contains("90后"));
		// The saved nickname must also reach the server, read back with the app's current uid and
		// token.
		JSONObject info = app().then("ising/myinfo.json", "").getJSONObject("attachment");
		assertEquals("海风", info.getString("nick"));
	}

	// ---- the user's account on the server stand-in

	/** The app's account as it stands. */
	private static Account app() {
		// Uses the static user the app holds at this moment, so call it only after the app has
		// run.
		return new Account(SolraLixSnakeApp.user.getId(), SolraLixSnakeApp.user.getToke());
	}

	/** The app started once, so it has registered its account (it does so at start); answers it. */
	private static Account registered() throws IOException {
		Phone.play("wait 1000");
		return app();
	}

	/**
	 * A uid and token pair; then attaches both to every call it makes.
	 */
	private static final class Account {
		final String uid, token;

		Account(String uid, String token) {
			this.uid = uid;
			this.token = token;
		}

		/**
		 * Reads uid and token from the attachment of an imsi-init registration answer.
		 */
		Account(JSONObject registered) throws Exception {
			this(registered.getJSONObject("attachment").getString("uid"),
					registered.getJSONObject("attachment").getString("token"));
		}

		/** One call of the app's API as this user; answers the server's JSON. */
		JSONObject then(String api, String query) throws Exception {
			// An empty query adds no trailing "&": then("ising/mysings.json", "") asks
			// "...?uid=U&token=T".
			return call(api, "uid=" + uid + "&token=" + token + (query.isEmpty() ? "" : "&" + query));
		}
	}

	private static JSONObject call(String api, String query) throws Exception {
		// A plain GET to BASE_URL plus "ixingji/" plus api; the whole body is read as UTF-8, and a
		// body that is not JSON makes the constructor throw.
		try (InputStream in = new URL(Constants.BASE_URL + "ixingji/" + api + "?" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	// ---- the printed screens

	private static String between(String printed, String from, String to) {
		// If from is absent, start is -1 and substring throws, failing the test with no dump
		// shown.
		int start = printed.indexOf(from);
		// The end is searched only after the start marker, and a missing end yields the rest of
		// the dump.
		int end = printed.indexOf(to, start + from.length());
		return printed.substring(start, end < 0 ? printed.length() : end);
	}

	private static String after(String printed, String from) {
		// Takes the last occurrence, so a repeated step such as "wait 1500" gives the text after
		// the final one.
		return printed.substring(printed.lastIndexOf(from));
	}

	private static String[] concat(String[] first, String... more) {
		String[] all = new String[first.length + more.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(more, 0, all, first.length, more.length);
		return all;
	}
}
