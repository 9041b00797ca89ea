/*
 * Part of the plain stand-in for the app's backend (see StubServer): the in-memory store, seeded
 * from stubs/data/seed.json, and one handler per endpoint the app's code calls. Endpoints are
 * found by the last segments of the path, whatever the host or prefix; each answers
 * {"status":200,"message":"","attachment":...} in the shape the app's parser for it reads, and
 * writes change what later reads return.
 */
package standin.server;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.server.StubServer.Reply;
import standin.server.StubServer.Request;

/**
 * Serves the app's requests from memory: handle routes by the path's last segment, first mini.json
 * (uploads), then by extension to generated pictures, audio, pages, lyrics or the song catalogue,
 * and JSON names go to api, which uses the parent segment where file names repeat. A caller counts
 * as logged in only when uid names a user whose token matches; tokens are drawn anew for every
 * user at construction. push queues notices per user and kind until newmessages.json hands the
 * whole box over and empties it. All state is private and reached only through synchronized
 * handle.
 */
final class Backend {

	static final String CDN = "http://p1.mediacdn.example/";
	private static final long HOUR = 3600 * 1000L;
	private static final String FORMATS = "400-100,400-200,400-300";

	static final class User {
		long uid, birthday, headface;
		int gender, level = 1, stype, push = 1;
		String nick = "", sign = "", school = "", address = "", career = "", intro = "", backpic = "";
		String token = "", imsi = "";
		final Map<Integer, String> sns = new HashMap<>();
	}

	static final class Song {
		long id, hmid;
		int duration, type, guidepoint;
		String name, artist, pinyin, tag;
		List<String> lyrics = new ArrayList<>();
	}

	static final class Contest {
		long id, hmid, created;
		int type, ruleId, recommend;
		String name, sponsor, intro, url = "";
		List<Long> masters = new ArrayList<>();
	}

	static final class Sing {
		long id, uid, songId, cid, chgTo, hmid, created, during;
		int views, flowers, shares, recommends;
		String name, feeling = "", smid;
	}

	static final class Comment {
		long cid, theId, uid, toUid, created;
		int type, ctype, up;
		String content;
	}

	static final class Letter {
		long id, from, to, created;
		int ctype;
		String content;
		boolean read, delivered;
		final Set<Long> hidden = new HashSet<>();
	}

	static final class Question {
		long id, uid, created, answerUid;
		int same, views, up, shares, answerTimes;
		String content, answerName;
	}

	static final class Share {
		long id, uid, sid, created;
		String intro;
	}

	private final JSONObject seed;
	private final Map<Long, User> users = new LinkedHashMap<>();
	private final Set<String> follows = new LinkedHashSet<>();
	private final Map<Long, Song> songs = new LinkedHashMap<>();
	private final Map<Long, Contest> contests = new LinkedHashMap<>();
	private final List<String> contestFollows = new ArrayList<>();
	private final Map<Long, Sing> sings = new LinkedHashMap<>();
	private final Map<Long, Comment> comments = new LinkedHashMap<>();
	private final Map<String, Long> favourites = new LinkedHashMap<>();
	private final List<long[]> flowers = new ArrayList<>();
	private final Map<String, Integer> bonus = new HashMap<>();
	private final List<Share> shares = new ArrayList<>();
	private final Map<Long, Letter> letters = new LinkedHashMap<>();
	private final Map<Long, Question> questions = new LinkedHashMap<>();
	private final Map<Long, List<Long>> albums = new HashMap<>();
	private final Set<String> tops = new HashSet<>();
	private final Map<String, Long> seen = new HashMap<>();
	private final Map<Long, JSONObject> inbox = new HashMap<>();
	private final Set<String> reports = new HashSet<>();
	private final List<String> advices = new ArrayList<>();
	private final Map<Long, byte[]> uploads = new HashMap<>();
	private final Map<Integer, byte[]> tones = new HashMap<>();
	private long nextId = 900000;
	private long nextUid = 10001;

