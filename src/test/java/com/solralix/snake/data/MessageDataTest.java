/*
 * Feeds one canned message-centre answer into MessageData and checks the newest-first list of
 * message types, the unread totals, and what marking a type read or deleting a type does to them.
 * @Before gives each test a user id that no earlier test used. receive() builds a MessageData from
 * the answer and stores it with parseMessageLocalData. The static MessageData getters then read
 * back what was stored for that user.
 */
package com.solralix.snake.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.AdminInfo;
import com.solralix.snake.entity.db.MessageModel;

@RunWith(RobolectricTestRunner.class)
public class MessageDataTest {

	/**
	 * The answer's own unReadCount of 3 is what getUnReadCount is expected to echo. The stored
	 * total counts the four items instead: one each of comment, thank-you recommendation, fan and
	 * system message, with times 100, 200, 300 and 400.
	 */
	private static final String ANSWER = "{\"status\":200,\"attachment\":{\"unReadCount\":3,"
			+ "\"comments\":[{\"time\":100,\"ctype\":0,\"content\":\"hi\",\"user\":{\"nick\":\"ann\"}}],"
			+ "\"thankRcmds\":[{\"time\":200,\"sing\":{\"id\":9,\"name\":\"song\",\"recommentCount\":2},"
			+ "\"recommeder\":{\"nick\":\"rob\"}}],"
			+ "\"fans\":[{\"time\":300,\"user\":{\"uid\":77,\"nick\":\"fan\"}}],"
			+ "\"sys\":[{\"time\":400,\"content\":\"welcome\"}]}}";

	/**
	 * The counter is static, so it keeps counting across test instances; the first test runs as
	 * user 4001.
	 */
	private static int counter = 4000;

	@Before
	public void freshUser() {
		// the message store outlives one test's Application, so each test takes its own user
		AdminInfo user = new AdminInfo();
		user.setId(String.valueOf(++counter));
		SolraLixSnakeApp.user = user;
	}

	private static MessageData receive() {
		MessageData data = new MessageData(ANSWER);
		data.parseMessageLocalData();
		return data;
	}

	/**
	 * Renders each row as type:unread:content, so one string comparison checks order, counts and
	 * the text built for each type.
	 */
	private static String types(List<MessageModel> list) {
		ArrayList<String> out = new ArrayList<String>();
		for (MessageModel m : list) {
			out.add(m.msgType + ":" + m.unReadCount + ":" + m.msgContent);
		}
		return out.toString();
	}

	@Test
	public void receivedMessagesListNewestTypeFirstAndRepeatsMergeThanksAndFans() {
		assertEquals(3, receive().getUnReadCount());
		assertEquals(4, MessageData.getAllUnReadCountMessage());
		// The types come out newest first: system message at time 400, fan at 300, thanks at 200,
		// comment at 100.
		assertEquals("[6:1:welcome, 5:1:fan成为您的粉丝, 4:1:rob推荐了你的‘song’, 1:1:ann:hi]",
				types(MessageData.getAllMsgFirstList()));

		// The same answer arrives a second time. The total goes from 4 to 6. Fans and thanks still
		// hold one row each, and the recommendation counts add up to 2+2=4. Comments grow to two
		// rows.
		receive();
		assertEquals(6, MessageData.getAllUnReadCountMessage());
		assertEquals(1, MessageData.getAllFansMsg().size());
		assertEquals(1, MessageData.getAllTksMsg().size());
		assertEquals(4, MessageData.getAllTksMsg().get(0).getRecommentCount());
		assertEquals(2, MessageData.getAllCommentMsg().size());
	}

	@Test
	public void markingATypeReadAndDeletingATypeChangeTheList() {
		receive();
		// Marking the system type read takes the total from 4 to 3 and leaves that row at 0
		// unread, as the 6:0 entry below shows.
		MessageData.updateMsgReadStatus(MessageModel.MSG_TYPE_SYSTEM, 1);
		assertEquals(3, MessageData.getAllUnReadCountMessage());
		MessageData.delAllMsgByType(MessageModel.MSG_TYPE_FANS);
		assertEquals(2, MessageData.getAllUnReadCountMessage());
		assertTrue(MessageData.getAllFansMsg().isEmpty());
		assertEquals("[6:0:welcome, 4:1:rob推荐了你的‘song’, 1:1:ann:hi]", types(MessageData.getAllMsgFirstList()));
	}
}
