/*
 * Chat-screen counterpart of the voice-recording base. genNewChat starts the upload of the
 * just-recorded file and appends a local, not-yet-uploaded voice letter from the current user to
 * the adapter's list. getUserLetterByFilePath finds such pending entries by their local file path,
 * so later upload results can be matched to them. The comment and broadcast callbacks are left
 * empty here.
 */
package com.solralix.snake.oldmessage;

import android.content.Intent;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.UserInfo;
import com.solralix.snake.oldmessage.adapter.ChatAdapter;
import com.solralix.snake.oldmessage.oldentity.ArrayList;
import com.solralix.snake.oldmessage.oldentity.Letter;
import com.solralix.snake.oldmessage.oldentity.MediaEntity;
import com.solralix.snake.oldmessage.oldentity.RPicture;
import com.solralix.snake.oldmessage.oldentity.UserLetters;
import com.solralix.snake.oldmessage.oldentity.XFile;
import com.solralix.snake.utils.Utils;

public class BaseChatActivity extends VoiceBaseActivity{
	
	ChatAdapter chatAdapter;
	/**
	 * Backing list that getUserLetterByFilePath scans; genNewChat raises its total by one for each
	 * new letter.
	 */
	ArrayList<UserLetters> letters=new ArrayList<UserLetters>();
	
	protected UserLetters  newLetter;
	

	@Override
	public void genNewComment(boolean showNew) {
		
		
	}

	@Override
	public void genNewChat() {
		upLoadRecordFile();
		Letter letter=new Letter();
		letter.setTime(System.currentTimeMillis()+"");
		letter.setUploaded(false);
		letter.setCtype(400);
		MediaEntity me=new MediaEntity();
		ArrayList<XFile> files=new ArrayList<XFile>();
		XFile xf=new XFile();
		RPicture rp=new RPicture();
		rp.setUrl(Utils.getBaseFilePath()+"/"+filename);
		xf.getMediaInfoHashMap().put("400-300", rp);
		files.add(xf);
		me.setMediaDetails(files);
		// Duration in whole seconds since commentTime; for example, 5300 ms elapsed gives 5 after
		// integer division.
		me.setTimes((int)((System.currentTimeMillis()-commentTime)/1000));
		letter.setMediaEntity(me);
		letter.setMe(1);
		ArrayList<Letter> tmps=new ArrayList<Letter>();
		tmps.add(letter);
		newLetter=new UserLetters();
		UserInfo userInfo=new UserInfo();
		userInfo.setId(SolraLixSnakeApp.user.getId());
		userInfo.setNickname(SolraLixSnakeApp.user.getNickname());
		userInfo.setHmid(SolraLixSnakeApp.user.getHmid());
		newLetter.setInfo(userInfo);
		newLetter.setLetters(tmps);
		chatAdapter.getLetters().add(newLetter);
		letters.setTotal(letters.getTotal()+1);
		chatAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void onReceiveSendCast(Intent intent){
		
		
	}
	
	@Override
	public void onReceiveStateCast(Intent intent){
	}
	
	
	
	/**
	 * Checks only entries whose first letter is not yet uploaded. For ctype 300 the path is
	 * compared, ignoring case, against the photo's 300-550 URL; for ctype 400, against the first
	 * media detail's 400-300 URL. Other ctypes never match, and the result is an empty list when
	 * nothing does.
	 */
	protected ArrayList<UserLetters> getUserLetterByFilePath(String path){
		ArrayList<UserLetters> userLetterses=new ArrayList<UserLetters>();
		for(UserLetters userLetter:letters){
			Letter _letter=userLetter.getLetters().get(0);
			if(!_letter.isUploaded()){
				if(_letter.getCtype()==300){
					if(_letter.getPhotoFile().getPicUrl("300-550").equalsIgnoreCase(path)){
						userLetterses.add(userLetter);
					}
				}else if(_letter.getCtype()==400){
					if(_letter.getMediaEntity().getMediaDetails().get(0).getPicUrl("400-300").equalsIgnoreCase(path)){
						userLetterses.add(userLetter);
					}
				}
			}
		}
		return userLetterses;
	}
}
