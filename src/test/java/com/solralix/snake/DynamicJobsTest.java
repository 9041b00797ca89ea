/*
 * Drives the Dynamic tab and the background news service through Phone.play scripts and checks the
 * printed screens, the local message stores and the server. Many tests make a Peer whose when(...)
 * returns a thread; its Act receives the app user's uid and makes server calls as that peer, such
 * as sending a letter, following or recommending, and the test joins the thread before asserting.
 * Screens are cut out with after, which finds the n-th echo of a command, and play, which puts a
 * shared login prefix before a test's own commands.
 */
package com.solralix.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;

import com.solralix.snake.data.MessageData;
import com.solralix.snake.privateletter.utils.LocalMsgDBUtil;
import com.solralix.snake.service.NewsService;

import standin.phone.Phone;

/**
 * The Dynamic tab (friends' feed, messages, private letters) and the news service behind it, as a
 * user meets them. A new account gets the server's welcome: a system notice, a contest notice and
 * a letter from 星光小助手.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicJobsTest {

	/** Opens the Dynamic tab, which asks for a login first: QQ. */
	private static final String[] LOGIN = { "wait 3000", "tap dynamic_layout", "wait 500", "tap qq", "wait 1500" };

	@Test
	public void dynamicTabCountsWhatIsUnreadAndReadingLowersTheCounts() throws Exception {
		String printed = play(LOGIN, "tap message_tab", "tap \"系统通知\"", "back", "tap private_letter_tab",
				"tap nick", "wait 1000", "back");
		// The first "wait 1500" is the last step of LOGIN: the Dynamic tab just after login.
		String tab = after(printed, "wait 1500", 1);
		assertTrue(tab, tab.contains("activity: HomeActivity [DynamicFragment, DynamicFansFriendFragment]"));
		assertTrue(tab, tab.contains("TextView#unread_letter_count \"1\""));
		// The welcome holds one letter and two notices, hence the counts 1 and 2.
		assertTrue(tab, tab.contains("TextView#unread_msg_count \"2\""));
		// The first back returns from the opened notice, so one notice is read and one remains.
		String read = after(printed, "back", 1);
		assertTrue(read, read.contains("TextView#unread_msg_count \"1\""));
		String letterRead = after(printed, "back", 2);
		// The second back leaves the chat; with no unread letters the badge is gone, not shown as
		// 0.
		assertFalse(letterRead, letterRead.contains("unread_letter_count"));
		assertTrue(letterRead, letterRead.contains("TextView#unread_msg_count \"1\""));
		// The stored counts agree with the badges.
		assertEquals(1, MessageData.getAllUnReadCountMessage());
		assertEquals(0, LocalMsgDBUtil.getInstance().getAllUnReadLetterCount());
	}

	@Test
	public void friendsFeedShowsAFollowedSingerWhoseStoriesOpenAndPin() throws Exception {
		String printed = play(new String[] { "wait 3000", "tap \"晴天的歌\"", "wait 1500", "tap follow", "wait 500",
				"tap qq", "wait 2000", "back", "tap dynamic_layout", "wait 1500", "item fans_friend_list 1",
				"wait 1500", "tap top", "wait 1000", "back", "wait 1500" });
		// The first "wait 1500" is the singer's page opened from Home; the second is the friends'
		// feed after the Dynamic tab opens.
		String feed = after(printed, "wait 1500", 2);
		assertTrue(feed, feed.contains("TextView#nick \"晴天的歌\""));
		assertTrue(feed, feed.contains("TextView#unread_fansmsg_count"));
		// The third follows tapping the feed's row, which opens that friend's stories.
		String stories = after(printed, "wait 1500", 3);
		assertTrue(stories, stories.contains("activity: DynamicActivity [DynamicFansDetailFragment]"));
		assertTrue(stories, stories.contains("TextView#title \"晴天的歌的动态\""));
		assertTrue(stories, stories.contains("海边的风"));
		String pinned = after(printed, "wait 1000", 1);
		// The pin toast may print during "tap top" or the wait after it, so both are searched.
		String pinning = after(printed, "tap top", 1) + pinned;
		assertTrue(pinning, pinning.contains("toast: \"置顶成功!\""));
		assertTrue(pinned, pinned.contains("TextView#top \"取消置顶\""));
		// Back on the feed, having read the stories clears that friend's unread badge.
		String back = after(printed, "wait 1500", 4);
		assertTrue(back, back.contains("TextView#nick \"晴天的歌\""));
		assertFalse(back, back.contains("unread_fansmsg_count"));
	}

	@Test
	public void messageCentreDeletesAKind() throws Exception {
		String printed = play(LOGIN, "tap message_tab", "long \"比赛结果\"", "tap delete_message", "tap fans_friend_tab",
				"tap message_tab");
		// The first echo of "tap message_tab" shows the list before the long press and delete.
		String before = after(printed, "tap message_tab", 1);
		assertTrue(before, before.contains("TextView#msg_title \"比赛结果\""));
		// Leaving for another tab and coming back rebuilds the list, which must keep the other
		// kinds and lack the deleted one.
		String gone = after(printed, "tap message_tab", 2);
		assertTrue(gone, gone.contains("TextView#msg_title \"系统通知\""));
		assertFalse(gone, gone.contains("比赛结果"));
	}

	@Test
	public void pullingThePrivateLettersListDownFetchesANewLetter() throws Exception {
		final Peer peer = new Peer("pull");
		Thread acts = peer.when(true, new Peer.Act() {
			@Override
			public void run(String appUid) throws Exception {
				// The peer sends a text letter (ctype 0) to the app user.
				peer.call("ipletter/send.json", "touid", appUid, "ctype", "0", "content", "拉一下就有");
			}
		});
		String printed = play(LOGIN, "tap private_letter_tab", "wait 500", "drag privates_list 300", "wait 1000");
		acts.join();
		// LOGIN has its own "wait 500", so the second is the letters tab, where the peer's letter
		// must not show yet.
		String open = after(printed, "wait 500", 2);
		assertTrue(open, open.contains("TextView#nick \"星光小助手\""));
		assertFalse(open, open.contains("拉一下就有"));
		// After dragging the list down 300 and waiting, the fetched letter shows under the peer's
		// nick.
		String pulled = after(printed, "wait 1000", 1);
		assertTrue(pulled, pulled.contains("TextView#nick \"" + peer.nick + "\""));
		assertTrue(pulled, pulled.contains("TextView#msg_content \"拉一下就有\""));
	}

	@Test
	public void messageDetailListsShowEachKind() throws Exception {
		final Peer peer = new Peer("detail");
		Thread acts = peer.when(false, new Peer.Act() {
			@Override
			public void run(String appUid) throws Exception {
				peer.call("ifollow/save.json", "fuid", appUid);
				// The peer follows the app user and recommends sing 501 to them, giving one
				// new-fan and one recommendation message.
				peer.call("ising/recommend.json", "singid", "501", "touid", appUid);
			}
		});
		String printed = play(LOGIN, "tap message_tab", "tap \"新增粉丝\"", "back", "tap \"比赛结果\"", "back",
				"item message_list 4", "tap \"推荐提醒\"");
		acts.join();
		// Each slice is the screen printed right after tapping a kind's row in the message centre.
		String fans = after(printed, "tap \"新增粉丝\"", 1);
		assertTrue(fans, fans.contains("[DynamicFansMsgDetailFragment]"));
		assertTrue(fans, fans.contains("TextView#nick \"" + peer.nick + "\""));
		assertTrue(fans, fans.contains("加入了你的粉丝团"));
		String rcm = after(printed, "tap \"推荐提醒\"", 1);
		assertTrue(rcm, rcm.contains("[DynamicRecRcmDetailFragment]"));
		assertTrue(rcm, rcm.contains("海边的风"));
		String contest = after(printed, "tap \"比赛结果\"", 1);
		assertTrue(contest, contest.contains("[DynamicContestDetailFragment]"));
		assertTrue(contest, contest.contains("星光周赛本周正在进行，快来参加！"));
	}

	@Test
	public void thankingTheRecommendersSendsTheThanksAndClearsThem() throws Exception {
		final Peer peer = new Peer("thanks");
		final Peer other = new Peer("thanks2");
		Thread acts = peer.when(false, new Peer.Act() {
			@Override
			public void run(String appUid) throws Exception {
				// The app's user has sung 海边的风, which the two recommend to each other once each.
				String sid = new Peer(appUid, SolraLixSnakeApp.user.getToke()).call("ising/publish.json", "smid", "501",
						"songid", "102").optJSONObject("attachment").optString("singId");
				peer.call("ising/recommend.json", "singid", sid, "touid", other.uid);
				other.call("ising/recommend.json", "singid", sid, "touid", peer.uid);
			}
		});
		String printed = play(LOGIN, "tap message_tab", "tap \"推荐答谢\"", "type comment_text 谢谢推荐", "tap send",
				"wait 1000");
		acts.join();
		String list = after(printed, "tap \"推荐答谢\"", 1);
		assertTrue(list, list.contains("activity: ThanksRecommendActivity"));
		assertTrue(list, list.contains("推荐了2次您演唱的歌曲---'海边的风'"));
		// indexOf equals lastIndexOf only when the phrase appears once, so both recommendations
		// share one row counting 2.
		assertEquals(list, list.indexOf("您演唱的歌曲"), list.lastIndexOf("您演唱的歌曲"));
		// The toast may print during the send tap or the wait after it.
		String sent = after(printed, "tap send", 1) + after(printed, "wait 1000", 1);
		assertTrue(sent, sent.contains("toast: \"答谢成功\""));
		String centre = after(printed, "wait 1000", 1);
		assertTrue(centre, centre.contains("[DynamicFragment, DynamicMessageFragment]"));
		// After thanking, the thanks kind leaves the message centre.
		assertFalse(centre, centre.contains("推荐答谢"));
		// Reads the peer's new messages from the server to check the thanks reached them.
		JSONObject news = peer.call("ising/newmessages.json").optJSONObject("attachment");
		assertTrue(news.toString(), news.toString().contains("感谢了你的推荐：谢谢推荐"));
		// The one recommended to is thanked, not asked to thank.
		assertFalse(news.toString(), news.has("thankRcmds"));
	}

	@Test
	public void privateLettersListShowsAndDeletesConversations() throws Exception {
		final Peer peer = new Peer("delete");
		Thread acts = peer.when(true, new Peer.Act() {
			@Override
			public void run(String appUid) throws Exception {
				peer.call("ipletter/send.json", "touid", appUid, "ctype", "0", "content", "你好呀");
			}
		});
		String printed = play(LOGIN, "tap private_letter_tab", "wait 500", "drag privates_list 300", "wait 1000",
				"long \"" + peer.nick + "\"", "tap delete_letter", "tap fans_friend_tab", "tap private_letter_tab");
		acts.join();
		// The first "wait 1000" follows the pull, when the peer's conversation and the welcome one
		// are both listed.
		String list = after(printed, "wait 1000", 1);
		assertTrue(list, list.contains("TextView#nick \"" + peer.nick + "\""));
		assertTrue(list, list.contains("TextView#nick \"星光小助手\""));
		assertTrue(list, list.contains("TextView#msg_content \"欢迎来到星光社！有问题可以随时给我发私信。\""));
		// the row that moves up shows its time, with no delete button of its own
		String left = after(printed, "tap delete_letter", 1);
		assertTrue(left, left.contains("TextView#nick \"星光小助手\"") && left.contains("TextView#time"));
		assertFalse(left, left.contains(peer.nick) || left.contains("#delete_letter"));
		// Switching tabs and back reloads the list, and the deleted conversation stays gone.
		String gone = after(printed, "tap private_letter_tab", 2);
		assertFalse(gone, gone.contains(peer.nick));
	}

	@Test
	public void chatSendsCopiesAndClearsLetters() throws Exception {
		String printed = play(LOGIN, "tap private_letter_tab", "tap nick", "wait 1000", "type comment_text 你好",
				"tap emoji_switcher", "tap img", "tap send", "wait 1000", "hold comment 3000", "wait 2000", "back", "back",
				"tap nick", "wait 1000", "tap emoji_switcher", "tap icon", "tap img 1", "wait 1000", "back", "back",
				"tap nick", "wait 1000",
				"long opposite_words", "tap \"复制\"", "long opposite_words", "tap \"清空\"", "wait 1000", "back",
				"tap nick", "wait 1000");
		// LOGIN has no "wait 1000", so the first one is the chat just opened, holding the welcome
		// letter.
		String chat = after(printed, "wait 1000", 1);
		assertTrue(chat, chat.contains("activity: oldmessage.ChatActivity"));
		assertTrue(chat, chat.contains("TextView#opposite_words \"欢迎来到星光社！有问题可以随时给我发私信。\""));
		// The third is the chat reopened after sending text with an emoji and holding the comment
		// button for 3000 ms; both letters are kept.
		String again = after(printed, "wait 1000", 3);
		assertTrue(again, again.contains("TextView#my_words \"你好"));
		assertTrue(again, again.contains("Button#my_voice \"3 \"\""));
		// The free sticker sent since is a GIF: drawn by its GIF view, also in the chat opened anew.
		String sticker = after(printed, "wait 1000", 5);
		assertTrue(sticker, sticker.contains("GIFView#my_gif"));
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The long press and copy put the welcome text on the clipboard.
		assertEquals("欢迎来到星光社！有问题可以随时给我发私信。", clip.getPrimaryClip().getItemAt(0).getText().toString());
		// The sixth wait follows the clear: the chat has no rows, and the seventh, after
		// reopening, shows the clearing was stored.
		String cleared = after(printed, "wait 1000", 6);
		assertTrue(cleared, cleared.contains("ListView#android:list no rows"));
		String reopened = after(printed, "wait 1000", 7);
		assertTrue(reopened, reopened.contains("ListView#android:list no rows"));
	}

	@Test
	public void aLetterFromSomeoneElseArrivingDuringAChatIsKept() throws Exception {
		final Peer peer = new Peer("letter");
		Thread acts = peer.when(true, new Peer.Act() {
			@Override
			public void run(String appUid) throws Exception {
				peer.call("ipletter/send.json", "touid", appUid, "ctype", "0", "content", "在吗？");
			}
		});
		String printed = play(LOGIN, "tap private_letter_tab", "tap nick", "wait 1500", "back", "tap fans_friend_tab",
				"tap private_letter_tab");
		acts.join();
		// No crash may be printed anywhere while the peer's letter comes in during the chat.
		assertFalse(printed, printed.contains("crash:"));
		String chat = after(printed, "wait 1500", 2);
		assertTrue(chat, chat.contains("activity: oldmessage.ChatActivity"));
		// The open chat stays with the welcome sender and does not switch to the peer.
		assertTrue(chat, chat.contains("TextView#content_title \"星光小助手\""));
		// After leaving the chat and switching tabs twice, the peer's letter is listed.
		String list = after(printed, "tap private_letter_tab", 2);
		assertTrue(list, list.contains("TextView#nick \"" + peer.nick + "\""));
		assertTrue(list, list.contains("TextView#msg_content \"在吗？\""));
	}

	@Test
	public void newsServiceBringsMessagesAndLettersHomeWithABadgeAndNotificationsThatOpenTheDynamicTab() throws Exception {
		// No login first: the service started from Home fetches the news during the first wait,
		// then "notice 1" opens the second notification.
		String printed = Phone.play("wait 4500", "notice 1", "tap qq", "wait 1500");
		String home = after(printed, "wait 4500", 1);
		// one notice for the letters, one for the messages, in the order the service posted them
		assertTrue(home, home.contains("TextView#msg_icon \"新\"") && home.contains("notification 0: \"Snake K歌 有新")
				&& home.contains("notification 1: \"Snake K歌 有新") && home.contains("有新私信消息") && home.contains("有新比赛消息"));
		// Two message kinds are stored locally, along with one unread letter.
		assertEquals(2, MessageData.getAllMsgFirstList().size());
		assertEquals(1, LocalMsgDBUtil.getInstance().getAllUnReadLetterCount());
		// a tap on a notice opens Home on the Dynamic tab, behind the login gate
		assertTrue(printed, after(printed, "notice 1", 1).contains("activity: LoginActivity"));
		assertTrue(printed, after(printed, "wait 1500", 1).contains("activity: HomeActivity [DynamicFragment"));
	}

	@Test
	public void newsServiceStartedWithoutANetworkPollsOnceStartedAgainWithOne() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(connectivity);
		// Kept so the same network info can be restored once the offline start is over.
		NetworkInfo wifi = connectivity.getActiveNetworkInfo();
		// With no active network, the service that Home starts during LOGIN has nothing to poll.
		network.setActiveNetworkInfo(null);
		// Home starts the service while the handset is offline
		play(LOGIN);
		network.setActiveNetworkInfo(wifi);
		final List<Intent> news = new ArrayList<>();
		// Collects every local broadcast with the notify action that a poll may send.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				news.add(intent);
			}
		}, new IntentFilter("com.solralix.action.notify"));
		// A new service instance is created and started with flags 0 and start id 2, now with the
		// network back.
		ServiceController<NewsService> again = Robolectric.buildService(NewsService.class).create().startCommand(0, 2);
		// Waits up to 100 × 50 ms, idling the main looper each time so local broadcasts queued on
		// it are delivered.
		for (int i = 0; i < 100 && news.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Destroyed before asserting so the service stops whether or not a broadcast arrived.
		again.destroy();
		assertFalse(news.isEmpty());
	}

	private static String play(String[] first, String... then) throws Exception {
		// A new ArrayList is needed because Arrays.asList is fixed-size and addAll on it would
		// throw; the shared LOGIN array is left as it is.
		List<String> all = new ArrayList<>(Arrays.asList(first));
		all.addAll(Arrays.asList(then));
		return Phone.play(all.toArray(new String[0]));
	}

	/** What the handset printed after the n-th (from 1) command echoed as "> command", up to the next command. */
	private static String after(String printed, String command, int n) {
		int at = -1;
		for (int i = 0; i < n; i++) {
			// Each search starts past the previous match, and the trailing newline keeps a command
			// from matching a longer one that starts the same way.
			at = printed.indexOf("> " + command + "\n", at + 1);
			if (at < 0) {
				// A missing n-th echo fails the test with the whole output.
				throw new AssertionError("no " + n + ". \"" + command + "\" in\n" + printed);
			}
		}
		int end = printed.indexOf("\n> ", at + 1);
		// The slice starts at the echo itself and ends before the next echo, or at the end of the
		// output after the last command.
		return printed.substring(at, end < 0 ? printed.length() : end);
	}
}
