/*
 * Registers handlers on the server's route table for account sign-up and login, profile edits,
 * calendar and event listings, follows and inbox messages; each handler reads request parameters
 * through Req and reads or changes the shared Store. A failed check throws Fail with a
 * Chinese-language message instead of returning a value, and list handlers cut their results with
 * r.page. Registration and login issue a token through Store.issueToken and return it together
 * with the user's profile, and QQ and Weibo accounts are matched by comparing the stored access
 * token strings. Date filters parse start_date and end_date into epoch seconds at local midnight
 * and step forward one day at a time with java.util.Calendar, so hasforday writes one yyyy-MM-dd
 * key per day and stops after 400 days. Handlers that call r.need get the caller's User from it,
 * while the events feed returns an empty array and hasforday marks every day false when r.me is
 * null.
 */
package com.evdatra.server;

// Stands in for the app's own server (part of the replacement server): accounts, tokens, profiles,
// follows and messages: auth/*, user/*, friend/*, message/*.

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evdatra.server.ReplacementServer.Fail;
import com.evdatra.server.ReplacementServer.Part;
import com.evdatra.server.ReplacementServer.Req;
import com.evdatra.server.Store.Calendar;
import com.evdatra.server.Store.Event;
import com.evdatra.server.Store.Message;
import com.evdatra.server.Store.User;

class UserApi {

	static final String[] PROFILE_FIELDS = { "real_name", "phone", "email", "addr", "industry", "income", "position",
			"company" };

