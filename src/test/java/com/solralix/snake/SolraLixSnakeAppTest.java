package com.solralix.snake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.SharedPreferences;

import com.solralix.snake.entity.AdminInfo;

@RunWith(RobolectricTestRunner.class)
public class SolraLixSnakeAppTest {

	@Test
	public void accountSavedIsLoadedBackAndNoAccountLoadsEmpty() {
		SharedPreferences sp = SolraLixSnakeApp.app.getSharedPreferences("acc-test", Context.MODE_PRIVATE);
		AdminInfo none = SolraLixSnakeApp.loadAccount(sp);
		assertEquals("", none.getId());
		assertFalse(none.hasLogin());
		assertEquals(-1, none.getContactVer());

		AdminInfo info = new AdminInfo();
		info.setId("1001");
		info.setToke("tk");
		info.setHasQQ(true);
		info.setHasMobile(true);
		info.setContactVer(3);
		info.setQqVer(7);
		info.setHasRegist(1);
		SolraLixSnakeApp.saveAccount(sp, info);
		AdminInfo back = SolraLixSnakeApp.loadAccount(sp);
		assertEquals("1001", back.getId());
		assertEquals("tk", back.getToke());
		assertTrue(back.isHasQQ() && back.isHasMobile() && !back.isHasSina());
		assertTrue(back.hasLogin());
		assertEquals(3, back.getContactVer());
		assertEquals(7, back.getQqVer());
		assertEquals(1, back.getHasRegist());
	}

	@Test
	public void setBindChangesLoginAndThePerUserFlag() {
		AdminInfo guest = new AdminInfo();
		guest.setId("2002");
		SolraLixSnakeApp.user = guest;
		SharedPreferences own = SolraLixSnakeApp.app.getSharedPreferences("2002", Context.MODE_PRIVATE);

		SolraLixSnakeApp.app.setBind(1, true);
		assertTrue(SolraLixSnakeApp.user.hasLogin());
		assertTrue(own.getBoolean("qq_bind", false));
		assertTrue(SolraLixSnakeApp.loadAccount(SolraLixSnakeApp.accountsp).isHasQQ());

		SolraLixSnakeApp.app.setBind(7, true);
		assertFalse(own.getBoolean("sina_bind", false) || own.getBoolean("renren_bind", false));

		SolraLixSnakeApp.app.setBind(1, false);
		assertFalse(SolraLixSnakeApp.user.hasLogin());
		assertFalse(own.getBoolean("qq_bind", true));
	}

	@Test
	public void parseInitKeepsTheNewerCatalogueAndFillsLevels() {
		SolraLixSnakeApp.dbversion = 5;
		SolraLixSnakeApp.newdbversion = 5;
		SolraLixSnakeApp.levelTitleMap.clear();
		SolraLixSnakeApp.parseInit("{\"status\":200,\"attachment\":{\"dbversion\":3,"
				+ "\"levels\":[{\"level\":2,\"name\":\"歌手\",\"hot\":10}]}}");
		assertEquals(5, SolraLixSnakeApp.newdbversion);
		assertEquals("歌手", SolraLixSnakeApp.levelTitleMap.get(2).getLevelDetail());

		SolraLixSnakeApp.parseInit("{\"status\":200,\"attachment\":{\"dbversion\":9}}");
		assertEquals(9, SolraLixSnakeApp.newdbversion);
		SolraLixSnakeApp.parseInit("{\"status\":500,\"attachment\":{\"dbversion\":12}}");
		SolraLixSnakeApp.parseInit("not json");
		assertEquals(9, SolraLixSnakeApp.newdbversion);
	}
}
