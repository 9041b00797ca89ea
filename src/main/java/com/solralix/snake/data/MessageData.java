/*
 * Turns a server message response into six in-memory lists of local message objects, writing most
 * items into the local message database as it goes, and reads the stored rows back for display.
 * parseMessageLocalData takes the object from parseBaseJsonData and passes each non-empty array to
 * its own parse method. That method tags each item with a numeric type from 1 to 6 and inserts it.
 * Thank and fan items first look up an existing row and update it instead of inserting a second
 * one. The static readers query LocalMsgDBUtil by type and rebuild objects from the json_content
 * column, while getAllMsgFirstList builds summary rows with unread counts. Every database call is
 * scoped to SolraLixSnakeApp.user's id, so a user must be set before any of these methods run.
 */
package com.solralix.snake.data;

import android.database.Cursor;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Update;
import com.solralix.snake.SolraLixSnakeApp;
import com.solralix.snake.R;
import com.solralix.snake.entity.db.CommentDBModel;
import com.solralix.snake.entity.db.ContestDBModel;
import com.solralix.snake.entity.db.FansDBModel;
import com.solralix.snake.entity.db.LocalComment;
import com.solralix.snake.entity.db.LocalContest;
import com.solralix.snake.entity.db.LocalFans;
import com.solralix.snake.entity.db.LocalMessage;
import com.solralix.snake.entity.db.LocalReceivedRcm;
import com.solralix.snake.entity.db.LocalSystem;
import com.solralix.snake.entity.db.LocalThankRcm;
import com.solralix.snake.entity.db.MessageModel;
import com.solralix.snake.entity.db.ReceivedRcmdDBModel;
import com.solralix.snake.entity.db.SystemMsgModel;
import com.solralix.snake.entity.db.ThankRcmdDBModel;
import com.solralix.snake.privateletter.utils.LocalMsgDBUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地消息列表解析，包括消息列表：即第一级的消息列表：消息类型、消息内容、消息发送者、消息未读条数、最后一条消息时间
 * 
 */

public class MessageData extends BaseJsonData implements Serializable {

	private static final long serialVersionUID = -7096512378501010187L;

	/**
	 * Unread total reported by the server in the last parse; optInt leaves it 0 when the key is
	 * absent.
	 */
	private int unReadCount = 0;

	/**
	 * Each list is only appended to by the parse methods, in server order, and is never cleared,
	 * so a second parse adds further entries to the same lists.
	 */
	private ArrayList<LocalComment> localComments = new ArrayList<LocalComment>();// 评论

	private ArrayList<LocalReceivedRcm> localRecRcms = new ArrayList<LocalReceivedRcm>();// 收到推荐

	private ArrayList<LocalThankRcm> localTks = new ArrayList<LocalThankRcm>();// 推荐答谢

	private ArrayList<LocalFans> localFans = new ArrayList<LocalFans>();// 新增粉丝

	private ArrayList<LocalSystem> localSyses = new ArrayList<LocalSystem>();// 系统通知

	private ArrayList<LocalContest> localContestes = new ArrayList<LocalContest>();// 比赛