	static void register(ReplacementServer s) {
		Store st = s.store;
		// ---- auth
		s.routes.put("auth/checkusernamepassword", r -> {
			String name = r.p("username"), pw = r.p("password");
			if (name == null || pw == null) throw new Fail("请填写邮箱和密码");
			if (st.byUsername(name) != null) throw new Fail("该邮箱已被注册");
			return true;
		});
		s.routes.put("auth/checknickname", r -> {
			String nick = r.p("nickname");
			if (nick == null) throw new Fail("请填写昵称");
			if (st.byNick(nick) != null) throw new Fail("昵称已被使用");
			return true;
		});
		s.routes.put("auth/register2", r -> {
			String qq = r.p("qq_access_token"), wb = r.p("wb_access_token");
			String name = r.p("username"), nick = r.p("nickname");
			if (name == null && (qq != null || wb != null)) name = (qq != null ? "qq_" + socialId(qq) : "wb_" + socialId(wb));
			if (name == null) throw new Fail("请填写邮箱");
			if (nick == null) throw new Fail("请填写昵称");
			if (st.byUsername(name) != null) throw new Fail("该邮箱已被注册");
			if (st.byNick(nick) != null) throw new Fail("昵称已被使用");
			if (qq != null && bound(st, qq, true) != null || wb != null && bound(st, wb, false) != null)
				throw new Fail("该账号已绑定其他用户");
			User u = new User();
			u.id = st.nextId++;
			u.username = name;
			u.password = r.s("password", "");
			u.nick = nick;
			u.categories = ids(st, r.p("category"));
			u.qq = qq;
			u.wb = wb;
			st.users.put(u.id, u);
			return login(st, u);
		});
		s.routes.put("auth/laifu", r -> {
			User u = st.byUsername(r.s("username", ""));
			if (u == null || !u.password.equals(r.s("password", ""))) throw new Fail("用户名或密码错误");
			return login(st, u);
		});
		s.routes.put("auth/qq", r -> social(st, r, true, true));
		s.routes.put("auth/weibo", r -> social(st, r, false, true));
		s.routes.put("auth/qq3", r -> social(st, r, true, false));
		s.routes.put("auth/weibo3", r -> social(st, r, false, false));

		// ---- user
		s.routes.put("user/profile", r -> profile(st, r, false));
		s.routes.put("user/profile2", r -> profile(st, r, true));
		s.routes.put("user/loaduser", r -> {
			String id = r.p("id");
			User u = id == null ? null : id.matches("\\d+") ? st.users.get(Integer.parseInt(id)) : st.byUsername(id);
			if (u == null) throw new Fail("用户不存在");
			return st.profile(u, r.me);
		});
		s.routes.put("user/nickname", r -> {
			User me = r.need();
			String nick = r.p("nickname");
			if (nick == null) throw new Fail("请填写昵称");
			User other = st.byNick(nick);
			if (other != null && other != me) throw new Fail("昵称已被使用");
			me.nick = nick;
			return st.profile(me, me);
		});
		s.routes.put("user/password", r -> {
			User me = r.need();
			if (!me.password.equals(r.s("password", ""))) throw new Fail("原密码错误");
			String n = r.p("new_password");
			if (n == null || !n.equals(r.p("new_password2"))) throw new Fail("两次输入的新密码不一致");
			me.password = n;
			return true;
		});
		ReplacementServer.Api avatar = r -> {
			User me = r.need();
			Part f = r.file(null);
			if (f == null) throw new Fail("请选择图片");
			me.avatar = s.saveUpload(f);
			return st.profile(me, me);
		};
		s.routes.put("user/avatar", avatar);
		s.routes.put("user/avatar2", avatar);
		s.routes.put("user/covers", r -> {
			r.need();
			JSONArray out = new JSONArray(), covers = st.data.optJSONArray("covers");
			for (int i = 0; i < covers.length(); i++)
				out.put(Store.o("name", covers.optJSONObject(i).optString("name"), "url",
						st.art(covers.optJSONObject(i).optString("art"))));
			return out;
		});
		s.routes.put("user/cover", r -> {
			User me = r.need();
			Part f = r.file(null);
			if (f != null) {
				me.cover = s.saveUpload(f);
				me.coverName = "custom";
				return st.profile(me, me);
			}
			String name = r.p("cover");
			JSONArray covers = st.data.optJSONArray("covers");
			for (int i = 0; name != null && i < covers.length(); i++)
				if (covers.optJSONObject(i).optString("name").equals(name)) {
					me.cover = st.art(covers.optJSONObject(i).optString("art"));
					me.coverName = name;
					return true;
				}
			throw new Fail("封面不存在");
		});
		s.routes.put("user/pushtoken", r -> {
			r.need().pushToken = r.s("push_token", "");
			return true;
		});
		s.routes.put("user/bind_qq", r -> bind(st, r, true));
		s.routes.put("user/bind_wb", r -> bind(st, r, false));
		s.routes.put("user/wbinvite", r -> {
			r.need();
			return true;
		});
		s.routes.put("user/weiboinvite", r -> {
			r.need();
			return true;
		});
		s.routes.put("user/search2", r -> {
			String q = r.s("q", "").toLowerCase();
			List<User> found = new ArrayList<User>();
			for (User u : st.users.values())
				if (u.nick.toLowerCase().contains(q) || u.username.toLowerCase().contains(q)) found.add(u);
			JSONArray out = new JSONArray();
			for (User u : r.page(found)) {
				Event latest = null;
				for (Event e : st.events.values())
					if (e.ownerId == u.id) latest = e;
				out.put(Store.put(st.row(u, r.me), "event", latest == null ? Store.o("name", "", "time", "")
						: Store.o("name", latest.name, "time", Store.timeText(latest))));
			}
			return out;
		});
		s.routes.put("user/signed", r -> {
			User u = r.p("user_id") == null ? r.need() : user(st, r.p("user_id"));
			List<Event> list = new ArrayList<Event>();
			for (Event e : st.events.values())
				if (e.signups.containsKey(u.id)) list.add(e);
			list.sort((a, b) -> Long.compare(b.signups.get(u.id).time, a.signups.get(u.id).time));
			JSONArray out = new JSONArray();
			for (Event e : r.page(list))
				out.put(st.byUserRow(e, r.me));
			return out;
		});
		s.routes.put("user/upcoming", r -> {
			JSONArray out = new JSONArray();
			for (Event e : eventsBetween(st, r.need(), r.p("start_date"), r.p("end_date")))
				out.put(Store.o("id", "" + e.id, "name", e.name, "time", Store.timeText(e), "create_time",
						"" + e.createTime, "start_time", "" + e.start, "end_time", "" + e.end, "cover", e.cover));
			return out;
		});
		ReplacementServer.Api events = r -> {
			JSONArray out = new JSONArray();
			if (r.me != null)
				for (Event e : eventsBetween(st, r.me, r.p("start_date"), r.p("end_date")))
					out.put(st.feedRow(e, r.me));
			return out;
		};
		s.routes.put("user/events", events);
		s.routes.put("user/events2", events);
		ReplacementServer.Api hasforday = r -> {
			JSONObject out = new JSONObject();
			long day = day(r.p("start_date")), last = day(r.p("end_date"));
			List<Event> mine = r.me == null ? new ArrayList<Event>() : eventsBetween(st, r.me, null, null);
			for (int i = 0; day <= last && i < 400; i++, day = next(day)) {
				boolean any = false;
				for (Event e : mine)
					any |= e.start >= day && e.start < next(day);
				out.put(Store.date(day, "yyyy-MM-dd"), any);
			}
			return out;
		};
		s.routes.put("user/hasforday", hasforday);
		s.routes.put("user/hasforday2", hasforday);
		s.routes.put("user/calendars", r -> {
			User me = r.need();
			List<Calendar> list = new ArrayList<Calendar>();
			for (Calendar c : st.calendars.values())
				if (st.joined(me, c)) list.add(c);
			Collections.reverse(list);
			JSONArray out = new JSONArray();
			for (Calendar c : r.page(list))
				out.put(Store.o("id", "" + c.id, "name", c.name, "group", "", "create_time",
						Store.date(c.createTime, "yyyy-MM-dd"), "cover", c.cover, "members", "" + st.memberCount(c),
						"event_count", "" + st.eventsOf(c).size()));
			return out;
		});

		// ---- friend
		s.routes.put("friend/follow", r -> {
			User me = r.need(), to = user(st, r.p("id"));
			if (to == me) throw new Fail("不能关注自己");
			if (!st.follows(me, to)) {
				st.follows.add(new int[] { me.id, to.id });
				st.tell(to.id, me, me.nick + " 关注了你", "user", "" + me.id);
			}
			return true;
		});
		s.routes.put("friend/unfollow", r -> {
			User me = r.need(), to = user(st, r.p("id"));
			st.follows.removeIf(f -> f[0] == me.id && f[1] == to.id);
			return true;
		});
		s.routes.put("friend/followings2", r -> rows(st, r, st.followings(r.p("id") == null ? r.need() : user(st, r.p("id")))));
		s.routes.put("friend/followers2", r -> rows(st, r, st.followers(r.p("id") == null ? r.need() : user(st, r.p("id")))));
		s.routes.put("friend/events", r -> {
			User me = r.need();
			Set<Integer> who = new LinkedHashSet<Integer>();
			who.add(me.id);
			for (User u : st.followings(me))
				who.add(u.id);
			List<Event> list = new ArrayList<Event>();
			for (Event e : st.events.values())
				if (who.contains(e.ownerId)) list.add(0, e);
			JSONArray out = new JSONArray();
			for (Event e : r.page(list))
				out.put(st.feedRow(e, me));
			return out;
		});

		// ---- message
		s.routes.put("message/list", r -> {
			User me = r.need();
			List<Message> list = new ArrayList<Message>();
			for (Message m : st.messages)
				if (m.to == me.id) list.add(0, m);
			JSONArray out = new JSONArray();
			for (Message m : r.page(list))
				out.put(Store.o("id", m.id, "title", m.title, "detail", m.detail, "image", m.image, "time",
						Store.date(m.time, "yyyy-MM-dd HH:mm"), "action", m.action, "target", m.target, "unread",
						m.unread));
			return out;
		});
		s.routes.put("message/read", r -> {
			User me = r.need();
			for (Message m : st.messages)
				if (m.to == me.id && m.id == r.i("id", -1)) {
					m.unread = false;
					return true;
				}
			throw new Fail("消息不存在");
		});
	}

