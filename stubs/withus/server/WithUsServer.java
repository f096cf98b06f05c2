/*
 * Stand-in for the WITHUS game server, which cannot be had: the HTTP API the client reads over an
 * in-memory store of players, friendships, reports and scores, started from a JSON seed. It listens on 127.0.0.1 only, under /withus, and
 * runs a MatchServer (the match TCP part) beside it.
 */
package withus.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithUsServer implements HttpHandler {
	public static final String PREFIX = "/withus";
	public static final String DEFAULT_PHOTO = "user_photo_default.jpg";
	public static final String SEED_FILE = "stubs/withus/server/seed.json";

	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final Pattern PHOTO_NAME = Pattern.compile("user_photo_(\\d+)\\.jpg");
	private static final Pattern PAGE = Pattern.compile("/(terms|match)/(\\w+)\\.html");
	private static final Set<String> NEEDS_LOGIN = new HashSet<String>(Arrays.asList(
			"/profile/wu_profile_update.php", "/profile/wu_photo_update.php",
			"/profile/wu_introduction_update.php", "/profile/wu_name_update.php",
			"/profile/wu_email_update.php", "/profile/wu_password_update.php",
			"/profile/wu_facebook_update.php", "/profile/wu_player_report.php",
			"/friends/withus_friends_list_pending.php", "/friends/wu_friends_add.php",
			"/friends/wu_friends_accept.php", "/friends/wu_friends_refuse.php",
			"/friends/wu_friends_remove.php", "/friends/wu_friends_cancel.php",
			"/score/wu_score_update.php"));

	/** One account and its match record. */
	public static class Player {
		public int id;
		public String userId, password, name, email = "", country = "", introduction = "", facebookId = "";
		public int level = 1, exp, win, lose, noti;
		public boolean online;
		public byte[] photo;

		public String photoName() {
			return photo == null ? DEFAULT_PHOTO : "user_photo_" + id + ".jpg";
		}

		public int nextExp() {
			return level * 100;
		}
	}

	/** One score upload (or a seeded one). */
	public static class Score {
		public int playerId, type, level, point;
		public long time;
	}

	/** What the server holds. Every change happens under synchronized (store). */
	public static class Store {
		public static final int WIN_EXP = 30, LOSE_EXP = 10;

		public final Map<Integer, Player> players = new LinkedHashMap<Integer, Player>();
		/** Friend pairs, "a:b" with a < b. */
		public final Set<String> friends = new HashSet<String>();
		/** Open friend requests, {from, to}. */
		public final List<int[]> requests = new ArrayList<int[]>();
		/** Reports, {reporter, target}. */
		public final List<int[]> reports = new ArrayList<int[]>();
		public final List<Score> scores = new ArrayList<Score>();
		/** Session cookie value -> player id. */
		public final Map<String, Integer> sessions = new HashMap<String, Integer>();
		MatchServer match;

		public Player player(int id) {
			return players.get(id);
		}

		public Player byUserId(String userId) {
			for (Player p : players.values()) {
				if (p.userId.equalsIgnoreCase(userId)) return p;
			}
			return null;
		}

		public boolean areFriends(int a, int b) {
			return friends.contains(Math.min(a, b) + ":" + Math.max(a, b));
		}

		public boolean requested(int from, int to) {
			for (int[] r : requests) {
				if (r[0] == from && r[1] == to) return true;
			}
			return false;
		}

		public boolean isOnline(Player p) {
			return p.online || sessions.containsValue(p.id) || (match != null && match.isConnected(p.id));
		}

		/** Match outcome: one win or loss, experience, and the level that follows from it. */
		public void matchResult(Player p, boolean won) {
			if (won) {
				p.win++;
				p.exp += WIN_EXP;
			} else {
				p.lose++;
				p.exp += LOSE_EXP;
			}
			p.level = Math.max(p.level, 1 + p.exp / 100);
		}

		boolean removeRequest(int from, int to) {
			for (int i = 0; i < requests.size(); i++) {
				if (requests.get(i)[0] == from && requests.get(i)[1] == to) {
					requests.remove(i);
					return true;
				}
			}
			return false;
		}

		void befriend(int a, int b, boolean yes) {
			String key = Math.min(a, b) + ":" + Math.max(a, b);
			if (yes) friends.add(key);
			else friends.remove(key);
		}
	}

	private final JSONObject mSeed;
	private final Store mStore = new Store();
	private final HttpServer mHttp;
	private final MatchServer mMatch;
	private final SecureRandom mRandom = new SecureRandom();
	private byte[] mPlaceholder;

	public static WithUsServer start() throws IOException {
		return start(new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8));
	}

	public static WithUsServer start(String seedJson) throws IOException {
		try {
			return new WithUsServer(new JSONObject(seedJson));
		} catch (JSONException e) {
			throw new IOException("Bad seed: " + e.getMessage(), e);
		}
	}

	private WithUsServer(JSONObject seed) throws IOException, JSONException {
		mSeed = seed;
		JSONArray players = seed.optJSONArray("players");
		for (int i = 0; players != null && i < players.length(); i++) {
			JSONObject o = players.getJSONObject(i);
			Player p = new Player();
			p.id = o.getInt("id");
			p.userId = o.getString("userId");
			p.password = o.getString("password");
			p.name = o.optString("name", p.userId);
			p.email = o.optString("email", "");
			p.country = o.optString("country", "");
			p.introduction = o.optString("introduction", "");
			p.facebookId = o.optString("facebook", "");
			p.level = o.optInt("level", 1);
			p.exp = o.optInt("exp", 0);
			p.win = o.optInt("win", 0);
			p.lose = o.optInt("lose", 0);
			p.noti = o.optInt("noti", 0);
			p.online = o.optBoolean("online", false);
			mStore.players.put(p.id, p);
		}
		JSONArray pairs = seed.optJSONArray("friends");
		for (int i = 0; pairs != null && i < pairs.length(); i++) {
			mStore.befriend(pairs.getJSONArray(i).getInt(0), pairs.getJSONArray(i).getInt(1), true);
		}
		JSONArray requests = seed.optJSONArray("requests");
		for (int i = 0; requests != null && i < requests.length(); i++) {
			mStore.requests.add(new int[] { requests.getJSONArray(i).getInt(0), requests.getJSONArray(i).getInt(1) });
		}
		JSONArray scores = seed.optJSONArray("scores");
		for (int i = 0; scores != null && i < scores.length(); i++) {
			JSONObject o = scores.getJSONObject(i);
			addScore(o.getInt("player"), o.getInt("type"), o.getInt("level"), o.getInt("point"),
					System.currentTimeMillis() - o.optInt("daysAgo", 0) * DAY);
		}
		mMatch = new MatchServer(mStore, seed.optInt("liteMatchesPerDay", 3));
		mStore.match = mMatch;
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		mHttp.createContext(PREFIX, this);
		mHttp.start();
	}

	public String url() {
		return "http://127.0.0.1:" + mHttp.getAddress().getPort() + PREFIX;
	}

	public Store store() {
		return mStore;
	}

	public MatchServer match() {
		return mMatch;
	}

	public void stop() {
		mHttp.stop(0);
		mMatch.stop();
	}

	public static void main(String[] args) throws Exception {
		WithUsServer server = args.length > 0
				? start(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)) : start();
		System.out.println("WITHUS stand-in at " + server.url() + " (match port " + server.mMatch.port() + ")");
		Thread.currentThread().join();
	}

	// --- HTTP ---

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(PREFIX.length());
			Map<String, String> args = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), args);
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), args);
			synchronized (mStore) {
				Player me = mStore.player(session(ex) == null ? -1 : session(ex));
				if (path.startsWith("/photo/")) {
					photo(ex, path.substring("/photo/".length()));
				} else if (path.endsWith(".html") || path.endsWith("_view.php")) {
					page(ex, path, args);
				} else if (me == null && NEEDS_LOGIN.contains(path)) {
					json(ex, fail("Not logged in."));
				} else {
					json(ex, api(ex, path, args, me));
				}
			}
		} catch (Exception e) {
			byte[] body = ("{\"WU_RESULT\":\"WU_FAILED\",\"WU_CAUSE\":" + JSONObject.quote("Server error: " + e) + "}")
					.getBytes(StandardCharsets.UTF_8);
			send(ex, 500, "application/json; charset=utf-8", body);
		} finally {
			ex.close();
		}
	}

	private JSONObject api(HttpExchange ex, String path, Map<String, String> a, Player me) throws JSONException {
		switch (path) {
		case "/account/withus_login.php": {
			if (empty(a, "userid") || empty(a, "password")) return fail("Please enter your id and password.");
			Player p = mStore.byUserId(a.get("userid"));
			if (p == null || !p.password.equals(a.get("password"))) return fail("Wrong id or password.");
			int noti = p.noti;
			p.noti = 0;
			newSession(ex, p);
			return ok("id", p.id, "userid", p.userId, "email", p.email, "name", p.name, "country", p.country,
					"introduction", p.introduction, "photo", p.photoName(), "noti", noti);
		}
		case "/account/withus_signup.php": {
			if (empty(a, "user-id") || empty(a, "password") || empty(a, "confirmation")) {
				return fail("Please fill in every field.");
			}
			if (!a.get("password").equals(a.get("confirmation"))) return fail("The passwords differ.");
			if (mStore.byUserId(a.get("user-id")) != null) return fail("That id is already taken.");
			Player p = new Player();
			for (int id : mStore.players.keySet()) p.id = Math.max(p.id, id);
			p.id++;
			p.userId = a.get("user-id");
			p.name = p.userId;
			p.password = a.get("password");
			p.country = arg(a, "country");
			mStore.players.put(p.id, p);
			newSession(ex, p);
			return ok("id", p.id, "userId", p.userId, "name", p.name, "country", p.country, "photo", p.photoName(),
					"notification", mSeed.optInt("signupNotification", 0));
		}
		case "/account/wu_logout.php":
			mStore.sessions.remove(cookie(ex));
			return ok();
		case "/profile/wu_profile_update.php": {
			if (empty(a, "name")) return fail("Please enter a name.");
			Object photo = JSONObject.NULL;
			if (!empty(a, "photo")) {
				if ((me.photo = decode(a.get("photo"))) == null) return fail("The photo could not be read.");
				photo = me.photoName();
			}
			me.name = a.get("name");
			me.introduction = arg(a, "introduction");
			return ok("name", me.name, "introduction", me.introduction, "photo", photo);
		}
		case "/profile/wu_photo_update.php": {
			byte[] photo = empty(a, "photo") ? null : decode(a.get("photo"));
			if (photo == null) return fail("The photo could not be read.");
			me.photo = photo;
			return ok("photo", me.photoName());
		}
		case "/profile/wu_introduction_update.php":
			me.introduction = arg(a, "introduction");
			return ok("introduction", me.introduction);
		case "/profile/wu_name_update.php":
			if (empty(a, "name")) return fail("Please enter a name.");
			me.name = a.get("name");
			return ok("name", me.name);
		case "/profile/wu_email_update.php":
			if (empty(a, "email")) return fail("Please enter an e-mail address.");
			me.email = a.get("email");
			return ok("email", me.email);
		case "/profile/wu_password_update.php":
			if (empty(a, "current-password") || empty(a, "new-password")) return fail("Please fill in every field.");
			if (!me.password.equals(a.get("current-password"))) return fail("The current password is wrong.");
			me.password = a.get("new-password");
			return ok();
		case "/profile/wu_facebook_update.php": {
			if (empty(a, "facebook-id")) return fail("No Facebook id was given.");
			int already = a.get("facebook-id").equals(me.facebookId) ? 1 : 0;
			me.facebookId = a.get("facebook-id");
			return ok("already", already);
		}
		case "/profile/wu_player_profile.php": {
			Player p = target(a, "targetId");
			if (p == null) return fail("Unknown player.");
			return ok("id", p.id, "name", p.name, "introduction", p.introduction, "country", p.country,
					"photo", p.photoName(), "login", online(p), "friendship", friendship(me, p));
		}
		case "/profile/wu_player_search.php": {
			if (empty(a, "name")) return fail("Please enter a name.");
			Player found = mStore.byUserId(a.get("name"));
			for (Player p : mStore.players.values()) {
				if (found == null && p.name.equalsIgnoreCase(a.get("name"))) found = p;
			}
			if (found == null) return fail("No player is called " + a.get("name") + ".");
			return ok("id", found.id, "name", found.name, "introduction", found.introduction, "photo", found.photoName());
		}
		case "/profile/wu_player_search_facebook.php": {
			List<String> ids = Arrays.asList(arg(a, "list").split(","));
			JSONArray rows = new JSONArray();
			for (Player p : mStore.players.values()) {
				if (p.facebookId.length() > 0 && ids.contains(p.facebookId)) rows.put(row(p, 0));
			}
			return ok("friends", rows);
		}
		case "/profile/wu_player_report.php": {
			Player p = target(a, "targetId");
			if (p == null) return fail("Unknown player.");
			mStore.reports.add(new int[] { me.id, p.id });
			return ok();
		}
		case "/friends/withus_friends_list_all.php":
		case "/friends/withus_friends_list_online.php": {
			Player d = empty(a, "demander") ? me : target(a, "demander");
			if (d == null) return fail(empty(a, "demander") ? "Not logged in." : "Unknown player.");
			boolean onlineOnly = path.contains("online");
			JSONArray rows = new JSONArray();
			for (Player p : mStore.players.values()) {
				if (mStore.areFriends(d.id, p.id) && p != d && (!onlineOnly || online(p) > 0)) rows.put(row(p, 0));
			}
			if (d == me && !onlineOnly) pending(me, rows);
			return ok("friends", rows);
		}
		case "/friends/withus_friends_list_pending.php":
			return ok("friends", pending(me, new JSONArray()));
		case "/friends/wu_friends_add.php": {
			Player p = target(a, "targetId");
			if (p == null) return fail("Unknown player.");
			if (p == me) return fail("You cannot add yourself.");
			if (mStore.areFriends(me.id, p.id)) return fail(p.name + " is already your friend.");
			if (mStore.removeRequest(p.id, me.id)) mStore.befriend(me.id, p.id, true);
			else if (!mStore.requested(me.id, p.id)) mStore.requests.add(new int[] { me.id, p.id });
			return ok();
		}
		case "/friends/wu_friends_accept.php":
		case "/friends/wu_friends_refuse.php": {
			Player p = target(a, "requestor");
			if (p == null) return fail("Unknown player.");
			if (!mStore.removeRequest(p.id, me.id)) return fail(p.name + " has sent you no friend request.");
			if (path.contains("accept")) mStore.befriend(me.id, p.id, true);
			return ok();
		}
		case "/friends/wu_friends_cancel.php": {
			Player p = target(a, "target");
			if (p == null) return fail("Unknown player.");
			if (!mStore.removeRequest(me.id, p.id)) return fail("You have sent " + p.name + " no friend request.");
			return ok();
		}
		case "/friends/wu_friends_remove.php": {
			Player p = target(a, "targetId");
			if (p == null) return fail("Unknown player.");
			if (!mStore.areFriends(me.id, p.id)) return fail(p.name + " is not your friend.");
			mStore.befriend(me.id, p.id, false);
			return ok();
		}
		case "/app/wu_app_info.php": {
			Player p = empty(a, "playerId") ? me : target(a, "playerId");
			if (p == null) return fail(empty(a, "playerId") ? "Not logged in." : "Unknown player.");
			return ok("level", p.level, "point", p.exp, "win", p.win, "lose", p.lose, "next", p.nextExp());
		}
		case "/app/withus_application_version.php": {
			String version = mSeed.optJSONObject("versions") == null ? null
					: mSeed.optJSONObject("versions").optString(arg(a, "app-dist-type"), null);
			if (version == null) return fail("Unknown application: " + arg(a, "app-dist-type"));
			return ok("version", version);
		}
		case "/rank/wu_rank_type.php":
			return ok("list", mSeed.optJSONArray("rankTypes") == null ? new JSONArray() : mSeed.optJSONArray("rankTypes"));
		case "/rank/wu_rank_list.php":
			return rankList(a, me, 0);
		case "/rank/wu_rank_list_weekly.php":
			return rankList(a, me, System.currentTimeMillis() - 7 * DAY);
		case "/rank/wu_rank_list_daily.php":
			return rankList(a, me, System.currentTimeMillis() - DAY);
		case "/news/wu_news_list.php": {
			List<JSONObject> news = news();
			int limit = number(arg(a, "limit"));
			JSONArray rows = new JSONArray();
			for (int i = 0; i < news.size() && (limit <= 0 || i < limit); i++) {
				rows.put(obj("id", news.get(i).getInt("id"), "head", news.get(i).getString("head")));
			}
			return ok("news", rows);
		}
		case "/score/wu_score_update.php": {
			if (empty(a, "type") || empty(a, "level") || empty(a, "point")) return fail("The score is incomplete.");
			Score best = best(me.id, number(a.get("type")), 0);
			Score s = addScore(me.id, number(a.get("type")), number(a.get("level")), number(a.get("point")),
					System.currentTimeMillis());
			return ok("updated", best == null || better(s, best) ? s.point : 0);
		}
		case "/match/wu_server_list.php":
			return ok("list", new JSONArray().put(obj("id", 1, "addr", "127.0.0.1", "port", mMatch.port(),
					"connection", mMatch.connections())));
		default:
			return fail("Unknown request: " + path);
		}
	}

	private JSONObject rankList(Map<String, String> a, Player me, long since) throws JSONException {
		int type = number(arg(a, "app-type"));
		List<Score> bests = new ArrayList<Score>();
		for (Player p : mStore.players.values()) {
			Score s = best(p.id, type, since);
			if (s != null) bests.add(s);
		}
		bests.sort((x, y) -> better(x, y) ? -1 : better(y, x) ? 1 : 0);
		JSONArray rows = new JSONArray();
		int myRank = 0;
		Score mine = null;
		for (int i = 0; i < bests.size(); i++) {
			Score s = bests.get(i);
			Player p = mStore.player(s.playerId);
			if (me != null && p == me) {
				myRank = i + 1;
				mine = s;
			}
			rows.put(obj("id", p.id, "name", p.name, "introduction", p.introduction, "photo", p.photoName(),
					"country", p.country, "rank", i + 1, "level", s.level, "point", s.point, "login", online(p)));
		}
		return ok("userId", me == null ? 0 : me.id, "userRank", myRank, "userLevel", mine == null ? 0 : mine.level,
				"userPoint", mine == null ? 0 : mine.point, "list", rows);
	}

	private Score addScore(int playerId, int type, int level, int point, long time) {
		Score s = new Score();
		s.playerId = playerId;
		s.type = type;
		s.level = level;
		s.point = point;
		s.time = time;
		mStore.scores.add(s);
		return s;
	}

	private Score best(int playerId, int type, long since) {
		Score best = null;
		for (Score s : mStore.scores) {
			if (s.playerId == playerId && s.type == type && s.time >= since && (best == null || better(s, best))) best = s;
		}
		return best;
	}

	/** A higher stage wins, then more points. */
	private static boolean better(Score x, Score y) {
		return x.level > y.level || (x.level == y.level && x.point > y.point);
	}

	private String friendship(Player me, Player p) {
		if (me == null) return "STRANGER";
		if (me == p) return "ME";
		if (mStore.areFriends(me.id, p.id)) return "FRIEND";
		if (mStore.requested(me.id, p.id)) return "MADE_A_REQUEST";
		if (mStore.requested(p.id, me.id)) return "RECEIVED_A_REQUEST";
		return "STRANGER";
	}

	private int online(Player p) {
		return mStore.isOnline(p) ? 1 : 0;
	}

	private JSONObject row(Player p, int pending) throws JSONException {
		return obj("id", p.id, "name", p.name, "photo", p.photoName(), "country", p.country,
				"introduction", p.introduction, "login", online(p), "pending", pending);
	}

	/** Adds the players who asked me for friendship, as pending rows. */
	private JSONArray pending(Player me, JSONArray rows) throws JSONException {
		for (int[] r : mStore.requests) {
			if (r[1] == me.id && mStore.player(r[0]) != null) rows.put(row(mStore.player(r[0]), 1));
		}
		return rows;
	}

	private Player target(Map<String, String> a, String key) {
		return mStore.player(number(arg(a, key)));
	}

	private List<JSONObject> news() throws JSONException {
		List<JSONObject> news = new ArrayList<JSONObject>();
		JSONArray all = mSeed.optJSONArray("news");
		for (int i = 0; all != null && i < all.length(); i++) news.add(all.getJSONObject(i));
		news.sort((x, y) -> y.optInt("id") - x.optInt("id"));
		return news;
	}

	private void newSession(HttpExchange ex, Player p) {
		byte[] bytes = new byte[16];
		mRandom.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) token.append(String.format("%02x", b));
		mStore.sessions.put(token.toString(), p.id);
		ex.getResponseHeaders().add("Set-Cookie", "WUSESSION=" + token + "; Path=/");
	}

	private static String cookie(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		for (String header : headers == null ? new ArrayList<String>() : headers) {
			for (String part : header.split(";")) {
				if (part.trim().startsWith("WUSESSION=")) return part.trim().substring("WUSESSION=".length());
			}
		}
		return null;
	}

	private Integer session(HttpExchange ex) {
		return mStore.sessions.get(cookie(ex));
	}

	// --- photos and pages ---

	private void photo(HttpExchange ex, String name) throws IOException {
		Matcher m = PHOTO_NAME.matcher(name);
		if (!name.equals(DEFAULT_PHOTO) && !m.matches()) {
			send(ex, 404, "text/plain; charset=utf-8", ("No photo " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Player p = m.matches() ? mStore.player(number(m.group(1))) : null;
		send(ex, 200, "image/jpeg", p != null && p.photo != null ? p.photo : placeholder());
	}

	/** A plain default photo: a grey head and shoulders on a light blue square. */
	private byte[] placeholder() throws IOException {
		if (mPlaceholder == null) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 64; y++) {
				for (int x = 0; x < 64; x++) {
					boolean head = (x - 32) * (x - 32) + (y - 24) * (y - 24) < 144;
					boolean body = y > 40 && (x - 32) * (x - 32) + (y - 64) * (y - 64) < 484;
					image.setRGB(x, y, head || body ? 0x707880 : 0xC8DCF0);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			mPlaceholder = out.toByteArray();
		}
		return mPlaceholder;
	}

	private void page(HttpExchange ex, String path, Map<String, String> a) throws IOException, JSONException {
		JSONObject item = null;
		String extra = "";
		Matcher m = PAGE.matcher(path);
		if (path.equals("/notification/wu_notification_view.php")) {
			item = find(mSeed.optJSONArray("notifications"), number(arg(a, "id")));
		} else if (path.equals("/news/wu_news_view.php")) {
			item = find(mSeed.optJSONArray("news"), number(arg(a, "id")));
			if (item != null) item = obj("title", item.getString("head"), "body", item.optString("body"));
		} else if (m.matches() && mSeed.optJSONObject("pages") != null) {
			item = mSeed.optJSONObject("pages").optJSONObject(m.group(2));
			if (m.group(2).equals("error_notices")) {
				extra = "<p>Match server 127.0.0.1:" + mMatch.port() + ", " + mMatch.connections() + " connection(s).</p>";
			}
		}
		String title = item == null ? "Not found" : item.optString("title");
		String body = item == null ? "There is no such page." : item.optString("body");
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>\n"
				+ "<body><h1>" + escape(title) + "</h1><p>" + escape(body).replace("\n", "<br>") + "</p>" + extra
				+ "</body></html>\n";
		send(ex, item == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject find(JSONArray items, int id) throws JSONException {
		for (int i = 0; items != null && i < items.length(); i++) {
			if (items.getJSONObject(i).optInt("id") == id) return items.getJSONObject(i);
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// --- plumbing ---

	private static void json(HttpExchange ex, JSONObject body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	private static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	private static JSONObject ok(Object... keysAndValues) throws JSONException {
		return obj(keysAndValues).put("WU_RESULT", "WU_SUCCESSFUL");
	}

	private static JSONObject fail(String cause) throws JSONException {
		return obj("WU_RESULT", "WU_FAILED", "WU_CAUSE", cause);
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static String arg(Map<String, String> a, String key) {
		return a.get(key) == null ? "" : a.get(key);
	}

	private static boolean empty(Map<String, String> a, String key) {
		return arg(a, key).trim().isEmpty();
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static byte[] decode(String base64) {
		try {
			byte[] bytes = Base64.getMimeDecoder().decode(base64);
			return bytes.length > 0 ? bytes : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
