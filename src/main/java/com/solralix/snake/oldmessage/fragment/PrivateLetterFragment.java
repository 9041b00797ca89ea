package com.solralix.snake.oldmessage.fragment;

import android.support.v4.app.Fragment;

import com.solralix.snake.entity.UserInfo;
import com.solralix.snake.oldmessage.oldentity.ArrayList;
import com.solralix.snake.oldmessage.oldentity.UserLetters;

import java.util.HashMap;

/**
 * Holder of the old private-letter state; its list screen has been replaced by
 * DynamicPrivateLettersListFragment, only the shared statics remain.
 */
public class PrivateLetterFragment extends Fragment {

	/**
	 * Letters that arrived through polling (ChatTask.GetNewsTask) and have not been read, keyed by
	 * the peer's uid, newest first.
	 */
	public static HashMap<String, ArrayList<UserLetters>> letterMap = new HashMap<String, ArrayList<UserLetters>>();

	/** The peer and row picked by a long press in PrivateLetterAdapter. */
	public static UserInfo selectUserInfo;
	public static int selectItem;
}
