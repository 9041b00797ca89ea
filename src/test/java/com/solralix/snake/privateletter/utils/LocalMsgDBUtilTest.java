/*
 * Checks the local private-letter store. poll() parses a canned getv2news answer with
 * PrivateLettersListData and saves each conversation through the LocalMsgDBUtil singleton.
 * conversations() reads the stored list back as uid:lastLetterId:unread. The results depend on
 * SolraLixSnakeApp.user, so switching to user 6002 must give an empty list.
 */
package com.solralix.snake.privateletter.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.data.Conversation;
import com.solralix.snake.data.PrivateLettersListData;
import com.solralix.snake.entity.AdminInfo;
import com.solralix.snake.entity.Letter;

@RunWith(RobolectricTestRunner.class)
public class LocalMsgDBUtilTest {

	/**
	 * User 501 sends two letters that are still unread (me 0, status 0), and 8003 is one of our
	 * own (me 1). User 502 sends a single letter of ctype 400 with no content.
	 */
	private static final String NEWS = "{\"status\":200,\"attachment\":{\"conversations\":["
			+ "{\"user\":{\"uid\":\"501\",\"nick\":\"a\"},\"letters\":["
			+ "{\"id\":8001,\"ctype\":0,\"content\":\"hi\",\"createTime\":100,\"status\":0,\"me\":0},"
			+ "{\"id\":8002,\"ctype\":0,\"content\":\"yo\",\"createTime\":200,\"status\":0,\"me\":0},"
			+ "{\"id\":8003,\"ctype\":0,\"content\":\"mine\",\"createTime\":250,\"status\":0,\"me\":1}]},"
			+ "{\"user\":{\"uid\":\"502\",\"nick\":\"b\"},\"letters\":["
			+ "{\"id\":8004,\"ctype\":400,\"createTime\":300,\"status\":0,\"me\":0}]}]}}";

	private static void loginAs(String uid) {
		AdminInfo user = new AdminInfo();
		user.setId(uid);
		SolraLixSnakeApp.user = user;
	}

	/** What NewsService and DynamicPrivateLettersListFragment do with a getv2news answer. */
	private static void poll() {
		PrivateLettersListData data = new PrivateLettersListData(NEWS);
		data.parseJson();
		for (Conversation ca : data.getConversations()) {
			LocalMsgDBUtil.getInstance().insertUser(ca.getUser(), ca.getLetters());
		}
	}

	private static String conversations() {
		ArrayList<String> out = new ArrayList<String>();
		for (Conversation c : LocalMsgDBUtil.getInstance().getMainPrivater().getConversations()) {
			out.add(c.getUser().getId() + ":" + c.getLastLetter().getId() + ":" + c.getUnReadCount());
		}
		return out.toString();
	}

	@Test
	public void polledLettersCountUnreadPerConversationUntilMarkedRead() {
		loginAs("6001");
		poll();
		// After two identical polls, 501 still counts 2 unread and 502 counts 1. So letters
		// already stored are not counted again, and our own letter 8003 is not unread. The
		// conversation whose last letter is newer (300) is listed first.
		poll();
		assertEquals("[502:8004:1, 501:8003:2]", conversations());
		assertEquals(3, LocalMsgDBUtil.getInstance().getAllUnReadLetterCount());

		// Index 1 is user 501 because of that order. Setting status 1 on its last letter and
		// updating by uid clears all of 501's unread. A later poll carrying status 0 does not
		// bring them back.
		Letter last = LocalMsgDBUtil.getInstance().getMainPrivater().getConversations().get(1).getLastLetter();
		last.setStatus(1);
		LocalMsgDBUtil.getInstance().updateLetterByUid(last, "501");
		poll();
		assertEquals("[502:8004:1, 501:8003:0]", conversations());
		assertEquals(1, LocalMsgDBUtil.getInstance().getAllUnReadLetterCount());

		// Deleting 502 removes its conversation together with its one unread letter.
		LocalMsgDBUtil.getInstance().deleteUserById("502");
		assertEquals("[501:8003:0]", conversations());
		assertEquals(0, LocalMsgDBUtil.getInstance().getAllUnReadLetterCount());

		loginAs("6002");
		assertEquals("[]", conversations());
	}
}