	static User user(Store st, String id) {
		User u = id == null || !id.matches("\\d+") ? null : st.users.get(Integer.parseInt(id));
		if (u == null) throw new Fail("用户不存在");
		return u;
	}

	static List<Integer> ids(Store st, String list) {
		List<Integer> out = new ArrayList<Integer>();
		if (list != null)
			for (String c : list.split(","))
				if (c.trim().matches("\\d+") && st.categoryName(Integer.parseInt(c.trim())) != null)
					out.add(Integer.parseInt(c.trim()));
		return out;
	}

	/** The login answer: the token's fields beside the user. */
	static JSONObject login(Store st, User u) {
		return Store.o("token", st.issueToken(u), "user_id", "" + u.id, "expires",
				"" + (System.currentTimeMillis() + 365L * 24 * 3600 * 1000), "user", st.profile(u, u));
	}

	static String socialId(String accessToken) {
		return Integer.toHexString(accessToken.hashCode());
	}

	static User bound(Store st, String accessToken, boolean qq) {
		for (User u : st.users.values())
			if (accessToken.equals(qq ? u.qq : u.wb)) return u;
		return null;
	}

	/** auth/qq, auth/weibo (login) and auth/qq3, auth/weibo3 (is it bound?): id "0" when not bound. */
	static Object social(Store st, Req r, boolean qq, boolean login) {
		String at = r.p("access_token");
		if (at == null) throw new Fail(qq ? "QQ授权失败" : "微博授权失败");
		User u = bound(st, at, qq);
		if (u != null) return login ? login(st, u) : Store.o("user", st.profile(u, u));
		JSONObject none = Store.o("id", "0", "username", "", "nickname", "", "avatar_large", "", "avatar_small", "",
				"sex", "male", "birthday", "");
		return login ? Store.o("token", "", "user_id", "0", "expires", "0", "user", none) : Store.o("user", none);
	}

