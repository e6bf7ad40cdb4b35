package com.evdatra.server;

// Stands in for the app's own server (part of the replacement server): its state, kept in memory, and the
// JSON shapes of users, calendars and events as the app's parsers read them.

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {

	static class User {
		int id;
		String username, password = "", nick, avatar = "", cover = "", coverName = "", sex = "male", birthday = "",
				city = "", signature = "", pushToken = "";
		int cityId;
		boolean v;
		String vReason = "";
		long registerTime = now();
		List<Integer> categories = new ArrayList<Integer>();
		Map<String, String> extra = new HashMap<String, String>(); // real_name, phone, email, addr, ...
		String qq, wb; // bound social access tokens
		int lastCalendar; // the own calendar most recently opened (calendar/detail)
	}

	static class Calendar {
		int id, ownerId, cityId, lat, lng;
		String name = "", cover = "", access = "public", password = "", city = "", place = "", address = "",
				gender = "none", description = "", unshares = "";
		boolean hot;
		long createTime = now();
		List<Integer> categories = new ArrayList<Integer>();
		LinkedHashMap<Integer, Long> members = new LinkedHashMap<Integer, Long>(); // joined user -> time
	}

	static class Event {
		int id, calendarId, ownerId, membersLimit;
		String name = "", content = "", place = "", address = "", lat = "0", lng = "0", access = "public",
				consultTel = "", cover = "";
		boolean wholeday, signup;
		long start, end, createTime = now();
		List<String[]> fees = new ArrayList<String[]>();
		List<String> requireInfo = new ArrayList<String>();
		List<Object[]> images = new ArrayList<Object[]>(); // {id, url}
		LinkedHashMap<Integer, Signup> signups = new LinkedHashMap<Integer, Signup>();
	}

	static class Signup {
		int num;
		long time = now();
		LinkedHashMap<String, String> info = new LinkedHashMap<String, String>();
	}

	static class Message {
		int id, to;
		String title, detail = "", image = "", action, target;
		long time = now();
		boolean unread = true;
	}

	/** A calendar being created or joined, for the activity feeds. */
	static class Act {
		String action;
		int userId, calendarId;
		long time = now();
	}

	final ReplacementServer server;
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	final Map<Integer, Calendar> calendars = new LinkedHashMap<Integer, Calendar>();
	final Map<Integer, Event> events = new LinkedHashMap<Integer, Event>();
	final List<int[]> follows = new ArrayList<int[]>(); // {from, to}, oldest first
	final List<Message> messages = new ArrayList<Message>();
	final List<Act> acts = new ArrayList<Act>();
	final Map<String, String> exports = new LinkedHashMap<String, String>(); // email -> last export text
	JSONObject data; // data.json
	int nextId = 1, lastCaller;

	Store(ReplacementServer server) {
		this.server = server;
		data = readDataFile();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Called once the server knows its address: makes the files the data file names. */
	void loaded() {
		try {
			JSONObject app = data.getJSONObject("app");
			server.putPackage(app.getString("file"), app.getString("version"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads data.json: from the class path if copied there, else beside this source file. */
	private static JSONObject readDataFile() {
		try {
			InputStream in = Store.class.getResourceAsStream("data.json");
			String text;
			if (in != null) {
				try (InputStream i = in) {
					text = new String(i.readAllBytes(), StandardCharsets.UTF_8);
				}
			} else {
				Path rel = Paths.get("stubs/server/com/evdatra/server/data.json");
				Path dir = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
				while (dir != null && !Files.exists(dir.resolve(rel)))
					dir = dir.getParent();
				if (dir == null) throw new IllegalStateException("data.json not found");
				text = new String(Files.readAllBytes(dir.resolve(rel)), StandardCharsets.UTF_8);
			}
			return new JSONObject(text);
		} catch (Exception e) {
			throw new IllegalStateException("replacement server data file: " + e, e);
		}
	}

	// ---- accounts ---------------------------------------------------------------------------

	/**
	 * The caller: the user of the token sent; with none sent, the one who last sent a valid token (the client
	 * leaves the token out of some calls that need the caller, e.g. event/signup, event/detail2, user/events).
	 */
	User userByToken(String token) {
		Integer id = token == null ? null : tokens.get(token);
		if (id != null) lastCaller = id;
		else if (token == null && lastCaller != 0) id = lastCaller;
		return id == null ? null : users.get(id);
	}

	User byUsername(String username) {
		for (User u : users.values())
			if (u.username.equalsIgnoreCase(username)) return u;
		return null;
	}

	User byNick(String nick) {
		for (User u : users.values())
			if (u.nick.equals(nick)) return u;
		return null;
	}

	String issueToken(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.id);
		lastCaller = u.id;
		return t;
	}

	boolean follows(User from, User to) {
		if (from == null || to == null) return false;
		for (int[] f : follows)
			if (f[0] == from.id && f[1] == to.id) return true;
		return false;
	}

	List<User> followings(User u) {
		List<User> out = new ArrayList<User>();
		for (int i = follows.size() - 1; i >= 0; i--)
			if (follows.get(i)[0] == u.id) out.add(users.get(follows.get(i)[1]));
		return out;
	}

	List<User> followers(User u) {
		List<User> out = new ArrayList<User>();
		for (int i = follows.size() - 1; i >= 0; i--)
			if (follows.get(i)[1] == u.id) out.add(users.get(follows.get(i)[0]));
		return out;
	}

	/** A message to {@code to} about what {@code from} did. */
	void tell(int to, User from, String title, String action, String target) {
		if (from != null && from.id == to) return;
		Message m = new Message();
		m.id = nextId++;
		m.to = to;
		m.title = title;
		m.detail = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(m.time * 1000));
		m.image = from == null ? "" : from.avatar;
		m.action = action;
		m.target = target;
		messages.add(m);
	}

	void act(String action, User u, Calendar c) {
		Act a = new Act();
		a.action = action;
		a.userId = u.id;
		a.calendarId = c.id;
		acts.add(a);
	}

	// ---- the data file ----------------------------------------------------------------------

	/** A picture named in the data file: "RRGGBB" or "RRGGBB-WxH", drawn by the server. */
	String art(String spec) {
		return spec == null || spec.isEmpty() ? "" : server.url("art/" + spec + ".png");
	}

	String categoryName(int id) {
		JSONArray a = data.optJSONArray("categories");
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i).optInt("id") == id) return a.optJSONObject(i).optString("name");
		return null;
	}

	/** The display name of a district id ("北京 朝阳"), or null when unknown. */
	String districtName(int id) {
		return districtName(data.optJSONArray("districts"), id, "");
	}

	private String districtName(JSONArray a, int id, String path) {
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject n = a.optJSONObject(i);
			String here = path.isEmpty() || path.startsWith("中国") || path.equals("海外") ? n.optString("name")
					: path + " " + n.optString("name");
			if (n.optInt("id") == id) return here;
			String sub = districtName(n.optJSONArray("children"), id, here);
			if (sub != null) return sub;
		}
		return null;
	}

	// ---- JSON shapes ------------------------------------------------------------------------

	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static String date(long secs, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(secs * 1000));
	}

	String shareUrl(char kind, int id) {
		return server.url(kind + "/" + id);
	}

	String qrcode(char kind, int id) {
		return server.url("qr/" + kind + id + ".png");
	}

	JSONArray categoriesJson(List<Integer> ids) {
		JSONArray a = new JSONArray();
		for (int id : ids)
			a.put(o("id", id, "name", categoryName(id)));
		return a;
	}

	/** The whole profile (user/profile, profile2, loaduser, nickname, avatar, cover; the login answer's user). */
	JSONObject profile(User u, User viewer) {
		JSONObject o = o("id", "" + u.id, "username", u.username, "nickname", u.nick, "avatar_large", u.avatar,
				"avatar_small", u.avatar, "cover_large", u.cover, "cover_name", u.coverName, "sex", u.sex,
				"birthday", u.birthday, "age", age(u.birthday), "city", u.city, "signature", u.signature, "v", u.v,
				"v_reason", u.vReason, "followed_by_me", follows(viewer, u), "following_me", follows(u, viewer),
				"following_count", "" + followings(u).size(), "follower_count", "" + followers(u).size(),
				"register_time", date(u.registerTime, "yyyy-MM-dd HH:mm"), "share_url", shareUrl('u', u.id),
				"qrcode", qrcode('u', u.id), "category", categoriesJson(u.categories), "binds",
				o("qq", bind(u.qq, u), "weibo", bind(u.wb, u)));
		for (String k : new String[] { "real_name", "phone", "email", "addr", "industry", "income", "position",
				"company" })
			put(o, k, u.extra.getOrDefault(k, ""));
		return o;
	}

	private static JSONObject bind(String accessToken, User u) {
		return accessToken == null ? o("id", "", "name", "") : o("id", UserApi.socialId(accessToken), "name", u.nick);
	}

	static String age(String birthday) {
		if (birthday.length() < 4) return "";
		try {
			return "" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)
					- Integer.parseInt(birthday.substring(0, 4)));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** A user row of the lists (followings, followers, members, search, feeds). */
	JSONObject row(User u, User viewer) {
		return o("id", "" + u.id, "username", u.username, "nick", u.nick, "avatar_large", u.avatar, "avatar_small",
				u.avatar, "sex", u.sex, "city", u.city, "signature", u.signature, "v", u.v, "v_reason", u.vReason,
				"followedbyme", follows(viewer, u), "followingme", follows(u, viewer));
	}

	int memberCount(Calendar c) {
		return c.members.size() + 1; // the owner counts
	}

	List<Event> eventsOf(Calendar c) {
		List<Event> out = new ArrayList<Event>();
		for (Event e : events.values())
			if (e.calendarId == c.id) out.add(e);
		out.sort((a, b) -> a.start != b.start ? Long.compare(a.start, b.start) : a.id - b.id);
		return out;
	}

	boolean joined(User u, Calendar c) {
		return u != null && (c.ownerId == u.id || c.members.containsKey(u.id));
	}

	/** A calendar as every calendar parser reads it. */
	JSONObject calendar(Calendar c, User viewer) {
		User owner = users.get(c.ownerId);
		return o("id", c.id, "no", 10000 + c.id, "name", c.name, "cover", c.cover, "cover_medium", c.cover, "qrcode",
				qrcode('c', c.id), "share_url", shareUrl('c', c.id), "create_time", c.createTime, "city", c.city,
				"city_id", c.cityId, "place", c.place, "address", c.address, "lat", c.lat, "lng", c.lng,
				"description", c.description, "access", c.access, "gender", c.gender, "password",
				viewer != null && viewer.id == c.ownerId ? c.password : "", "hot", c.hot, "followed",
				joined(viewer, c), "members", memberCount(c), "event_count", eventsOf(c).size(), "category",
				categoriesJson(c.categories), "user", row(owner, viewer));
	}

	static String timeText(Event e) {
		if (e.wholeday) return date(e.start, "yyyy-MM-dd") + (date(e.start, "yyyyMMdd").equals(date(e.end, "yyyyMMdd"))
				? "" : " ~ " + date(e.end, "yyyy-MM-dd"));
		return date(e.start, "yyyy-MM-dd HH:mm") + " ~ "
				+ date(e.end, date(e.start, "yyyyMMdd").equals(date(e.end, "yyyyMMdd")) ? "HH:mm" : "yyyy-MM-dd HH:mm");
	}

	int signedCount(Event e) {
		int n = 0;
		for (Signup s : e.signups.values())
			n += s.num;
		return n;
	}

	boolean signed(Event e, User viewer) {
		return viewer != null && e.signups.containsKey(viewer.id);
	}

	/** An event row of the short lists (calendar/events, calendar/detail events). */
	JSONObject eventRow(Event e) {
		return o("id", e.id, "name", e.name, "time", timeText(e), "create_time", e.createTime, "signup_start", "",
				"signup_end", "", "start_time", e.start, "end_time", e.end);
	}

	/** An event row of the feeds (friend/events, user/events, user/events2). */
	JSONObject feedRow(Event e, User viewer) {
		User owner = users.get(e.ownerId);
		return o("id", "" + e.id, "name", e.name, "start_time_str", date(e.start, "MM-dd HH:mm"), "cover", e.cover,
				"access", e.access, "signup", e.signup, "ended", now() > e.end, "signed", signed(e, viewer),
				"readed", true, "owner", o("id", "" + owner.id, "nickname", owner.nick));
	}

	/** An event row of event/byuser and user/signed. */
	JSONObject byUserRow(Event e, User viewer) {
		User owner = users.get(e.ownerId);
		return o("id", e.id, "cover", e.cover, "name", e.name, "time", timeText(e), "ended", now() > e.end, "access",
				e.access, "signup", e.signup, "signed", signed(e, viewer), "owner",
				o("id", "" + owner.id, "nickname", owner.nick));
	}

	JSONArray fees(Event e) {
		JSONArray a = new JSONArray();
		for (String[] f : e.fees)
			a.put(new JSONArray().put(f[0]).put(f[1]));
		return a;
	}

	static Object number(String s) {
		try {
			return s.contains(".") ? (Object) Double.parseDouble(s) : (Object) Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** event/detail2 and event/loadevent. */
	JSONObject eventDetail2(Event e, User viewer) {
		User owner = users.get(e.ownerId);
		int members = signedCount(e);
		long t = now();
		JSONArray images = new JSONArray(), signedUsers = new JSONArray();
		for (Object[] im : e.images)
			images.put(o("id", im[0], "large", im[1], "medium", im[1], "small", im[1]));
		for (int uid : e.signups.keySet())
			signedUsers.put(o("avatar_small", users.get(uid).avatar));
		return o("id", e.id, "name", e.name, "content", e.content, "time", timeText(e), "start_time", e.start,
				"end_time", e.end, "wholeday", e.wholeday, "address", e.address, "place", e.place, "url", "", "lat",
				number(e.lat), "lng", number(e.lng), "access", e.access, "fees", fees(e), "require_info",
				new JSONArray(e.requireInfo), "consult_tel", e.consultTel, "signup", e.signup, "signed",
				signed(e, viewer), "max_persignup", 1, "members_limit", e.membersLimit, "gender", "none",
				"signup_start", "", "signup_end", "", "create_time", e.createTime, "members", members, "images",
				images, "started", t >= e.start, "ended", t > e.end, "signup_started", true, "signup_ended",
				t > e.end, "signup_full", e.membersLimit > 0 && members >= e.membersLimit, "signup_count", members,
				"cover", e.cover, "cover_medium", e.cover, "cover_small", e.cover, "no", "" + (10000 + e.id),
				"qrcode", qrcode('e', e.id), "share_url", shareUrl('e', e.id), "owner",
				o("id", "" + owner.id, "v", owner.v, "nickname", owner.nick, "followedbyme", follows(viewer, owner)),
				"signed_users", signedUsers);
	}

	/** event/detail. */
	JSONObject eventDetail(Event e) {
		Calendar c = calendars.get(e.calendarId);
		JSONArray images = new JSONArray(), images2 = new JSONArray();
		for (Object[] im : e.images) {
			images.put(im[1]);
			images2.put(o("id", "" + im[0], "large", im[1], "small", im[1]));
		}
		return o("id", "" + e.id, "name", e.name, "content", e.content, "time", timeText(e), "start_time", e.start,
				"end_time", e.end, "create_time", e.createTime, "wholeday", e.wholeday, "place", e.place, "address",
				e.address, "lat", e.lat, "lng", e.lng, "url", "", "reminder", "", "signup", e.signup, "signup_start",
				"", "signup_end", "", "members", "" + signedCount(e), "members_limit", "" + e.membersLimit,
				"max_persignup", "1", "gender", "none", "consult_tel", e.consultTel, "share_url",
				shareUrl('e', e.id), "fees", fees(e), "require_info", new JSONArray(e.requireInfo), "images", images,
				"images2", images2, "calendar", o("id", "" + c.id, "cover", c.cover, "user", o("id", "" + c.ownerId)));
	}

	/** The page a share link or QR code leads to. */
	String page(char kind, int id) {
		String title = null, text = "";
		if (kind == 'u' && users.containsKey(id)) {
			title = users.get(id).nick;
			text = users.get(id).signature;
		} else if (kind == 'c' && calendars.containsKey(id)) {
			title = calendars.get(id).name;
			text = calendars.get(id).description;
		} else if (kind == 'e' && events.containsKey(id)) {
			title = events.get(id).name;
			text = timeText(events.get(id));
		} else if (kind == 'n') {
			JSONObject n = InfoApi.newsItem(this, id);
			if (n != null) {
				title = n.optString("title");
				text = n.optString("content");
			}
		}
		return title == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1><p>" + esc(text) + "</p></body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
