/*
 * Checks the app's static init-answer parser: the level-title map is filled from the answer's
 * levels, and the pending catalogue version only rises when a status-200 answer carries a higher
 * dbversion.
 */
package com.solralix.snake;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SolraLixSnakeAppTest {

	@Test
	public void parseInitKeepsTheNewerCatalogueAndFillsLevels() {
		// Both versions start at 5, so the answer's dbversion 3 is older and newdbversion must
		// stay 5.
		SolraLixSnakeApp.dbversion = 5;
		SolraLixSnakeApp.newdbversion = 5;
		SolraLixSnakeApp.levelTitleMap.clear();
		SolraLixSnakeApp.parseInit("{\"status\":200,\"attachment\":{\"dbversion\":3,"
				+ "\"levels\":[{\"level\":2,\"name\":\"歌手\",\"hot\":10}]}}");
		assertEquals(5, SolraLixSnakeApp.newdbversion);
		assertEquals("歌手", SolraLixSnakeApp.levelTitleMap.get(2).getLevelDetail());

		SolraLixSnakeApp.parseInit("{\"status\":200,\"attachment\":{\"dbversion\":9}}");
		assertEquals(9, SolraLixSnakeApp.newdbversion);
		// A status-500 answer naming 12 and a body that is not JSON must both leave the version at
		// 9.
		SolraLixSnakeApp.parseInit("{\"status\":500,\"attachment\":{\"dbversion\":12}}");
		SolraLixSnakeApp.parseInit("not json");
		assertEquals(9, SolraLixSnakeApp.newdbversion);
	}
}