	/**
	 * Passes the raw response to the base class; the lists stay empty until parseMessageLocalData
	 * runs.
	 */
	public MessageData(String result) {
		super(result);
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	/**
	 * False for null or zero-length arrays; optJSONArray returns null for a missing key, so absent
	 * message kinds are skipped without error.
	 */
	public static boolean isvalidJsonArray(JSONArray jsons) {
		return (jsons != null && jsons.length() > 0);
	}

	public ArrayList<LocalComment> getLocalComments() {
		return localComments;
	}

	/**
	 * 删除当前用户登录的评论信息
	 */
	public static void deleteAllComments() {
		// Only rows whose currLoginUid equals the logged-in user's id are removed, so
		// SolraLixSnakeApp.user must be set. The other delete and update methods here follow the
		// same rule.
		new Delete()
				.from(CommentDBModel.class)
				.where("currLoginUid = " + SolraLixSnakeApp.user.getId())
				.execute();
	}

	public ArrayList<LocalFans> getLocalFans() {
		return localFans;
	}

	public static void deleteAllThanks() {
		new Delete()
				.from(ThankRcmdDBModel.class)
				.where("currLoginUid = " + SolraLixSnakeApp.user.getId())
				.execute();
	}

	public static void deleteAllRecRcms() {
		new Delete()
				.from(ReceivedRcmdDBModel.class)
				.where("currLoginUid = " + SolraLixSnakeApp.user.getId())
				.execute();
	}

	public static void deleteAllContests() {
		new Delete()
				.from(ContestDBModel.class)
				.where("currLoginUid = " + SolraLixSnakeApp.user.getId())
				.execute();
	}

	public static void deleteAllFansMsg() {
		new Delete()
				.from(FansDBModel.class)
				.where("currLoginUid = " + SolraLixSnakeApp.user.getId())
				.execute();
	}

	public static void deleteAllSysMsg() {
		new Delete()
				.from(SystemMsgModel.class)
				.where("currLoginUid = " + SolraLixSnakeApp.user.getId())
				.execute();
	}

	/***
	 * 获取总的未读消息
	 * 
	 * @return
	 */
	public static int getAllUnReadCountMessage() {
		// Counts from the local database for the current user, unlike getUnReadCount, which holds
		// the server figure from the last parse.
		return LocalMsgDBUtil.getInstance().getAllUnreadMsgCount(
				SolraLixSnakeApp.user.getId());
	}

	/**
	 * Each updateUnReadStatus variant sets readStatus to 1 on every row of its model class for the
	 * current user; the typed Class parameter lets each one accept only its own model.
	 */
	public static void updateUnReadStatusCom(Class<CommentDBModel> clazz) {
		new Update(clazz).set("readStatus = 1")
				.where("currLoginUid = " + SolraLixSnakeApp.user.getId())
				.execute();
	}

	public static void updateUnReadStatusThs(Class<ThankRcmdDBModel> clazz) {
		new Update(clazz).set("readStatus = 1")
				.where("currLoginUid = " + SolraLixSnakeApp.user.getId())
				.execute();
	}

	public static void updateUnReadStatusRec(Class<ReceivedRcmdDBModel> clazz) {
		new Update(clazz).set("readStatus = 1")
				.where("currLoginUid = " + SolraLixSnakeApp.user.getId())
				.execute();
	}

	public static void updateUnReadStatusCtx(Class<ContestDBModel> clazz) {
		new Update(clazz).set("readStatus = 1")
				.where("currLoginUid = " + SolraLixSnakeApp.user.getId())
				.execute();
	}

	public static void updateUnReadStatusFans(Class<FansDBModel> clazz) {
		new Update(clazz).set("readStatus = 1")
				.where("currLoginUid = " + SolraLixSnakeApp.user.getId())
				.execute();
	}

	public static void updateUnReadStatusSys(Class<SystemMsgModel> clazz) {
		new Update(clazz).set("readStatus = 1")
				.where("currLoginUid = " + SolraLixSnakeApp.user.getId())
				.execute();
	}

	/**
	 * Same test as isvalidJsonArray, for lists: null or empty gives false.
	 */
	public static boolean isvalidateList(List<?> list) {
		return list != null && list.size() > 0;
	}

	/**
	 * 解析服务器返回的各类消息，并存入本地消息库
	 */
	public void parseMessageLocalData() {
		// When this yields null, unReadCount and all six lists keep their previous values.
		JSONObject json = parseBaseJsonData();
		if (json != null) {
			this.unReadCount = json.optInt("unReadCount");

			// 解析评论
			JSONArray commentJsons = json.optJSONArray("comments");
			if (isvalidJsonArray(commentJsons))
				parseLocalComment(commentJsons);

			// 解析收到推荐
			JSONArray receiveJsons = json.optJSONArray("receivedRcmds");
			if (isvalidJsonArray(receiveJsons))
				parseReceiverJson(receiveJsons);

			// 解析比赛
			JSONArray contentsJsons = json.optJSONArray("contests");
			if (isvalidJsonArray(contentsJsons))
				parseContestJson(contentsJsons);

			// 解析推荐答谢
			JSONArray thankRecJsons = json.optJSONArray("thankRcmds");
			if (isvalidJsonArray(thankRecJsons))
				parseRecommendJson(thankRecJsons);

			// 新增粉丝
			JSONArray fansJsons = json.optJSONArray("fans");
			if (isvalidJsonArray(fansJsons))
				parseFansJson(fansJsons);

			// 解析系统消息
			JSONArray systemJsons = json.optJSONArray("sys");
			if (isvalidJsonArray(systemJsons))
				parseSystemJson(systemJsons);

		}
	}

	/**
	 * 解析评论
	 * 
	 * @param jsons
	 */
	private void parseLocalComment(JSONArray jsons) {
		// Type 1 marks comment rows, the same number setMsgModel and getAllCommentMsg select on;
		// the empty remark is passed because comments are inserted without looking for an earlier
		// row.
		for (int i = 0; i < jsons.length(); i++) {
			JSONObject json = jsons.optJSONObject(i);
			LocalComment commentDb = new LocalComment();
			setBaseData(commentDb, 1,
					SolraLixSnakeApp.user.getId(), json, "");
			localComments.add(commentDb);
		}

	}

	/**
	 * 收到推荐
	 * 
	 * @param jsons
	 */
	private void parseReceiverJson(JSONArray jsons) {
		// Received recommendations are stored as type 2, inserted without any lookup for an
		// earlier row.
		for (int i = 0; i < jsons.length(); i++) {
			JSONObject json = jsons.optJSONObject(i);
			LocalReceivedRcm dbModel = new LocalReceivedRcm();
			setBaseData(dbModel, 2,
					SolraLixSnakeApp.user.getId(), json, "");
			localRecRcms.add(dbModel);
		}

	}

	/**
	 * 解析比赛信息
	 * 
	 * @param jsons
	 */
	private void parseContestJson(JSONArray jsons) {
		// Contest results are stored as type 3, inserted without any lookup for an earlier row.
		for (int i = 0; i < jsons.length(); i++) {
			JSONObject json = jsons.optJSONObject(i);
			LocalContest dbModel = new LocalContest();
			setBaseData(dbModel, 3,
					SolraLixSnakeApp.user.getId(), json, "");
			localContestes.add(dbModel);
		}

	}

	/**
	 * 解析推荐答谢
	 * 
	 * @param jsons
	 */
	private void parseRecommendJson(JSONArray jsons) {
		// Thank items, type 4, are merged by the getSingModel() id rather than always inserted, so
		// one stored row per id carries a running count.
		for (int i = 0; i < jsons.length(); i++) {
			JSONObject json = jsons.optJSONObject(i);
			LocalThankRcm dbModel = new LocalThankRcm();
			dbModel.fillThis(json);
			if (dbModel.getSingModel() != null) {
				// A positive count for this id, user and type 4 means a row is already stored.
				int count = LocalMsgDBUtil
						.getInstance()
						.selectHasReceivedThisMessage(
								String.valueOf(dbModel.getSingModel().getId()),
								SolraLixSnakeApp.user.getId(),
								4);
				if (count > 0) {
					// For an existing row, the count written is the incoming getRecommendCount
					// plus the returned count, e.g. 2 incoming and 3 returned stores 5, and no
					// second row is inserted.
					LocalMsgDBUtil.getInstance().updateTksRecommendJson(
							4,
							SolraLixSnakeApp.user.getId(),
							0,
							String.valueOf(dbModel.getSingModel().getId()),
							dbModel.getSingModel().getRecommendCount() + count);
				} else {

					// Fields are set by hand here rather than through setBaseData because this
					// insert overload also stores the id and the recommend count.
					dbModel.setMsgType(4);
					dbModel.setReadStatuts(0);
					dbModel.setUid(SolraLixSnakeApp.user.getId());
					LocalMsgDBUtil.getInstance().insertMessage(
							dbModel.getMsgType(),
							SolraLixSnakeApp.user.getId(), json.toString(),
							String.valueOf(dbModel.getSingModel().getId()),
							dbModel.getSingModel().getRecommendCount());
				}
			}
			// The item is added to localTks whether it was inserted, merged, or skipped because
			// getSingModel() was null.
			localTks.add(dbModel);
		}

	}

	/**
	 * 解析新增粉丝
	 * 
	 * @param jsons
	 */
	private void parseFansJson(JSONArray jsons) {
		// Fans, type 5, are matched by the follower's uid, the same string setBaseData stores as
		// the remark when a new row is inserted.
		for (int i = 0; i < jsons.length(); i++) {
			JSONObject json = jsons.optJSONObject(i);
			LocalFans fansModel = new LocalFans();
			fansModel.fillThis(json);
			if (fansModel.getUser() != null) {
				boolean exist = LocalMsgDBUtil.getInstance().selectHasMessage(
						String.valueOf(fansModel.getUser().getUid()),
						SolraLixSnakeApp.user.getId(),
						5);
				if (exist) {
					// An existing row gets read status 0 again instead of a second insert; in this
					// branch fansModel keeps only what fillThis set, without msgType or uid.
					LocalMsgDBUtil.getInstance().updateMsgReadStatus(
							5,
							SolraLixSnakeApp.user.getId(),
							0,
							String.valueOf(fansModel.getUser().getUid()));
				} else {
					setBaseData(fansModel, 5,
							SolraLixSnakeApp.user.getId(), json,
							String.valueOf(fansModel.getUser().getUid()));
				}
			}
			// Added to localFans even when getUser() was null and nothing was written to the
			// database.
			localFans.add(fansModel);
		}

	}

	/**
	 * 解析系统消息
	 * 
	 * @param jsons
	 */
	private void parseSystemJson(JSONArray jsons) {
		// System notices are stored as type 6, inserted without any lookup for an earlier row.
		for (int i = 0; i < jsons.length(); i++) {
			JSONObject json = jsons.optJSONObject(i);
			LocalSystem sysModel = new LocalSystem();
			setBaseData(sysModel, 6,
					SolraLixSnakeApp.user.getId(), json, "");
			localSyses.add(sysModel);
		}

	}

	/**
	 * The setters run before fillThis, and the database row stores the server's JSON object text
	 * as received, not a reserialized model.
	 */
	private void setBaseData(LocalMessage msg, int msgType, String uid,
			JSONObject json, String remark) {
		msg.setMsgType(msgType);
		msg.setReadStatuts(0);
		msg.setUid(uid);
		if (json != null) {
			msg.fillThis(json);
		}
		LocalMsgDBUtil.getInstance().insertMessage(msgType,
				uid, json.toString(), remark);
	}

	/**
	 * map holds unread counts keyed by message type; each main row takes its count from it, or 0
	 * when its type is absent, e.g. map {1=3} gives the comment row 3 and the others 0.
	 */
	public static ArrayList<MessageModel> getAllMsgFirstList() {
		ArrayList<MessageModel> msgs = new ArrayList<MessageModel>();
		HashMap<Integer, Integer> map = LocalMsgDBUtil.getInstance()
				.getGroupByCount(SolraLixSnakeApp.user.getId(),
						0);
		Cursor cursor = null;
		try {
			cursor = LocalMsgDBUtil.getInstance().getMainMsgById(
					SolraLixSnakeApp.user.getId());
			// A null cursor gives an empty list. Any exception, including a missing column in
			// setMsgModel, silently ends the loop and returns the rows built so far; finally still
			// closes the cursor.
			while (cursor != null && cursor.moveToNext()) {
				MessageModel model = new MessageModel();
				setMsgModel(cursor, model);
				if (map.containsKey(model.msgType)) {
					model.unReadCount = map.get(model.msgType);
				} else {
					model.unReadCount = 0;
				}

				msgs.add(model);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return msgs;
	}

	/**
	 * 将cursor的数据封装到model里
	 * 
	 * @param cursor
	 * @param model
	 */
	private static void setMsgModel(Cursor cursor, MessageModel model) {
		// getColumnIndexOrThrow throws when the cursor lacks msg_type or json_content, which the
		// calling method catches.
		int msgType = cursor.getInt(cursor
				.getColumnIndexOrThrow("msg_type"));
		String json_content = cursor.getString(cursor
				.getColumnIndexOrThrow("json_content"));
		model.msgType = msgType;
		// Each case rebuilds the matching local type from the stored JSON and fills title, time,
		// content and icon; an unknown type leaves everything except msgType unset.
		switch (msgType) {
		case 1:
			LocalComment comment = new LocalComment();
			comment.fillThis(json_content);
			model.msgTitle = "评论消息";
			if (comment.getComment() != null) {
				model.messageTime = comment.getComment().getMsgTime();
				// ctype 0 shows the nick with the text, while 400, 300 and 11000 show the nick
				// with a bracketed placeholder; other values leave msgContent unset, though the
				// time is still filled.
				switch (comment.getComment().getCtype()) {
				case 0:
					model.msgContent = comment.getComment().getUser().getNick()
							+ ":" + comment.getComment().getContent();
					break;
				case 400:
					model.msgContent = comment.getComment().getUser().getNick()
							+ ":[语音]";
					break;
				case 300:
					model.msgContent = comment.getComment().getUser().getNick()
							+ ":[图片]";
					break;
				case 11000:
					model.msgContent = comment.getComment().getUser().getNick()
							+ ":[表情]";
					break;

				default:
					break;
				}
			}
			model.msgImageIcon = R.drawable.dy_comment_icon;
			break;
		case 2:
			LocalReceivedRcm receModel = new LocalReceivedRcm();
			receModel.fillThis(json_content);
			model.messageTime = receModel.getTime();
			model.msgTitle = "推荐提醒";
			// Content and avatar are set only when a recommender is present; otherwise the row
			// keeps just title, time and icon.
			if (receModel.getRecommender() != null) {
				model.msgContent = receModel.getRecommender().getNick()
						+ "推荐了‘" + receModel.getSingModel().getName() + "’给你";
				model.msgHeadface = receModel.getRecommender().getHeadface();
			}
			model.msgImageIcon = R.drawable.dy_rec_icon;
			break;
		case 3:
			LocalContest contestModel = new LocalContest();
			contestModel.fillThis(json_content);
			model.messageTime = contestModel.getTime();
			model.msgContent = contestModel.getContent();
			model.msgTitle = "比赛结果";
			model.msgImageIcon = R.drawable.dy_cst_icon;
			break;
		case 4:
			LocalThankRcm thanksModel = new LocalThankRcm();
			thanksModel.fillThis(json_content);
			model.messageTime = thanksModel.getTime();
			model.msgTitle = "推荐答谢";
			if (thanksModel.getRecommender() != null) {
				model.msgHeadface = thanksModel.getRecommender().getHeadface();
				model.msgContent = thanksModel.getRecommender().getNick()
						+ "推荐了你的‘" + thanksModel.getSingModel().getName() + "’";
			}
			model.msgImageIcon = R.drawable.dy_ths_icon;
			break;
		case 5:
			LocalFans fansModel = new LocalFans();
			fansModel.fillThis(json_content);
			model.messageTime = fansModel.getTime();
			model.msgTitle = "新增粉丝";
			if (fansModel.getUser() != null) {
				model.msgContent = fansModel.getUser().getNick() + "成为您的粉丝";
				model.msgHeadface = fansModel.getUser().getHeadface();
			}
			model.msgImageIcon = R.drawable.dy_fans_icon;
			break;
		case 6:
			LocalSystem sysModel = new LocalSystem();
			sysModel.fillThis(json_content);
			model.messageTime = sysModel.getTime();
			model.msgTitle = "系统通知";
			model.msgContent = sysModel.getContent();
			model.msgImageIcon = R.drawable.dy_sys_icon;
			break;
		default:
			break;
		}
	}

	/***获取所有的评论消息**/
	public static ArrayList<LocalComment> getAllCommentMsg() {
		// The getAll readers share one pattern: query one type for the current user, rebuild one
		// object per row from json_content, return an empty or partial list on any exception, and
		// close the cursor in finally.
		ArrayList<LocalComment> comments = new ArrayList<LocalComment>();
		Cursor cursor = null;
		try {
			cursor = LocalMsgDBUtil.getInstance().getMsgByType(
					1, SolraLixSnakeApp.user.getId());
			while (cursor != null && cursor.moveToNext()) {
				String json_content = cursor.getString(cursor
						.getColumnIndexOrThrow("json_content"));
				LocalComment comment = new LocalComment();
				comment.fillThis(json_content);
				comments.add(comment);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return comments;
	}

	/***获取所有的收到推荐消息**/
	public static ArrayList<LocalReceivedRcm> getAllReceRcmMsg() {
		ArrayList<LocalReceivedRcm> receRcms = new ArrayList<LocalReceivedRcm>();
		Cursor cursor = null;
		try {
			cursor = LocalMsgDBUtil.getInstance().getMsgByType(
					2, SolraLixSnakeApp.user.getId());
			while (cursor != null && cursor.moveToNext()) {
				String json_content = cursor.getString(cursor
						.getColumnIndexOrThrow("json_content"));
				LocalReceivedRcm rcm = new LocalReceivedRcm();
				rcm.fillThis(json_content);
				receRcms.add(rcm);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return receRcms;
	}

	/***获取所有的比赛结果消息**/
	public static ArrayList<LocalContest> getAllContestMsg() {
		ArrayList<LocalContest> contests = new ArrayList<LocalContest>();
		Cursor cursor = null;
		try {
			cursor = LocalMsgDBUtil.getInstance().getMsgByType(
					3, SolraLixSnakeApp.user.getId());
			while (cursor != null && cursor.moveToNext()) {
				String json_content = cursor.getString(cursor
						.getColumnIndexOrThrow("json_content"));
				LocalContest contest = new LocalContest();
				contest.fillThis(json_content);
				contests.add(contest);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return contests;
	}

	/***获取所有的推荐答谢消息**/
	public static ArrayList<LocalThankRcm> getAllTksMsg() {
		ArrayList<LocalThankRcm> tksRcms = new ArrayList<LocalThankRcm>();
		Cursor cursor = null;
		try {
			cursor = LocalMsgDBUtil.getInstance().getMsgByType(
					4, SolraLixSnakeApp.user.getId());
			while (cursor != null && cursor.moveToNext()) {
				String json_content = cursor.getString(cursor
						.getColumnIndexOrThrow("json_content"));
				LocalThankRcm contest = new LocalThankRcm();
				contest.fillThis(json_content);
				// The recommend count is read from the tks_count column, overriding whatever
				// fillThis read from the JSON.
				contest.setRecommentCount(cursor.getInt(cursor
						.getColumnIndexOrThrow("tks_count")));
				tksRcms.add(contest);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return tksRcms;
	}

	/***获取所有的粉丝消息**/
	public static ArrayList<LocalFans> getAllFansMsg() {
		ArrayList<LocalFans> fanses = new ArrayList<LocalFans>();
		Cursor cursor = null;
		try {
			cursor = LocalMsgDBUtil.getInstance().getMsgByType(
					5, SolraLixSnakeApp.user.getId());
			while (cursor != null && cursor.moveToNext()) {
				String json_content = cursor.getString(cursor
						.getColumnIndexOrThrow("json_content"));
				LocalFans fans = new LocalFans();
				fans.fillThis(json_content);
				fanses.add(fans);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return fanses;
	}

	/***获取所有的系统消息**/
	public static ArrayList<LocalSystem> getAllSysMsg() {
		ArrayList<LocalSystem> syses = new ArrayList<LocalSystem>();
		Cursor cursor = null;
		try {
			cursor = LocalMsgDBUtil.getInstance().getMsgByType(
					6, SolraLixSnakeApp.user.getId());
			while (cursor != null && cursor.moveToNext()) {
				String json_content = cursor.getString(cursor
						.getColumnIndexOrThrow("json_content"));
				LocalSystem sys = new LocalSystem();
				sys.fillThis(json_content);
				syses.add(sys);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return syses;
	}

	/**
	 * 更新对应消息类型的已读状态
	 * @param msgType 消息类型
	 * @param readStatuts 已读状态
	 */
	public static void updateMsgReadStatus(int msgType, int readStatuts) {
		// Unlike the updateUnReadStatus methods, this goes through LocalMsgDBUtil and lets the
		// caller choose both the type number and the status value.
		LocalMsgDBUtil.getInstance().updateMsgReadStatus(msgType,
				SolraLixSnakeApp.user.getId(), readStatuts);
	}

	public static void delAllMsgByType(int msgType) {
		// LocalMsgDBUtil.deleteMsg takes the user id first and the type second, the reverse of
		// this method's parameters.
		LocalMsgDBUtil.getInstance().deleteMsg(SolraLixSnakeApp.user.getId(),
				msgType);
	}

	public ArrayList<LocalReceivedRcm> getLocalRecRcms() {
		return localRecRcms;
	}

	/**
	 * The setters replace the list reference, so a later parse appends into the caller's list.
	 */
	public void setLocalRecRcms(ArrayList<LocalReceivedRcm> localRecRcms) {
		this.localRecRcms = localRecRcms;
	}

	public ArrayList<LocalThankRcm> getLocalTks() {
		return localTks;
	}

	public void setLocalTks(ArrayList<LocalThankRcm> localTks) {
		this.localTks = localTks;
	}

	public ArrayList<LocalSystem> getLocalSyses() {
		return localSyses;
	}

	public void setLocalSyses(ArrayList<LocalSystem> localSyses) {
		this.localSyses = localSyses;
	}

	public ArrayList<LocalContest> getLocalContestes() {
		return localContestes;
	}

	public void setLocalContestes(ArrayList<LocalContest> localContestes) {
		this.localContestes = localContestes;
	}

	public void setLocalComments(ArrayList<LocalComment> localComments) {
		this.localComments = localComments;
	}

	public void setLocalFans(ArrayList<LocalFans> localFans) {
		this.localFans = localFans;
	}
}
