/*
 * Checks the JSON parsers for contest data without any server. AllGamesData must yield games only
 * from a status-200 answer that has an attachment, and a parsed game's sings must carry their
 * singer, media URL and challenge sing. GameListData must build the home list and the
 * recommendations; that test first sets the app's static user with school "S".
 */
package com.solralix.snake.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.AdminInfo;
import com.solralix.snake.entity.GameModel;
import com.solralix.snake.entity.SingModel;

@RunWith(RobolectricTestRunner.class)
public class GameDataParsingTest {

	/**
	 * One sing with a singer, one aac media detail keyed "400-100" and a challenge sing 12; it has
	 * no lastChgSing, so that must stay null.
	 */
	private static final String SING = "{\"id\":11,\"name\":\"s\",\"singer\":{\"uid\":5,\"nick\":\"amy\"},"
			+ "\"record\":{\"mediaDetails\":[{\"suffix\":\"aac\",\"mediaInfo\":{\"400-100\":{\"url\":\"http://m/a.aac\"}}}]},"
			+ "\"chgToSing\":{\"id\":12,\"singer\":{\"nick\":\"bob\"}}}";

	/**
	 * Parses one answer and counts its games.
	 */
	private static int gamesOf(String answer) {
		AllGamesData data = new AllGamesData(answer);
		data.parse();
		return data.getGames().size();
	}

	@Test
	public void onlyStatus200WithAnAttachmentGivesGames() {
		String list = "{\"list\":[{\"id\":1},{\"id\":2}]}";
		assertEquals(2, gamesOf("{\"status\":200,\"attachment\":" + list + "}"));
		assertEquals(0, gamesOf("{\"status\":400,\"attachment\":" + list + "}"));
		assertEquals(0, gamesOf("{\"status\":500,\"attachment\":" + list + "}"));
		assertEquals(0, gamesOf("{\"status\":200}"));
		assertEquals(0, gamesOf("<html>502</html>"));
		// Status 400 with an attachment gives null from parseBaseJsonData and the not-logged-in
		// status.
		BaseJsonData notLogged = new BaseJsonData("{\"status\":400,\"attachment\":{}}");
		assertNull(notLogged.parseBaseJsonData());
		assertEquals(BaseJsonData.RESPONSE_STATUS_NOTLOGIN, notLogged.getStatus());
	}

	@Test
	public void gameFillReadsItsSingsWithSingerMediaAndChallenge() {
		AllGamesData data = new AllGamesData("{\"status\":200,\"attachment\":{\"list\":[{\"id\":7,\"name\":\"g\","
				+ "\"ruleId\":4,\"type\":100,\"sings\":[" + SING + "]}]}}");
		data.parse();
		GameModel game = data.getGames().get(0);
		assertEquals(7, game.getGameId());
		assertEquals("g", game.getgName());
		assertEquals(4, game.getRuidId());
		// Type 100 in the answer maps to GAME_SCHOOL.
		assertEquals(GameModel.GAME_SCHOOL, game.getType());
		SingModel sing = game.getSingModel().get(0);
		assertEquals(11, sing.getId());
		assertEquals("amy", sing.getSinger().getNick());
		assertEquals("http://m/a.aac",
				sing.getMediaEntity().getMediaDetails().get(0).getMediaInfoHashMap().get("400-100").getUrl());
		assertEquals(12, sing.getChgToSing().getId());
		assertEquals("bob", sing.getChgToSing().getSinger().getNick());
		assertNull(sing.getLastChgSing());
	}

	@Test
	public void homeListKeepsGamesWithSingsOnceAndSkipsFollowedAndOwnSchool() {
		AdminInfo me = new AdminInfo();
		me.setSchool("S");
		SolraLixSnakeApp.user = me;
		String withSing = ",\"sings\":[" + SING + "]}";
		GameListData gld = new GameListData();
		gld.fillThis("{\"status\":200,\"attachment\":{"
				+ "\"mines\":[{\"id\":1" + withSing + ",{\"id\":2}],"
				+ "\"recommends\":[{\"id\":3}],"
				+ "\"hots\":[{\"id\":1" + withSing + ",{\"id\":4,\"follow\":1" + withSing
				+ ",{\"id\":5,\"type\":100,\"sponsor\":\"s\"" + withSing + ",{\"id\":6" + withSing + "]}}");
		ArrayList<Long> ids = new ArrayList<Long>();
		for (GameModel g : gld.getGames()) {
			ids.add(g.getGameId());
		}
		// Id 1 appears in mines and hots but is kept once; 2 and 3 have no sings; 4 is followed; 5
		// is a school game with a sponsor; only 1 and 6 remain.
		assertEquals("[1, 6]", ids.toString());
		assertEquals(1, gld.getRecommendGames().size());
		// The recommendation is kept although its sings list is empty.
		assertTrue(gld.getRecommendGames().get(0).getSingModel().isEmpty());
	}
}
