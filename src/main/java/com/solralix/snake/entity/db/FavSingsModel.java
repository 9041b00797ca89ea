/*
 * Records the logged-in user's favourite songs as one ActiveAndroid row per uid and sid pair. All
 * three static helpers take the uid from SolraLixSnakeApp.user, so it must be set before any of
 * them is called. Insert, lookup and delete all filter on that uid and the given sid.
 */
package com.solralix.snake.entity.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.solralix.snake.SolraLixSnakeApp;

@Table(name="FavSingsModel")
public class FavSingsModel extends Model{
	
	
	@Column(name="uid")
	private long uid;
	
	@Column(name="sid")
	private long sid;

	

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}
	
    /**
     * Looks up this song for the logged-in user. Returns null when no row matches, and needs
     * SolraLixSnakeApp.user to be set.
     */
    public static FavSingsModel getFavBySid(long sid){
    	FavSingsModel model = new Select().from(FavSingsModel.class).where("uid = "+SolraLixSnakeApp.user.getId()+" and sid = "+sid).executeSingle();
    	return model;
    }
    
    /**
     * Saves a new row without checking getFavBySid first, so calling it twice for one song leaves
     * two rows. Long.parseLong throws NumberFormatException if the user id string is not numeric.
     */
    public static void insertFavs(long sid){
    	FavSingsModel model = new FavSingsModel();
    	model.sid = sid;
    	model.uid = Long.parseLong(SolraLixSnakeApp.user.getId());
    	model.save();
    }
    
    /**
     * Removes every row matching this user and song at once, including duplicates left by
     * insertFavs. It does nothing when none match.
     */
    public static void deleteFavBySid(long sid){
    	new Delete().from(FavSingsModel.class).where("uid = "+SolraLixSnakeApp.user.getId()+" and sid = "+sid).execute();
    }

}