	/** stubs/data/seed.json from the working directory or a parent of it, or -Dstandin.seed. */
	static JSONObject loadSeed() throws Exception {
		String prop = System.getProperty("standin.seed");
		File f = prop == null ? null : new File(prop);
		for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); f == null && dir != null; dir = dir.getParentFile()) {
			File c = new File(dir, "stubs/data/seed.json");
			if (c.isFile()) {
				f = c;
			}
		}
		if (f == null || !f.isFile()) {
			throw new FileNotFoundException("stubs/data/seed.json (or set -Dstandin.seed)");
		}
		return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	Backend(JSONObject seed) {
		this.seed = seed;
		long now = now();
		for (JSONObject j : objects(seed.optJSONArray("users"))) {
			User u = new User();
			u.uid = j.optLong("uid");
			u.nick = j.optString("nick");
			u.gender = j.optInt("gender");
			u.birthday = j.optLong("birthday");
			u.sign = j.optString("sign");
			u.school = j.optString("school");
			u.address = j.optString("address");
			u.career = j.optString("career");
			u.intro = j.optString("intro");
			u.level = j.optInt("level", 1);
			u.stype = j.optInt("stype");
			u.headface = j.optLong("headface");
			u.token = newToken();
			users.put(u.uid, u);
		}
		JSONArray fl = seed.optJSONArray("follows");
		for (int i = 0; fl != null && i < fl.length(); i++) {
			follows.add(fl.optJSONArray(i).optLong(0) + ">" + fl.optJSONArray(i).optLong(1));
		}
		for (JSONObject j : objects(seed.optJSONArray("songs"))) {
			Song s = new Song();
			s.id = j.optLong("id");
			s.name = j.optString("name");
			s.artist = j.optString("artist");
			s.pinyin = j.optString("pinyin");
			s.tag = j.optString("tag");
			s.duration = j.optInt("duration");
			s.hmid = j.optLong("hmid");
			s.type = j.optInt("type");
			s.guidepoint = j.optInt("guidepoint");
			JSONArray ly = j.optJSONArray("lyrics");
			for (int i = 0; ly != null && i < ly.length(); i++) {
				s.lyrics.add(ly.optString(i));
			}
			songs.put(s.id, s);
		}
		for (JSONObject j : objects(seed.optJSONArray("contests"))) {
			Contest c = new Contest();
			c.id = j.optLong("id");
			c.name = j.optString("name");
			c.type = j.optInt("type");
			c.hmid = j.optLong("hmid");
			c.sponsor = j.optString("sponsor");
			c.intro = j.optString("intro");
			c.ruleId = j.optInt("ruleId");
			c.recommend = j.optInt("recommend");
			c.url = j.optString("url");
			c.created = now - j.optLong("hoursAgo") * HOUR;
			JSONArray m = j.optJSONArray("masters");
			for (int i = 0; m != null && i < m.length(); i++) {
				c.masters.add(m.optLong(i));
			}
			contests.put(c.id, c);
		}
		for (JSONObject j : objects(seed.optJSONArray("sings"))) {
			Sing s = new Sing();
			s.id = j.optLong("id");
			s.uid = j.optLong("uid");
			s.songId = j.optLong("songId");
			s.cid = j.optLong("cid");
			s.chgTo = j.optLong("chgTo");
			s.flowers = j.optInt("flowers");
			s.views = j.optInt("views");
			s.feeling = j.optString("feeling");
			s.created = now - j.optLong("hoursAgo") * HOUR;
			Song song = songs.get(s.songId);
			s.name = song == null ? "" : song.name;
			s.during = song == null ? 0 : song.duration;
			s.hmid = users.containsKey(s.uid) ? users.get(s.uid).headface : 0;
			s.smid = String.valueOf(s.id);
			sings.put(s.id, s);
		}
		for (JSONObject j : objects(seed.optJSONArray("comments"))) {
			Comment c = new Comment();
			c.cid = nextId++;
			c.theId = j.optLong("theId");
			c.type = j.optInt("type");
			c.ctype = j.optInt("ctype");
			c.uid = j.optLong("uid");
			c.content = j.optString("content");
			c.up = j.optInt("up");
			c.created = now - j.optLong("hoursAgo") * HOUR;
			comments.put(c.cid, c);
		}
		JSONArray fav = seed.optJSONArray("favourites");
		for (int i = 0; fav != null && i < fav.length(); i++) {
			favourites.put(fav.optJSONArray(i).optLong(0) + ":" + fav.optJSONArray(i).optLong(1), now - (i + 1) * HOUR);
		}
		for (JSONObject j : objects(seed.optJSONArray("shares"))) {
			Share s = new Share();
			s.id = nextId++;
			s.uid = j.optLong("uid");
			s.sid = j.optLong("sid");
			s.intro = j.optString("intro");
			s.created = now - j.optLong("hoursAgo") * HOUR;
			shares.add(s);
		}
		JSONObject al = seed.optJSONObject("albums");
		for (Iterator<String> it = al == null ? null : al.keys(); it != null && it.hasNext();) {
			String k = it.next();
			List<Long> mids = new ArrayList<>();
			JSONArray a = al.optJSONArray(k);
			for (int i = 0; i < a.length(); i++) {
				mids.add(a.optLong(i));
			}
			albums.put(Long.parseLong(k), mids);
		}
		for (JSONObject j : objects(seed.optJSONArray("letters"))) {
			Letter l = newLetter(j.optLong("from"), j.optLong("to"), 0, j.optString("content"));
			l.created = now - j.optLong("hoursAgo") * HOUR;
			l.read = l.delivered = true;
		}
		for (JSONObject j : objects(seed.optJSONArray("questions"))) {
			Question q = new Question();
			q.id = j.optLong("id");
			q.uid = j.optLong("uid");
			q.content = j.optString("content");
			q.same = j.optInt("sameCount");
			q.views = j.optInt("viewCount");
			q.up = j.optInt("upCount");
			q.created = now - j.optLong("hoursAgo") * HOUR;
			JSONObject a = j.optJSONObject("answer");
			if (a != null) {
				q.answerUid = a.optLong("uid");
				q.answerName = a.optString("name");
				q.answerTimes = a.optInt("times");
			}
			questions.put(q.id, q);
		}
	}

	// ---------------------------------------------------------------- dispatch

	synchronized Reply handle(Request r) throws Exception {
		String[] segs = Arrays.stream(r.path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
		String file = segs.length > 0 ? segs[segs.length - 1] : "";
		String parent = segs.length > 1 ? segs[segs.length - 2] : "";
		String lower = file.toLowerCase(Locale.ROOT);
		String ext = lower.contains(".") ? lower.substring(lower.lastIndexOf('.') + 1) : "";
		if (lower.equals("mini.json")) {
			Reply reply = Reply.json(200, upload(r));
			reply.close = true;
			return reply;
		}
		switch (ext) {
		case "isn":
			return Reply.json(200, lyric(songs.get(parseLong(parent))));
		case "idb":
			return new Reply(200, "application/zip", Media.catalogueZip(file.substring(0, file.length() - 4), catalogue()));
		case "html":
		case "htm":
		case "":
			return new Reply(200, "text/html; charset=utf-8", html(r.path, file).getBytes(StandardCharsets.UTF_8));
		case "jpg":
		case "jpeg":
		case "png":
		case "gif":
		case "webp":
			return picture(file);
		case "aac":
		case "mp3":
		case "m4a":
		case "wav":
		case "amr":
		case "3ga":
		case "3gp":
		case "mp4":
			return audio(parent, file);
		case "apk":
			return new Reply(200, "application/vnd.android.package-archive", new byte[0]);
		case "json":
			JSONObject json = api(r, parent, file);
			if (json != null) {
				return Reply.json(200, json);
			}
			// fall through
		default:
			StubServer.log("no stand-in for " + r.method + " " + r.host + r.path);
			return Reply.json(404, fail(404, "no stand-in for " + r.path));
		}
	}

	private JSONObject api(Request r, String parent, String file) throws Exception {
		User me = viewer(r);
		long vid = me == null ? 0 : me.uid;
		String fmts = r.p("smtfs");
		switch (file) {
		// ------------------------------------------------ start-up, account
		case "imsi-init.json":
			return register(r.p("imsi"));
		case "snslogin.json":
			return snsLogin(r, me, false);
		case "bindsns.json":
			return snsLogin(r, me, true);
		case "init.json": {
			JSONObject init = seed.optJSONObject("init");
			return ok(o("dbversion", seed.optInt("dbversion", 1), "qrcodeurl", init.optString("qrcodeurl"),
					"helpurl", init.optString("helpurl"), "copyrighturl", init.optString("copyrighturl"),
					"friendlyurl", init.optString("friendlyurl"), "levels", seed.optJSONArray("levels")));
		}
		case "versionupdateinfo.json":
			return ok(seed.optJSONObject("update"));
		case "updateuserdevice.json":
		case "signin.json":
		case "likeact.json":
			return ok(null);
		case "setmyinfo.json": {
			if (me == null) {
				return notLogin();
			}
			for (String k : new String[] { "nick", "sign", "address", "school", "career", "intro" }) {
				if (r.params.containsKey(k)) {
					String v = r.p(k);
					switch (k) {
					case "nick": me.nick = v; break;
					case "sign": me.sign = v; break;
					case "address": me.address = v; break;
					case "school": me.school = v; break;
					case "career": me.career = v; break;
					default: me.intro = v; break;
					}
				}
			}
			me.birthday = r.l("birthday", me.birthday);
			me.gender = r.i("gender", me.gender);
			return ok(user(me, vid));
		}
		case "push.json":
			if (me == null) {
				return notLogin();
			}
			me.push = r.i("on", me.push);
			return ok(null);
		case "myinfo.json":
			return me == null ? notLogin() : ok(user(me, vid));
		case "otherinfo.json": {
			User u = users.get(r.l("touid", -1));
			return u == null ? fail(404, "用户不存在") : ok(user(u, vid));
		}
		case "mysings.json":
		case "othersings.json": {
			List<Sing> list = singsOf(file.startsWith("my") ? vid : r.l("touid", -1));
			int views = list.stream().mapToInt(s -> s.views).sum();
			return ok(o("count", list.size(), "totalViewCount", views, "sings", arr(page(list, r, 21), s -> sing(s, vid, fmts, true))));
		}
		case "searchuser.json": {
			String key = r.p("key").trim();
			List<User> found = filter(users.values(), u -> !key.isEmpty() && u.nick.contains(key));
			return ok(o("users", arr(found, u -> user(u, vid))));
		}
		case "sethead.json": {
			if (me == null) {
				return notLogin();
			}
			me.headface = r.l("mid", me.headface);
			return ok(new JSONArray().put(me.headface));
		}
		case "getalbum.json": {
			List<Long> mids = new ArrayList<>(albums.getOrDefault(r.l("touid", vid), new ArrayList<>()));
			java.util.Collections.reverse(mids);
			return ok(arr(page(mids, r, 0), m -> m));
		}
		case "addalbum.json":
		case "delalbum.json": {
			if (me == null) {
				return notLogin();
			}
			List<Long> album = albums.computeIfAbsent(me.uid, k -> new ArrayList<>());
			for (String m : r.p("mids").split(",")) {
				long mid = parseLong(m);
				album.remove(mid);
				if (file.startsWith("add") && mid > 0) {
					album.add(mid);
				}
			}
			return ok(null);
		}
		// ------------------------------------------------ follow
		case "save.json":
			if (parent.equals("isquestion")) {
				return askQuestion(me, r.p("content"));
			}
			// fall through: ifollow/save.json
		case "remove.json": {
			if (me == null) {
				return notLogin();
			}
			User u = users.get(r.l("fuid", -1));
			if (u == null || u == me) {
				return fail(400, "不能关注");
			}
			boolean on = file.equals("save.json");
			boolean was = follows.contains(me.uid + ">" + u.uid);
			if (on) {
				follows.add(me.uid + ">" + u.uid);
			} else {
				follows.remove(me.uid + ">" + u.uid);
			}
			boolean back = follows.contains(u.uid + ">" + me.uid);
			if (on && !was) {
				push(u.uid, "fans", o("time", now(), "eachOther", back ? 1 : 0, "followed", back ? 1 : 0,
						"followedMe", 1, "user", user(me, u.uid)));
			}
			return ok(o("followed", on ? 1 : 0, "followedMe", back ? 1 : 0, "eachOther", on && back ? 1 : 0));
		}
		case "getfolloweds.json":
		case "getfollowings.json": {
			long touid = r.l("touid", vid);
			List<User> list = file.equals("getfolloweds.json") ? fansOf(touid) : followingOf(touid);
			JSONArray page = arr(page(list, r, 20), u -> user(u, vid));
			return ok(o("count", list.size(), "list", page, "users", page));
		}
		// ------------------------------------------------ contests
		case "gets.json":
			if (parent.equals("ipletter")) {
				return letterPage(r, me);
			}
			if (parent.equals("iaimoji")) {
				return ok(o("list", arr(objects(seed.optJSONArray("stickers")), Backend::stickerAlbum)));
			}
			return contestHome(r, me);
		case "all.json":
		case "options.json": {
			int type = r.i("type", 0);
			List<Contest> list = filter(contests.values(), c -> type <= 10 || c.type == type);
			return ok(o("list", arr(page(list, r, 0), c -> contest(c, vid, 9))));
		}
		case "detail.json": {
			Contest c = contests.get(r.l("cid", -1));
			if (c == null) {
				return fail(404, "比赛不存在");
			}
			return ok(o("contest", contest(c, vid, 9), "masters", arr(filter(users.values(), u -> c.masters.contains(u.uid)), u -> user(u, vid))));
		}
		case "weekrank.json": {
			List<Sing> list = top(filter(sings.values(), s -> s.cid == r.l("cid", -1)), 100);
			return ok(o("sings", arr(list, s -> sing(s, vid, fmts, true))));
		}
		case "monthrank.json": {
			long cid = r.l("cid", -1);
			return ok(o("singers", arr(singers(s -> s.cid == cid), u -> user(u, vid))));
		}
		case "newsings.json":
		case "fnewsings.json": {
			long cid = r.l("cid", -1);
			boolean followed = file.startsWith("f");
			List<Sing> list = newest(filter(sings.values(), s -> s.cid == cid && (!followed || follows.contains(vid + ">" + s.uid))));
			return ok(o("sings", arr(page(list, r, 20), s -> sing(s, vid, fmts, true))));
		}
		case "follow.json":
		case "unfollow.json": {
			if (me == null) {
				return notLogin();
			}
			Contest c = contests.get(r.l("cid", -1));
			if (c == null) {
				return fail(404, "比赛不存在");
			}
			contestFollows.remove(me.uid + ":" + c.id);
			if (file.equals("follow.json")) {
				contestFollows.add(me.uid + ":" + c.id);
			}
			return ok(null);
		}
		case "getdefault.json": {
			Contest pick = null;
			for (String f : contestFollows) {
				if (f.startsWith(vid + ":")) {
					pick = contests.get(parseLong(f.substring(f.indexOf(':') + 1)));
				}
			}
			for (Contest c : contests.values()) {
				if (pick == null && c.recommend == 1) {
					pick = c;
				}
			}
			return pick == null ? fail(404, "没有比赛") : ok(contest(pick, vid, 0));
		}
		case "advice.json":
			advices.add(vid + ": " + r.p("content"));
			return ok(null);
		// ------------------------------------------------ sings
		case "get.json":
			if (parent.equals("squestion")) {
				Question q = questions.get(r.l("sqid", -1));
				if (q == null) {
					return fail(404, "问题不存在");
				}
				q.views++;
				return ok(question(q, vid));
			} else {
				Sing s = sings.get(r.l("singid", -1));
				return s == null ? fail(404, "歌曲已删除") : ok(o("sing", sing(s, vid, fmts, true)));
			}
		case "playaddition.json":
			return playAddition(r, me);
		case "flower.json": {
			if (me == null) {
				return notLogin();
			}
			Sing s = sings.get(r.l("singid", -1));
			if (s == null) {
				return fail(404, "歌曲已删除");
			}
			int rest = rest(me.uid);
			if (rest <= 0) {
				return o("status", 202, "message", "今天的米花已经用完了", "attachment", o("rest", 0));
			}
			flowers.add(new long[] { me.uid, s.id, now() });
			s.flowers++;
			return ok(o("rest", rest - 1));
		}
		case "favorite.json":
		case "unfavorite.json": {
			if (me == null) {
				return notLogin();
			}
			long sid = r.l("theid", -1);
			if (!sings.containsKey(sid)) {
				return fail(404, "歌曲已删除");
			}
			favourites.remove(me.uid + ":" + sid);
			if (file.equals("favorite.json")) {
				favourites.put(me.uid + ":" + sid, now());
			}
			return ok(null);
		}
		case "recommend.json": {
			if (me == null) {
				return notLogin();
			}
			Sing s = sings.get(r.l("singid", -1));
			User to = users.get(r.l("touid", -1));
			if (s == null || to == null) {
				return fail(404, "推荐失败");
			}
			s.recommends++;
			Contest c = contests.get(s.cid);
			push(to.uid, "receivedRcmds", o("time", now(), "contestName", c == null ? "" : c.name,
					"sing", sing(s, to.uid, null, false), "recommender", user(me, to.uid), "cts", new JSONArray()));
			push(s.uid, "thankRcmds", o("time", now(), "sing", with(sing(s, s.uid, null, false), "recommentCount", 1),
					"recommeder", user(me, s.uid)));
			return ok(null);
		}
		case "thanks.json": {
			if (me == null) {
				return notLogin();
			}
			String text = r.i("ctype", 0) == 0 ? r.p("content") : "[语音]";
			for (String t : r.p("tuids").split(",")) {
				if (users.containsKey(parseLong(t))) {
					push(parseLong(t), "sys", o("content", me.nick + " 感谢了你的推荐：" + text, "time", now()));
				}
			}
			return ok(null);
		}
		case "innershare.json": {
			if (me == null) {
				return notLogin();
			}
			Sing s = sings.get(r.l("singid", -1));
			if (s == null) {
				return fail(404, "歌曲已删除");
			}
			Share sh = new Share();
			sh.id = nextId++;
			sh.uid = me.uid;
			sh.sid = s.id;
			sh.intro = r.p("intro");
			sh.created = now();
			shares.add(sh);
			s.shares++;
			return ok(null);
		}
		case "addxjshare.json":
		case "addshare.json": {
			if (me == null) {
				return notLogin();
			}
			Sing s = sings.get(r.l("spid", -1));
			if (s != null && r.i("ctype", 160) == 160) {
				s.shares++;
			}
			Question q = questions.get(r.l("spid", -1));
			if (q != null && r.i("ctype", 0) == 195) {
				q.shares++;
			}
			int n = r.p("types").trim().isEmpty() ? 0 : r.p("types").split(",").length;
			bonus.merge(me.uid + ":" + today(), n, Integer::sum);
			return ok(o("rest", rest(me.uid)));
		}
		case "getshare.json": {
			long touid = r.l("touid", vid);
			List<Share> list = filter(shares, sh -> sh.uid == touid && sings.containsKey(sh.sid));
			list.sort(Comparator.comparingLong((Share sh) -> sh.created).reversed());
			return ok(o("list", arr(page(list, r, 20), sh -> o("type", 2, "intro", sh.intro, "createTime", sh.created,
					"sing", sing(sings.get(sh.sid), vid, fmts, false), "comments", new JSONArray()))));
		}
		case "favoritesings.json": {
			long touid = r.l("touid", vid);
			List<Map.Entry<String, Long>> list = new ArrayList<>();
			for (Map.Entry<String, Long> e : favourites.entrySet()) {
				if (e.getKey().startsWith(touid + ":") && sings.containsKey(parseLong(e.getKey().substring(e.getKey().indexOf(':') + 1)))) {
					list.add(0, e);
				}
			}
			JSONArray ss = new JSONArray(), cs = new JSONArray(), ts = new JSONArray();
			for (Map.Entry<String, Long> e : page(list, r, 20)) {
				Sing s = sings.get(parseLong(e.getKey().substring(e.getKey().indexOf(':') + 1)));
				ss.put(sing(s, vid, fmts, false));
				cs.put(arr(hotComments(s.id, 2), c -> comment(c, vid)));
				ts.put((int) (e.getValue() / 1000));
			}
			return ok(o("sings", ss, "comments", cs, "times", ts));
		}
		case "publish.json":
			return publish(r, me);
		case "delsing.json": {
			if (me == null) {
				return notLogin();
			}
			Sing s = sings.get(r.l("singid", -1));
			if (s == null || s.uid != me.uid) {
				return fail(403, "只能删除自己的歌曲");
			}
			sings.remove(s.id);
			return ok(null);
		}
		case "hots.json":
			return ok(o("sings", arr(top(sings.values(), 50), s -> sing(s, vid, fmts, false))));
		case "hotsingers.json":
			return ok(o("singers", arr(singers(s -> true), u -> user(u, vid))));
		case "newsingers.json": {
			List<User> list = new ArrayList<>(filter(users.values(), u -> !singsOf(u.uid).isEmpty()));
			java.util.Collections.reverse(list);
			return ok(o("singers", arr(list, u -> user(u, vid))));
		}
		case "recommendsongs.json": {
			JSONObject rs = seed.optJSONObject("recommendSongs");
			return ok(o("headers", songGroups(rs.optJSONArray("headers")), "publics", songGroups(rs.optJSONArray("publics"))));
		}
		// ------------------------------------------------ comments
		case "commentlist.json": {
			long theId = r.l("theid", -1);
			int type = r.i("type", 160);
			List<Comment> list = newestComments(c -> c.theId == theId && c.type == type);
			return ok(o("total", list.size(), "comments", arr(page(list, r, 20), c -> comment(c, vid))));
		}
		case "comment.json":
			return addComment(r, me);
		case "delcomment.json": {
			if (me == null) {
				return notLogin();
			}
			Comment c = comments.get(r.l("cid", -1));
			Sing s = c == null ? null : sings.get(c.theId);
			if (c == null || (c.uid != me.uid && (s == null || s.uid != me.uid))) {
				return fail(403, "不能删除");
			}
			comments.remove(c.cid);
			return ok(null);
		}
		case "up.json":
			if (parent.equals("isquestion")) {
				Question q = questions.get(r.l("sqid", -1));
				if (q == null) {
					return fail(404, "问题不存在");
				}
				q.up++;
				return ok(o("count", q.up));
			} else {
				Comment c = comments.get(r.l("cid", -1));
				if (c == null) {
					return fail(404, "评论已删除");
				}
				c.up++;
				return ok(o("count", c.up));
			}
		// ------------------------------------------------ friends' news
		case "followstorylist.json": {
			if (me == null) {
				return notLogin();
			}
			JSONArray top = new JSONArray(), untop = new JSONArray();
			if (r.i("start", 0) == 0) {
				List<User> friends = followingOf(me.uid);
				friends.sort(Comparator.comparingLong((User u) -> latestStory(u.uid)).reversed());
				for (User u : friends) {
					List<JSONObject> stories = stories(u.uid, vid, null);
					if (stories.isEmpty()) {
						continue;
					}
					long last = seen.getOrDefault(me.uid + ":" + u.uid, 0L);
					int unread = (int) stories.stream().filter(s -> s.optLong("createTime") > last).count();
					JSONObject first = stories.get(0);
					String text = (first.optInt("type") == 1 ? "发布了《" : "分享了《") + first.optJSONObject("sing").optString("name") + "》";
					JSONObject conv = o("user", user(u, vid), "unreadcount", unread, "createTime", first.optLong("createTime"), "content", text);
					(tops.contains(me.uid + ":" + u.uid) ? top : untop).put(conv);
				}
			}
			return ok(o("tops", top, "untops", untop));
		}
		case "getstory.json": {
			long touid = r.l("touid", -1);
			List<JSONObject> list = stories(touid, vid, fmts);
			seen.put(vid + ":" + touid, now());
			return ok(o("total", list.size(), "list", arr(page(list, r, 20), j -> j)));
		}
		case "topstory.json":
		case "untopstory.json":
			if (me == null) {
				return notLogin();
			}
			tops.remove(me.uid + ":" + r.l("touid", -1));
			if (file.equals("topstory.json")) {
				tops.add(me.uid + ":" + r.l("touid", -1));
			}
			return ok(null);
		// ------------------------------------------------ messages and letters
		case "newmessages.json": {
			if (me == null) {
				return notLogin();
			}
			JSONObject box = inbox.remove(me.uid);
			if (box == null) {
				box = new JSONObject();
			}
			int n = 0;
			for (Iterator<String> it = box.keys(); it.hasNext();) {
				n += box.optJSONArray(it.next()).length();
			}
			box.put("unReadCount", n);
			return ok(box);
		}
		case "getv2news.json": {
			if (me == null) {
				return notLogin();
			}
			Map<Long, JSONArray> by = new LinkedHashMap<>();
			for (Letter l : letters.values()) {
				if (l.to == me.uid && !l.delivered && !l.hidden.contains(me.uid)) {
					l.delivered = true;
					by.computeIfAbsent(l.from, k -> new JSONArray()).put(letter(l, me.uid));
				}
			}
			JSONArray convs = new JSONArray();
			for (Map.Entry<Long, JSONArray> e : by.entrySet()) {
				convs.put(o("user", user(users.get(e.getKey()), vid), "letters", e.getValue()));
			}
			return ok(o("conversations", convs));
		}
		case "getrecents.json": {
			if (me == null) {
				return notLogin();
			}
			Set<Long> peers = new LinkedHashSet<>();
			List<Letter> all = new ArrayList<>(letters.values());
			java.util.Collections.reverse(all);
			for (Letter l : all) {
				if ((l.from == me.uid || l.to == me.uid) && !l.hidden.contains(me.uid)) {
					peers.add(l.from == me.uid ? l.to : l.from);
				}
			}
			return ok(o("list", arr(page(filter(users.values(), u -> peers.contains(u.uid)), r, 30), u -> user(u, vid))));
		}
		case "send.json": {
			if (me == null) {
				return notLogin();
			}
			User to = users.get(r.l("touid", -1));
			if (to == null) {
				return fail(404, "用户不存在");
			}
			Letter l = newLetter(me.uid, to.uid, r.i("ctype", 0), r.p("content"));
			return ok(letter(l, me.uid));
		}
		case "dels.json":
		case "delall.json": {
			if (me == null) {
				return notLogin();
			}
			Set<String> ids = new HashSet<>(Arrays.asList(r.p("ids").split("[,\\s]+")));
			long peer = r.l("touid", -1);
			for (Letter l : letters.values()) {
				boolean mine = l.from == me.uid || l.to == me.uid;
				if (mine && (file.equals("dels.json") ? ids.contains(String.valueOf(l.id)) : (l.from == peer || l.to == peer))) {
					l.hidden.add(me.uid);
				}
			}
			return ok(null);
		}
		// ------------------------------------------------ lessons
		case "dones.json":
		case "doings.json": {
			boolean done = file.equals("dones.json");
			List<Question> list = filter(questions.values(), q -> (q.answerUid != 0) == done);
			list.sort(Comparator.comparingLong((Question q) -> q.created).reversed());
			return ok(o("list", arr(page(list, r, 20), q -> question(q, vid))));
		}
		case "topics.json":
			return ok(o("list", arr(page(objects(seed.optJSONArray("topics")), r, 20), t -> topic(t, vid))));
		case "topicdetail.json": {
			for (JSONObject t : objects(seed.optJSONArray("topics"))) {
				if (t.optLong("id") == r.l("id", -1)) {
					return ok(o("topic", topic(t, vid)));
				}
			}
			return fail(404, "专题不存在");
		}
		case "same.json": {
			if (me == null) {
				return notLogin();
			}
			Question q = questions.get(r.l("sqid", -1));
			if (q == null) {
				return fail(404, "问题不存在");
			}
			q.same++;
			return ok(o("count", q.same));
		}
		// ------------------------------------------------ other
		case "report.json": {
			if (me == null) {
				return notLogin();
			}
			String key = me.uid + ":" + r.p("type") + ":" + r.p("id");
			if (!reports.add(key)) {
				return o("status", 201, "message", "已经举报过了");
			}
			return ok(null);
		}
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- writes

	private JSONObject register(String imsi) {
		for (User u : users.values()) {
			if (!imsi.isEmpty() && imsi.equals(u.imsi) && u.sns.isEmpty()) {
				return ok(login(u, false));
			}
		}
		User u = newUser();
		u.imsi = imsi;
		return ok(login(u, false));
	}

	private User newUser() {
		User u = new User();
		u.uid = nextUid++;
		u.nick = "游客" + u.uid;
		u.token = newToken();
		users.put(u.uid, u);
		JSONObject w = seed.optJSONObject("welcome");
		if (w != null) {
			JSONArray sys = w.optJSONArray("sys");
			for (int i = 0; sys != null && i < sys.length(); i++) {
				push(u.uid, "sys", o("content", sys.optString(i), "time", now()));
			}
			JSONObject c = w.optJSONObject("contest");
			Contest contest = c == null ? null : contests.get(c.optLong("cid"));
			if (contest != null) {
				push(u.uid, "contests", o("content", c.optString("content"), "cid", contest.id, "time", now(),
						"name", contest.name, "hmid", contest.hmid));
			}
			if (!w.optString("letter").isEmpty() && users.containsKey(w.optLong("from"))) {
				newLetter(w.optLong("from"), u.uid, 0, w.optString("letter"));
			}
		}
		return u;
	}

	/** Social login (or bind): the account that holds this openid, else the caller's, else a new one. */
	private JSONObject snsLogin(Request r, User me, boolean bind) {
		int sns = r.i("snsid", -1);
		String openid = r.p("openid");
		if (openid.isEmpty()) {
			return fail(400, "登录失败");
		}
		User owner = null;
		for (User u : users.values()) {
			if (openid.equals(u.sns.get(sns))) {
				owner = u;
			}
		}
		if (bind) {
			if (me == null) {
				return notLogin();
			}
			if (owner != null && owner != me) {
				return fail(409, "该账号已绑定其他用户");
			}
			me.sns.put(sns, openid);
			return ok(login(me, false));
		}
		boolean first = owner == null;
		if (owner == null) {
			owner = me != null && !me.sns.containsKey(sns) ? me : newUser();
			if (owner.nick.startsWith("游客")) {
				owner.nick = "歌友" + owner.uid;
			}
			owner.sns.put(sns, openid);
		}
		return ok(login(owner, first));
	}

	private JSONObject publish(Request r, User me) {
		if (me == null) {
			return notLogin();
		}
		if (r.p("smid").isEmpty()) {
			return fail(400, "没有录音");
		}
		Sing s = new Sing();
		s.id = nextId++;
		s.uid = me.uid;
		s.songId = r.l("songid", 0);
		s.cid = r.l("cid", 0);
		s.chgTo = r.l("chgtosid", 0);
		s.smid = r.p("smid");
		s.feeling = r.p("feeling");
		s.during = r.l("during", 0);
		Song song = songs.get(s.songId);
		s.name = !r.p("name").isEmpty() ? r.p("name") : song == null ? "" : song.name;
		s.hmid = r.l("hmid", me.headface);
		s.created = now();
		sings.put(s.id, s);
		return ok(o("singId", s.id));
	}

	private JSONObject addComment(Request r, User me) {
		if (me == null) {
			return notLogin();
		}
		Comment c = new Comment();
		c.cid = nextId++;
		c.theId = r.l("theid", -1);
		c.type = r.i("type", 160);
		c.ctype = r.i("ctype", 0);
		c.content = r.p("content");
		c.uid = me.uid;
		c.created = now();
		Comment parent = comments.get(r.l("pid", -1));
		if (parent != null) {
			c.toUid = parent.uid;
		}
		comments.put(c.cid, c);
		JSONObject j = comment(c, me.uid);
		Sing s = sings.get(c.theId);
		Question q = questions.get(c.theId);
		Set<Long> notify = new LinkedHashSet<>();
		if (s != null && c.type == 160) {
			notify.add(s.uid);
		} else if (q != null) {
			notify.add(q.uid);
		}
		if (c.toUid != 0) {
			notify.add(c.toUid);
		}
		notify.remove(me.uid);
		for (long uid : notify) {
			JSONObject msg = comment(c, uid);
			if (s != null && c.type == 160) {
				with(msg, "sing", o("id", s.id, "name", s.name));
			} else if (q != null) {
				with(msg, "singQuestion", o("id", q.id, "name", q.content));
			}
			push(uid, "comments", msg);
		}
		return ok(j);
	}

	private JSONObject askQuestion(User me, String content) {
		if (me == null) {
			return notLogin();
		}
		if (content.trim().isEmpty()) {
			return fail(400, "请输入问题");
		}
		Question q = new Question();
		q.id = nextId++;
		q.uid = me.uid;
		q.content = content;
		q.created = now();
		questions.put(q.id, q);
		return ok(question(q, me.uid));
	}

	/** The raw-socket upload (POST /v2/mini.json): keeps the bytes and answers their new mid. */
	private JSONObject upload(Request r) {
		User me = viewer(r);
		if (me == null) {
			return notLogin();
		}
		long mid = nextId++;
		uploads.put(mid, r.body);
		return ok(o("mid", String.valueOf(mid)));
	}

	private JSONObject playAddition(Request r, User me) {
		Sing s = sings.get(r.l("singid", -1));
		if (s == null) {
			return fail(404, "歌曲已删除");
		}
		long vid = me == null ? 0 : me.uid;
		s.views++;
		String fmts = r.p("crmtfs");
		Set<User> friends = new LinkedHashSet<>();
		if (me != null) {
			friends.addAll(fansOf(me.uid));
			friends.addAll(followingOf(me.uid));
		}
		friends.removeIf(u -> u.uid == s.uid || u.uid == vid);
		List<Sing> chg = newest(filter(sings.values(), x -> x.chgTo == s.id));
		Contest c = contests.get(s.cid);
		int comments = count(this.comments.values(), x -> x.theId == s.id);
		return ok(o("users", arr(friends, u -> user(u, vid)),
				"duration", s.during,
				"albumMids", arr(albums.getOrDefault(s.uid, new ArrayList<>()), m -> m),
				"feeling", s.feeling, "name", s.name,
				"winCount", s.flowers, "commentCount", comments, "shareCount", s.shares,
				"innershareCount", count(shares, x -> x.sid == s.id), "recommendCount", s.recommends,
				"followed", follows.contains(vid + ">" + s.uid) ? 1 : 0,
				"cid", s.cid, "contestName", c == null ? "" : c.name,
				"rest", me == null ? 0 : rest(me.uid),
				"followMeCount", fansOf(s.uid).size(), "viewCount", s.views,
				"chgSings", arr(page(chg, 0, r.i("chgssize", 2)), x -> sing(x, vid, fmts, false)),
				"contributors", arr(contributors(s.id, r.i("crtbsize", 8)), u -> o("user", user(u, vid))),
				"hotComments", arr(hotComments(s.id, r.i("cmtsize", 3), false), x -> comment(x, vid))));
	}

	private JSONObject contestHome(Request r, User me) {
		long vid = me == null ? 0 : me.uid;
		JSONArray mines = new JSONArray(), fol = new JSONArray(), rec = new JSONArray(), hots = new JSONArray();
		JSONObject school = null, city = null;
		if (r.i("start", 0) == 0) {
			for (Contest c : contests.values()) {
				JSONObject j = contest(c, vid, 9);
				boolean joined = j.optInt("join") > 0, followed = j.optInt("follow") > 0;
				if (joined) {
					mines.put(j);
				} else if (followed) {
					fol.put(j);
				} else if (me != null && c.type == 100 && !me.school.isEmpty() && me.school.equals(c.sponsor)) {
					school = j;
				} else if (me != null && c.type == 110 && !me.address.isEmpty() && me.address.equals(c.sponsor)) {
					city = j;
				} else {
					hots.put(j);
				}
				if (c.recommend == 1) {
					rec.put(j);
				}
			}
		}
		JSONObject att = o("mines", mines, "follows", fol, "recommends", rec, "hots", hots);
		if (school != null) {
			with(att, "school", school);
		}
		if (city != null) {
			with(att, "city", city);
		}
		return ok(att);
	}

	private JSONObject letterPage(Request r, User me) {
		if (me == null) {
			return notLogin();
		}
		long peer = r.l("touid", -1);
		long before = r.l("id", 0);
		List<Letter> all = new ArrayList<>();
		for (Letter l : letters.values()) {
			if (((l.from == me.uid && l.to == peer) || (l.from == peer && l.to == me.uid)) && !l.hidden.contains(me.uid)) {
				all.add(0, l);
			}
		}
		List<Letter> older = filter(all, l -> before <= 0 || l.id < before);
		List<Letter> page = page(older, 0, r.i("size", 30));
		for (Letter l : page) {
			if (l.to == me.uid) {
				l.read = true;
				l.delivered = true;
			}
		}
		return ok(o("letters", arr(page, l -> letter(l, me.uid)), "total", all.size()));
	}

	private Letter newLetter(long from, long to, int ctype, String content) {
		Letter l = new Letter();
		l.id = nextId++;
		l.from = from;
		l.to = to;
		l.ctype = ctype;
		l.content = content;
		l.created = now();
		letters.put(l.id, l);
		return l;
	}

	private void push(long uid, String kind, JSONObject item) {
		JSONObject box = inbox.computeIfAbsent(uid, k -> new JSONObject());
		JSONArray a = box.optJSONArray(kind);
		if (a == null) {
			a = new JSONArray();
			with(box, kind, a);
		}
		a.put(item);
	}

	// ---------------------------------------------------------------- JSON of the entities

	private JSONObject user(User u, long viewer) {
		if (u == null) {
			return new JSONObject();
		}
		int fans = fansOf(u.uid).size(), following = followingOf(u.uid).size();
		int got = 0;
		for (Sing s : sings.values()) {
			got += s.uid == u.uid ? s.flowers : 0;
		}
		boolean f = follows.contains(viewer + ">" + u.uid), fm = follows.contains(u.uid + ">" + viewer);
		return o("uid", u.uid, "nick", u.nick, "level", u.level, "headFace", u.headface, "headface", u.headface,
				"gender", u.gender, "birthday", u.birthday, "career", u.career, "intro", u.intro, "sign", u.sign,
				"address", u.address, "school", u.school, "push", u.push, "stype", u.stype, "backpic", u.backpic,
				"followMeCount", fans, "fans", fans, "myFollowCount", following, "follow", following,
				"mySingCount", singsOf(u.uid).size(), "shareCount", count(shares, s -> s.uid == u.uid),
				"albumCount", albums.getOrDefault(u.uid, new ArrayList<>()).size(),
				"favoriteCount", count(favourites.keySet(), k -> k.startsWith(u.uid + ":")),
				"giftCount", got, "winCount", got, "score", got,
				"followed", f ? 1 : 0, "followedMe", fm ? 1 : 0, "eachOther", f && fm ? 1 : 0,
				"rcode", 0, "astar", "", "level1", levelName(u.level), "level2", "");
	}

	/** The account answer AdminInfo.fromLoginJson reads. */
	private JSONObject login(User u, boolean first) {
		boolean qq = u.sns.containsKey(4) || u.sns.containsKey(0) || u.sns.containsKey(3);
		return with(user(u, u.uid), "token", u.token, "hassina", u.sns.containsKey(1) ? 1 : 0,
				"hasrenren", u.sns.containsKey(2) ? 1 : 0, "hasqq", qq ? 1 : 0, "hasmobile", 0, "hasemail", 0,
				"email", "", "hasregist", u.sns.isEmpty() ? 0 : 1, "isfirst", first ? 1 : 0, "maxBest", 0,
				"contactversion", 0, "sinaversion", 0, "renrenversion", 0, "qqversion", 0);
	}

	private JSONObject sing(Sing s, long viewer, String fmts, boolean links) {
		JSONObject info = new JSONObject();
		for (String f : formats(fmts)) {
			with(info, f, o("url", CDN + "m/" + s.smid + "_" + f + ".aac"));
		}
		JSONObject j = o("id", s.id, "name", s.name, "createTime", s.created, "winCount", s.flowers,
				"commentCount", count(comments.values(), c -> c.theId == s.id), "hmid", s.hmid,
				"shareCount", s.shares, "songId", s.songId, "viewCount", s.views, "singer", user(users.get(s.uid), viewer),
				"feeling", s.feeling, "recommentCount", s.recommends, "recommendCount", s.recommends,
				"detRank", rank(s), "cid", s.cid,
				"record", o("mediaDetails", new JSONArray().put(o("suffix", "aac", "mid", s.smid, "mediaInfo", info))));
		if (links) {
			List<Sing> chg = newest(filter(sings.values(), x -> x.chgTo == s.id));
			if (!chg.isEmpty()) {
				with(j, "lastChgSing", sing(chg.get(0), viewer, fmts, false));
			}
			if (sings.containsKey(s.chgTo)) {
				with(j, "chgToSing", sing(sings.get(s.chgTo), viewer, fmts, false));
			}
		}
		return j;
	}

	private JSONObject comment(Comment c, long viewer) {
		JSONObject j = o("cid", c.cid, "theId", c.theId, "type", c.type, "ctype", c.ctype, "createTime", c.created,
				"time", c.created, "user", user(users.get(c.uid), viewer), "upCount", c.up, "reply", c.toUid != 0 ? 1 : 0);
		if (c.toUid != 0) {
			with(j, "toUser", user(users.get(c.toUid), viewer));
		}
		switch (c.ctype) {
		case 400:
			return with(j, "content", o("name", "", "playCount", 0, "times", seconds(c.content),
					"mediaDetail", media(c.content, "aac", "400-300", "400-200", "400-100")));
		case 11000:
			return with(j, "content", o("aid", stickerAid(c.content), "adid", parseLong(c.content), "mediaDetail", media(c.content, "gif", "300-0", "300-350")));
		case 300:
			return with(j, "content", o("mediaDetail", media(c.content, "jpg", "300-0", "300-200")));
		default:
			return with(j, "content", c.content);
		}
	}

	private JSONObject letter(Letter l, long viewer) {
		JSONObject j = o("id", l.id, "ctype", l.ctype, "me", l.from == viewer ? 1 : 0, "createTime", l.created,
				"status", l.read ? 1 : 0, "watchTime", 0);
		switch (l.ctype) {
		case 300:
			return with(j, "content", o("mediaDetail", media(l.content, "jpg", "300-550", "300-150", "300-0", "300-200")));
		case 400:
			return with(j, "content", o("times", seconds(l.content), "mediaDetail", media(l.content, "aac", "400-300", "400-200", "400-100")));
		case 11000:
			return with(j, "content", o("aid", stickerAid(l.content), "adid", l.content, "mediaDetail", media(l.content, "gif", "300-0", "300-350")));
		default:
			return with(j, "content", l.content);
		}
	}

	/**
	 * The length in seconds of an uploaded voice clip (AMR-NB: 20 ms a frame, each frame as long
	 * as its type says), or 5 for a clip that is not an upload in that form (the seed's).
	 */
	private int seconds(String mid) {
		byte[] b = uploads.get(parseLong(mid));
		if (b == null || b.length < 6 || !new String(b, 0, 6, StandardCharsets.ISO_8859_1).equals("#!AMR\n")) {
			return 5;
		}
		int[] size = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
		int frames = 0;
		for (int i = 6; i < b.length; i += 1 + size[(b[i] >> 3) & 15]) {
			frames++;
		}
		return frames * 20 / 1000;
	}

	/** A sticker album of the seed; a sticker's picture has its adid as mid. */
	private static JSONObject stickerAlbum(JSONObject album) {
		JSONArray items = new JSONArray();
		JSONArray adids = album.optJSONArray("items");
		for (int i = 0; adids != null && i < adids.length(); i++) {
			items.put(o("aid", album.optString("aid"), "adid", adids.optString(i),
					"mediaDetail", media(adids.optString(i), "gif", "300-0", "300-350")));
		}
		return o("aid", album.optString("aid"), "free", album.optInt("free"), "bought", 0, "items", items);
	}

	/** The album of the seed that holds the sticker adid, or 0. */
	private long stickerAid(String adid) {
		for (JSONObject album : objects(seed.optJSONArray("stickers"))) {
			JSONArray adids = album.optJSONArray("items");
			for (int i = 0; adids != null && i < adids.length(); i++) {
				if (adids.optString(i).equals(adid)) {
					return album.optLong("aid");
				}
			}
		}
		return 0;
	}

	/** A media item of an uploaded (or seeded) mid: {"mid","suffix","mediaInfo":{fmt:{"url"}}}. */
	private static JSONObject media(String mid, String suffix, String... fmts) {
		JSONObject info = new JSONObject();
		for (String f : fmts) {
			String url = f.startsWith("400-") ? CDN + "m/" + mid + "_" + f + "." + suffix
					: f.startsWith("200-") ? CDN + "v/" + mid + ".mp4"
					: CDN + "c/" + mid + "_240_240_2_80." + (suffix.equals("gif") ? "gif" : "jpg");
			with(info, f, o("url", url));
		}
		return o("mid", mid, "suffix", suffix, "mediaInfo", info);
	}

	private JSONObject contest(Contest c, long viewer, int topN) {
		List<Sing> in = filter(sings.values(), s -> s.cid == c.id);
		boolean joined = in.stream().anyMatch(s -> s.uid == viewer);
		return o("id", c.id, "name", c.name, "type", c.type, "createTime", c.created,
				"follow", contestFollows.contains(viewer + ":" + c.id) ? 1 : 0, "hmid", c.hmid, "sponsor", c.sponsor,
				"intro", c.intro, "rank", 0, "ruleId", c.ruleId, "join", joined ? 1 : 0, "recommend", c.recommend,
				"url", c.url, "sings", arr(top(in, topN), s -> sing(s, viewer, null, false)));
	}

	private JSONObject question(Question q, long viewer) {
		JSONObject j = o("id", q.id, "content", q.content, "sameCount", q.same, "viewCount", q.views, "upCount", q.up,
				"shareCount", q.shares, "commentCount", count(comments.values(), c -> c.theId == q.id && c.type == 195),
				"createTime", q.created, "user", user(users.get(q.uid), viewer));
		if (q.answerUid != 0) {
			JSONObject info = o("200-102", o("url", CDN + "v/" + q.id + ".mp4"),
					"300-200", o("url", CDN + "c/" + (6000 + q.id) + "_320_180_2_80.jpg"),
					"300-250", o("url", CDN + "c/" + (6000 + q.id) + "_480_270_2_80.jpg"));
			with(j, "answer", o("name", q.answerName, "playCount", q.views, "times", q.answerTimes,
					"mediaDetail", o("suffix", "mp4", "mediaInfo", info)),
					"answerUser", user(users.get(q.answerUid), viewer));
		}
		return j;
	}

	private JSONObject topic(JSONObject t, long viewer) {
		JSONArray sections = new JSONArray();
		for (JSONObject s : objects(t.optJSONArray("sections"))) {
			JSONArray ids = s.optJSONArray("questions");
			List<Question> qs = new ArrayList<>();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				if (questions.containsKey(ids.optLong(i))) {
					qs.add(questions.get(ids.optLong(i)));
				}
			}
			sections.put(o("id", s.optLong("id"), "title", s.optString("title"), "list", arr(qs, q -> question(q, viewer))));
		}
		return o("id", t.optLong("id"), "cover", t.optLong("cover"), "title", t.optString("title"),
				"intro", t.optString("intro"), "createTime", now() - t.optLong("hoursAgo") * HOUR, "sections", sections);
	}

	private JSONArray songGroups(JSONArray groups) {
		JSONArray out = new JSONArray();
		for (JSONObject g : objects(groups)) {
			JSONArray ids = g.optJSONArray("songs");
			List<Song> list = new ArrayList<>();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				if (songs.containsKey(ids.optLong(i))) {
					list.add(songs.get(ids.optLong(i)));
				}
			}
			out.put(o("name", g.optString("name"), "intro", g.optString("intro"), "omid", g.optLong("omid"),
					"imid", g.optLong("imid"), "songs", arr(list, this::song)));
		}
		return out;
	}

	private JSONObject song(Song s) {
		Object[] row = songRow(s);
		String[] cols = SONG_COLUMNS;
		JSONObject j = new JSONObject();
		for (int i = 0; i < cols.length; i++) {
			with(j, cols[i].substring(0, cols[i].indexOf(' ')), row[i]);
		}
		return j;
	}

	/** Stories of a user for the friends' news: own sings (type 1) and in-app shares (type 2). */
	private List<JSONObject> stories(long uid, long viewer, String fmts) {
		List<JSONObject> out = new ArrayList<>();
		for (Sing s : singsOf(uid)) {
			Contest c = contests.get(s.cid);
			out.add(o("id", s.id, "type", 1, "intro", s.feeling, "createTime", s.created, "contest", c == null ? "" : c.name,
					"comments", arr(hotComments(s.id, 3), x -> comment(x, viewer)), "sing", sing(s, viewer, fmts, false)));
		}
		for (Share sh : shares) {
			if (sh.uid == uid && sings.containsKey(sh.sid)) {
				out.add(o("id", sh.id, "type", 2, "intro", sh.intro, "createTime", sh.created, "contest", "",
						"comments", new JSONArray(), "sing", sing(sings.get(sh.sid), viewer, fmts, false)));
			}
		}
		out.sort(Comparator.comparingLong((JSONObject j) -> j.optLong("createTime")).reversed());
		return out;
	}

	private long latestStory(long uid) {
		List<JSONObject> s = stories(uid, 0, null);
		return s.isEmpty() ? 0 : s.get(0).optLong("createTime");
	}

	// ---------------------------------------------------------------- media

	private static final String[] SONG_COLUMNS = { "id INTEGER", "name TEXT", "artistname TEXT", "pinyin TEXT",
			"artistpinyin TEXT", "tag TEXT", "duration INTEGER", "oaac TEXT", "omp3 TEXT", "aaac TEXT", "amp3 TEXT",
			"hmid INTEGER", "modifytime TEXT", "type INTEGER", "guidepoint INTEGER" };

	private Object[] songRow(Song s) {
		String artistPinyin = "";
		for (JSONObject a : objects(seed.optJSONArray("artists"))) {
			if (a.optString("name").equals(s.artist)) {
				artistPinyin = a.optString("pinyin");
			}
		}
		return new Object[] { s.id, s.name, s.artist, s.pinyin, artistPinyin, s.tag, (long) s.duration,
				"o/" + s.id + ".aac", "o/" + s.id + ".mp3", "a/" + s.id + ".aac", "a/" + s.id + ".mp3",
				s.hmid, "2014-06-01 12:00:00", (long) s.type, (long) s.guidepoint };
	}

	/** The catalogue tables MusicDataBaseUtils reads. */
	private List<Media.Table> catalogue() {
		Media.Table song = new Media.Table("litesong", SONG_COLUMNS);
		for (Song s : songs.values()) {
			song.add(songRow(s));
		}
		Media.Table artistTag = new Media.Table("liteartisttag", "id INTEGER", "name TEXT");
		Media.Table songTag = new Media.Table("litesongtag", "id INTEGER", "name TEXT");
		Media.Table city = new Media.Table("litecity", "id INTEGER", "name TEXT");
		Media.Table artist = new Media.Table("liteartist", "id INTEGER", "name TEXT", "pinyin TEXT", "tag TEXT");
		Media.Table school = new Media.Table("liteschool", "id INTEGER", "prov TEXT", "name TEXT");
		long id = 1;
		for (Object n : strings(seed.optJSONArray("artistTags"))) {
			artistTag.add(id++, n);
		}
		id = 1;
		for (Object n : strings(seed.optJSONArray("songTags"))) {
			songTag.add(id++, n);
		}
		id = 1;
		for (Object n : strings(seed.optJSONArray("cities"))) {
			city.add(id++, n);
		}
		id = 1;
		for (JSONObject a : objects(seed.optJSONArray("artists"))) {
			artist.add(id++, a.optString("name"), a.optString("pinyin"), a.optString("tag"));
		}
		id = 1;
		for (JSONObject s : objects(seed.optJSONArray("schools"))) {
			school.add(id++, s.optString("prov"), s.optString("name"));
		}
		return Arrays.asList(song, artistTag, artist, songTag, city, school);
	}

	/** The lyric file PlayFragment reads: {"attachment":{"lrc":..., "score":...}}. */
	private JSONObject lyric(Song s) {
		if (s == null) {
			return fail(404, "没有歌词");
		}
		List<String> lines = s.lyrics.isEmpty() ? Arrays.asList(s.name) : s.lyrics;
		String[] l = Media.lyric(lines, 450);
		return ok(o("lrc", l[0], "score", l[1], "songid", s.id));
	}

	private Reply picture(String file) {
		String[] parts = file.substring(0, file.lastIndexOf('.')).split("_");
		long mid = parseLong(parts[0]);
		byte[] up = uploads.get(mid);
		if (up != null && up.length > 3 && ((up[0] & 0xff) == 0xff || (up[0] & 0xff) == 0x89 || up[0] == 'G')) {
			return new Reply(200, (up[0] & 0xff) == 0x89 ? "image/png" : up[0] == 'G' ? "image/gif" : "image/jpeg", up);
		}
		int w = parts.length > 2 ? (int) parseLong(parts[1]) : 64;
		int h = parts.length > 2 ? (int) parseLong(parts[2]) : 64;
		long seed = mid == 0 ? file.hashCode() : mid;
		return file.endsWith(".gif") ? new Reply(200, "image/gif", Media.gif(seed, w, h))
				: new Reply(200, "image/png", Media.png(seed, w, h));
	}

	private Reply audio(String dir, String file) {
		int us = file.indexOf('_');
		byte[] up = dir.equals("m") && us > 0 ? uploads.get(parseLong(file.substring(0, us))) : null;
		if (up != null) {
			return new Reply(200, "application/octet-stream", up);
		}
		int hz = dir.equals("a") ? 330 : dir.equals("o") ? 440 : 523;
		// a sing of the seed lasts as long as its song; other audio is a 3 s tone
		Sing sing = dir.equals("m") && us > 0 ? sings.get(parseLong(file.substring(0, us))) : null;
		if (sing != null && sing.during > 0) {
			return new Reply(200, "audio/x-wav", Media.wav((int) sing.during, hz));
		}
		return new Reply(200, "audio/x-wav", tones.computeIfAbsent(hz, k -> Media.wav(3000, k)));
	}

	private String html(String path, String file) {
		String title = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
		String text = "星光社 " + title;
		if (path.contains("/rule/")) {
			JSONObject rules = seed.optJSONObject("rules");
			text = rules == null ? "" : rules.optString(title, "暂无规则");
			title = "比赛规则";
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + text + "</p></body></html>";
	}

	// ---------------------------------------------------------------- queries

	private User viewer(Request r) {
		User u = users.get(r.l("uid", -1));
		return u != null && u.token.equals(r.p("token")) ? u : null;
	}

	private List<User> fansOf(long uid) {
		return filter(users.values(), u -> follows.contains(u.uid + ">" + uid));
	}

	private List<User> followingOf(long uid) {
		return filter(users.values(), u -> follows.contains(uid + ">" + u.uid));
	}

	private List<Sing> singsOf(long uid) {
		return newest(filter(sings.values(), s -> s.uid == uid));
	}

	private List<User> singers(Predicate<Sing> which) {
		Map<Long, Integer> total = new HashMap<>();
		for (Sing s : sings.values()) {
			if (which.test(s)) {
				total.merge(s.uid, s.flowers, Integer::sum);
			}
		}
		List<User> list = filter(users.values(), u -> total.containsKey(u.uid));
		list.sort(Comparator.comparingInt((User u) -> total.get(u.uid)).reversed());
		return list;
	}

	private List<User> contributors(long sid, int max) {
		Set<Long> ids = new LinkedHashSet<>();
		for (int i = flowers.size() - 1; i >= 0; i--) {
			if (flowers.get(i)[1] == sid) {
				ids.add(flowers.get(i)[0]);
			}
		}
		return page(filter(users.values(), u -> ids.contains(u.uid)), 0, max);
	}

	private List<Comment> hotComments(long theId, int max) {
		return hotComments(theId, max, true);
	}

	/** The most up-voted comments on theId: text ones only, or of every kind (voice, stickers). */
	private List<Comment> hotComments(long theId, int max, boolean textOnly) {
		List<Comment> list = filter(comments.values(), c -> c.theId == theId && (!textOnly || c.ctype == 0));
		list.sort(Comparator.comparingInt((Comment c) -> c.up).reversed());
		return page(list, 0, max);
	}

	private List<Comment> newestComments(Predicate<Comment> which) {
		List<Comment> list = filter(comments.values(), which);
		list.sort(Comparator.comparingLong((Comment c) -> c.created).reversed());
		return list;
	}

	private int rank(Sing s) {
		if (s.cid == 0) {
			return 0;
		}
		return top(filter(sings.values(), x -> x.cid == s.cid), 0).indexOf(s) + 1;
	}

	private int rest(long uid) {
		String day = today();
		int used = count(flowers, f -> f[0] == uid && day(f[2]).equals(day));
		return seed.optInt("flowersPerDay", 5) + bonus.getOrDefault(uid + ":" + day, 0) - used;
	}

	private String levelName(int level) {
		for (JSONObject l : objects(seed.optJSONArray("levels"))) {
			if (l.optInt("level") == level) {
				return l.optString("name");
			}
		}
		return "";
	}

	private static List<Sing> top(Collection<Sing> in, int max) {
		List<Sing> list = new ArrayList<>(in);
		list.sort(Comparator.comparingInt((Sing s) -> s.flowers).reversed());
		return max > 0 ? page(list, 0, max) : list;
	}

	private static List<Sing> newest(List<Sing> list) {
		list.sort(Comparator.comparingLong((Sing s) -> s.created).reversed());
		return list;
	}

	private static List<String> formats(String asked) {
		Set<String> f = new LinkedHashSet<>(Arrays.asList(FORMATS.split(",")));
		if (asked != null) {
			for (String a : asked.split(",")) {
				if (a.startsWith("400-")) {
					f.add(a.trim());
				}
			}
		}
		return new ArrayList<>(f);
	}

	// ---------------------------------------------------------------- helpers

	static JSONObject ok(Object attachment) {
		return o("status", 200, "message", "", "attachment", attachment == null ? new JSONObject() : attachment);
	}

	static JSONObject fail(int status, String message) {
		return o("status", status, "message", message);
	}

	private static JSONObject notLogin() {
		return fail(400, "请先登录");
	}

	static JSONObject o(Object... kv) {
		return with(new JSONObject(), kv);
	}

	static JSONObject with(JSONObject j, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) {
				j.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return j;
	}

	private static <T> JSONArray arr(Collection<T> items, Function<T, Object> f) {
		JSONArray a = new JSONArray();
		for (T t : items) {
			a.put(f.apply(t));
		}
		return a;
	}

	private static <T> List<T> filter(Collection<T> in, Predicate<T> p) {
		return in.stream().filter(p).collect(Collectors.toCollection(ArrayList::new));
	}

	private static <T> int count(Collection<T> in, Predicate<T> p) {
		return (int) in.stream().filter(p).count();
	}

	private static <T> List<T> page(List<T> all, Request r, int defSize) {
		return page(all, Math.max(0, r.i("start", 0)), r.i("size", defSize));
	}

	private static <T> List<T> page(List<T> all, int start, int size) {
		if (start >= all.size()) {
			return new ArrayList<>();
		}
		int end = size <= 0 ? all.size() : Math.min(all.size(), start + size);
		return new ArrayList<>(all.subList(start, end));
	}

	private static List<JSONObject> objects(JSONArray a) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optJSONObject(i) != null) {
				out.add(a.optJSONObject(i));
			}
		}
		return out;
	}

	private static List<Object> strings(JSONArray a) {
		List<Object> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optString(i));
		}
		return out;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * The wall clock. Under Robolectric a direct System.currentTimeMillis() call answers the
	 * paused looper clock, while the app formats times against new Date(); Instant reads the real
	 * clock in both cases.
	 */
	private static long now() {
		return java.time.Instant.now().toEpochMilli();
	}

	private static String today() {
		return LocalDate.now().toString();
	}

	private static String day(long millis) {
		return java.time.Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().toString();
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
