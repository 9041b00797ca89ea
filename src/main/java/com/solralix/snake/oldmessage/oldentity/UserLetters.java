package com.solralix.snake.oldmessage.oldentity;

import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.entity.UserInfo;
import com.solralix.snake.entity.net.Uploadable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of the chat: the letter (a list, in practice of one) and the user who wrote it, with the
 * send state of a letter of the user's own (0 sent, 1 failed, 2 sending). A picture or voice row
 * uploads its file before it is sent, so it is the Uploadable of that upload.
 */
public class UserLetters implements Serializable, Uploadable {
	private static final long serialVersionUID = 4470787512771612108L;
	public static final int SEND_OK = 0;
	public static final int SEND_FAILED = 1;
	public static final int SEND_SENDING = 2;

	private UserInfo info;
	private ArrayList<Letter> letters = new ArrayList<Letter>();
	private int sendState;

	public UserInfo getInfo() {
		return info;
	}

	public void setInfo(UserInfo info) {
		this.info = info;
	}

	public ArrayList<Letter> getLetters() {
		return letters;
	}

	public void setLetters(ArrayList<Letter> letters) {
		this.letters = letters;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	/**
	 * Rows of one conversation of getv2news.json: {"user": {...}, "letters": [...]}. Every row gets
	 * the conversation's user, since callers key the rows by it. The total is the number of rows.
	 */
	public static ArrayList<UserLetters> fillList(JSONObject conversation) {
		ArrayList<UserLetters> list = new ArrayList<UserLetters>();
		if (conversation == null) {
			return list;
		}
		UserInfo user = new UserInfo();
		user.fillThis(conversation.optJSONObject("user"));
		JSONArray array = conversation.optJSONArray("letters");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(oneRow(array.optJSONObject(i), user));
			}
		}
		list.setTotal(list.size());
		return list;
	}

	/**
	 * Rows of one page of gets.json: {"letters": [...], "total": n}, newest first as the server
	 * sends them. The user's own letters get the logged-in user, the others the peer. Without a
	 * total, the page size is taken.
	 */
	public static ArrayList<UserLetters> parseJson(JSONObject attachment, UserInfo peer) {
		ArrayList<UserLetters> list = new ArrayList<UserLetters>();
		if (attachment == null) {
			return list;
		}
		UserInfo me = new UserInfo();
		me.setId(SolraLixSnakeApp.user.getId());
		me.setNickname(SolraLixSnakeApp.user.getNickname());
		me.setHmid(SolraLixSnakeApp.user.getHmid());
		me.setHeadface(String.valueOf(SolraLixSnakeApp.user.getHmid()));
		JSONArray array = attachment.optJSONArray("letters");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject one = array.optJSONObject(i);
				list.add(oneRow(one, one != null && one.optInt("me") == 1 ? me : peer));
			}
		}
		list.setTotal(attachment.optInt("total", list.size()));
		return list;
	}

	private static UserLetters oneRow(JSONObject json, UserInfo user) {
		Letter letter = new Letter();
		letter.fillOne(json);
		UserLetters row = new UserLetters();
		row.setInfo(user);
		row.getLetters().add(letter);
		return row;
	}

	/**
	 * The local file of this row's picture or voice letter: the path of the format the chat shows
	 * while sending ("300-550" for pictures, "400-300" for voice). Null for other letters.
	 */
	@Override
	public String getFilePath() {
		XFile file = attachedFile();
		if (file == null) {
			return null;
		}
		return file.getPicUrl(letters.get(0).getCtype() == Letter.CTYPE_PICTURE ? "300-550" : "400-300");
	}

	/**
	 * A successful upload gives the attached file its server mid; a failed one marks the row as
	 * failed.
	 */
	@Override
	public void onUploaded(int code, com.solralix.snake.entity.net.XFile xfile) {
		XFile file = attachedFile();
		if (code == XFile.UPLOAD_SUCCESS && xfile != null) {
			if (file != null) {
				file.setMid(xfile.getMid());
			}
		} else {
			sendState = SEND_FAILED;
		}
	}

	/**
	 * The picture or voice file of the first letter, or null.
	 */
	private XFile attachedFile() {
		if (letters == null || letters.size() == 0) {
			return null;
		}
		Letter letter = letters.get(0);
		if (letter.getCtype() == Letter.CTYPE_PICTURE) {
			return letter.getPhotoFile();
		}
		if (letter.getCtype() == Letter.CTYPE_VOICE && letter.getMediaEntity() != null
				&& letter.getMediaEntity().getMediaDetails().size() > 0) {
			return letter.getMediaEntity().getMediaDetails().get(0);
		}
		return null;
	}
}
