/*
 * Checks that favourite songs are kept per logged-in user. loginAs replaces SolraLixSnakeApp.user,
 * and FavSingsModel's insert, lookup and delete act for that user's id, which is read back as the
 * number 3003 or 3004.
 */
package com.solralix.snake.entity.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.AdminInfo;

@RunWith(RobolectricTestRunner.class)
public class FavSingsModelTest {

	private static void loginAs(String uid) {
		AdminInfo user = new AdminInfo();
		user.setId(uid);
		SolraLixSnakeApp.user = user;
	}

	@Test
	public void favouriteIsKeptPerUserAndDeleteRemovesEveryCopy() {
		loginAs("3003");
		assertNull(FavSingsModel.getFavBySid(55));
		// Inserting the same song twice is accepted. The delete for 3003 further down must still
		// leave no row, so it removes every copy.
		FavSingsModel.insertFavs(55);
		FavSingsModel.insertFavs(55);
		FavSingsModel fav = FavSingsModel.getFavBySid(55);
		assertEquals(55, fav.getSid());
		assertEquals(3003, fav.getUid());
		assertNull(FavSingsModel.getFavBySid(56));

		// A second user sees nothing for song 55 and gets its own row. That row survives the first
		// user's delete.
		loginAs("3004");
		assertNull(FavSingsModel.getFavBySid(55));
		FavSingsModel.insertFavs(55);

		loginAs("3003");
		FavSingsModel.deleteFavBySid(55);
		assertNull(FavSingsModel.getFavBySid(55));
		loginAs("3004");
		assertEquals(3004, FavSingsModel.getFavBySid(55).getUid());
	}
}