	static Object bind(Store st, Req r, boolean qq) {
		User me = r.need();
		String at = r.p("access_token");
		if (at == null) throw new Fail("授权失败");
		User other = bound(st, at, qq);
		if (other != null && other != me) throw new Fail("该账号已绑定其他用户");
		if (qq) me.qq = at;
		else me.wb = at;
		return Store.o("id", socialId(at), "name", me.nick);
	}

	/** user/profile and user/profile2: GET reads a profile (id "" = own), POST updates the caller's. */
	static Object profile(Store st, Req r, boolean withCategory) {
		if (!r.method.equals("POST")) {
			User u = r.p("id") == null ? r.need() : user(st, r.p("id"));
			return st.profile(u, r.me);
		}
		User me = r.need();
		String nick = r.p("nick");
		if (nick != null) {
			User other = st.byNick(nick);
			if (other != null && other != me) throw new Fail("昵称已被使用");
			me.nick = nick;
		}
		if (r.p("sex") != null) me.sex = r.p("sex");
		if (r.has("signature")) me.signature = r.s("signature", "");
		if (r.has("birthday")) me.birthday = r.s("birthday", "");
		if (r.p("city") != null && r.p("city").matches("\\d+")) {
			String name = st.districtName(Integer.parseInt(r.p("city")));
			if (name != null) {
				me.cityId = Integer.parseInt(r.p("city"));
				me.city = name;
			}
		}
		for (String k : PROFILE_FIELDS)
			if (r.has(k)) me.extra.put(k, r.s(k, ""));
		if (withCategory && r.has("category")) me.categories = ids(st, r.p("category"));
		return st.profile(me, me);
	}

	static JSONArray rows(Store st, Req r, List<User> users) {
		JSONArray out = new JSONArray();
		for (User u : r.page(users))
			out.put(st.row(u, r.me));
		return out;
	}

	/** The user's events (created, in calendars owned or joined, signed up) starting within the days, by start. */
	static List<Event> eventsBetween(Store st, User u, String from, String to) {
		long a = from == null ? Long.MIN_VALUE : day(from), b = to == null ? Long.MAX_VALUE : next(day(to));
		List<Event> out = new ArrayList<Event>();
		for (Event e : st.events.values())
			if (e.start >= a && e.start < b && (e.ownerId == u.id || e.signups.containsKey(u.id)
					|| st.joined(u, st.calendars.get(e.calendarId))))
				out.add(e);
		out.sort((x, y) -> Long.compare(x.start, y.start));
		return out;
	}

	/** The start (seconds) of a "yyyy-MM-dd" day in this machine's zone. */
	static long day(String date) {
		try {
			return new SimpleDateFormat("yyyy-M-d").parse(date).getTime() / 1000;
		} catch (ParseException | NullPointerException e) {
			throw new Fail("日期格式错误");
		}
	}

	static long next(long day) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(new Date(day * 1000));
		c.add(java.util.Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis() / 1000;
	}
}
