package com.evdatra.server;

// Stands in for the app's own server (part of the replacement server): calendar/* and event/*: calendars,
// memberships, events, their images and sign-ups.

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evdatra.server.ReplacementServer.Fail;
import com.evdatra.server.ReplacementServer.Part;
import com.evdatra.server.ReplacementServer.Req;
import com.evdatra.server.Store.Calendar;
import com.evdatra.server.Store.Event;
import com.evdatra.server.Store.Signup;
import com.evdatra.server.Store.User;

class CalendarApi {

	/**
	 * Request keys that are never copied into a sign-up's info in event/signup.
	 */
	static final List<String> CONTROL = Arrays.asList("id", "num", "token");

	static void register(ReplacementServer s) {
		Store st = s.store;
		// ---- calendar
		s.routes.put("calendar/create", r -> {
			User me = r.need();
			if (r.p("name") == null) throw new Fail("请填写日历名称");
			Calendar c = new Calendar();
			c.id = st.nextId++;
			c.ownerId = me.id;
			c.unshares = r.s("unshares", "");
			applyCalendar(st, r, c);
			st.calendars.put(c.id, c);
			// event/create2 falls back to this calendar when the client names none.
			me.lastCalendar = c.id;
			st.act("createc", me, c);
			return st.calendar(c, me);
		});
		s.routes.put("calendar/update", r -> {
			User me = r.need();
			Calendar c = calendar(st, r);
			if (c.ownerId != me.id) throw new Fail("只有创建者可以修改日历");
			applyCalendar(st, r, c);
			return st.calendar(c, me);
		});
		s.routes.put("calendar/detail", r -> {
			Calendar c = calendar(st, r);
			// Only the owner's own view moves lastCalendar; visitors and signed-out readers leave
			// it alone.
			if (r.me != null && r.me.id == c.ownerId) r.me.lastCalendar = c.id;
			JSONObject o = st.calendar(c, r.me);
			JSONArray events = new JSONArray(), users = new JSONArray();
			for (Event e : first(st.eventsOf(c)))
				events.put(st.eventRow(e));
			for (User u : first(members(st, c)))
				users.put(st.row(u, r.me));
			return Store.put(o, "events", events, "users", users);
		});
		s.routes.put("calendar/preview", r -> st.calendar(calendar(st, r), r.me));
		s.routes.put("calendar/events", r -> {
			JSONArray out = new JSONArray();
			for (Event e : r.page(st.eventsOf(calendar(st, r))))
				out.put(st.eventRow(e));
			return out;
		});
		s.routes.put("calendar/users", r -> UserApi.rows(st, r, members(st, calendar(st, r))));
		s.routes.put("calendar/follow", r -> {
			User me = r.need();
			Calendar c = calendar(st, r);
			// A repeat join answers true at once, without checking the password or gender again.
			if (st.joined(me, c)) return true;
			// Only non-public calendars check the password; a password that is not sent counts as
			// "".
			if (!c.access.equals("public") && !c.password.equals(r.s("password", ""))) throw new Fail("密码错误");
			if (!c.gender.equals("none") && !c.gender.equals(me.sex))
				throw new Fail(c.gender.equals("male") ? "该日历只允许男性加入" : "该日历只允许女性加入");
			// members maps a user id to the time they joined. calendar/joined sorts on this time
			// and prints it as register_time.
			c.members.put(me.id, Store.now());
			st.act("joinc", me, c);
			st.tell(c.ownerId, me, me.nick + " 加入了你的日历 " + c.name, "user", "" + me.id);
			return true;
		});
		s.routes.put("calendar/unfollow", r -> {
			User me = r.need();
			Calendar c = calendar(st, r);
			// The owner is never in members (members() adds the owner separately). Leaving a
			// calendar one never joined still answers true.
			if (c.ownerId == me.id) throw new Fail("创建者不能退出自己的日历");
			c.members.remove(me.id);
			return true;
		});
		s.routes.put("calendar/created", r -> {
			User u = r.p("user_id") == null ? r.need() : UserApi.user(st, r.p("user_id"));
			List<Calendar> list = new ArrayList<Calendar>();
			for (Calendar c : st.calendars.values())
				if (c.ownerId == u.id) list.add(0, c);
			return calendars(st, r, list);
		});
		s.routes.put("calendar/joined", r -> {
			User u = r.p("user_id") == null ? r.need() : UserApi.user(st, r.p("user_id"));
			List<Calendar> list = new ArrayList<Calendar>();
			for (Calendar c : st.calendars.values())
				if (c.members.containsKey(u.id)) list.add(c);
			// The most recent join comes first.
			list.sort((a, b) -> Long.compare(b.members.get(u.id), a.members.get(u.id)));
			JSONArray out = new JSONArray();
			for (Calendar c : r.page(list))
				out.put(Store.put(st.calendar(c, r.me), "register_time",
						Store.date(c.members.get(u.id), "yyyy-MM-dd HH:mm")));
			return out;
		});
		s.routes.put("calendar/search", r -> {
			String q = r.s("q", "").toLowerCase();
			List<Calendar> list = new ArrayList<Calendar>();
			for (Calendar c : st.calendars.values())
				if (c.name.toLowerCase().contains(q) || q.equals("" + (10000 + c.id)) || q.equals("" + c.id))
					list.add(0, c);
			return calendars(st, r, list);
		});
		s.routes.put("calendar/category", r -> {
			List<Calendar> list = inCategory(st, r.i("id", -1));
			if (r.p("sort") != null) // "hot" and "distance" (no position is sent): hot first, then by members
				list.sort((a, b) -> a.hot != b.hot ? (a.hot ? -1 : 1) : st.memberCount(b) - st.memberCount(a));
			return calendars(st, r, list);
		});
		s.routes.put("calendar/categories", r -> {
			JSONArray out = new JSONArray(), cats = st.data.optJSONArray("categories");
			for (int i = 0; i < cats.length(); i++) {
				List<Calendar> list = inCategory(st, cats.optJSONObject(i).optInt("id"));
				JSONArray cs = new JSONArray();
				for (Calendar c : first(list))
					cs.put(st.calendar(c, r.me));
				out.put(Store.o("id", cats.optJSONObject(i).optInt("id"), "name", cats.optJSONObject(i).optString("name"),
						"calendars_count", list.size(), "calendars", cs));
			}
			return out;
		});

		// ---- event
		s.routes.put("event/create2", r -> {
			User me = r.need();
			Calendar c = null;
			// calendar_id wins over calendar when both are sent.
			String cid = r.p("calendar_id") != null ? r.p("calendar_id") : r.p("calendar");
			if (cid != null && cid.matches("\\d+")) c = st.calendars.get(Integer.parseInt(cid));
			if (c == null) c = st.calendars.get(me.lastCalendar);
			// && binds tighter than ||. The fallback takes the owner's calendar that comes last in
			// map order. A named calendar that is unknown or not numeric still leaves lastCalendar
			// in place.
			if (c == null || c.ownerId != me.id && cid == null) { // a calendar the client names stays, refused if not own
				c = null;
				for (Calendar x : st.calendars.values())
					if (x.ownerId == me.id) c = x;
			}
			if (c == null) throw new Fail("请先创建日历");
			if (c.ownerId != me.id) throw new Fail("只有日历创建者可以发布活动");
			if (r.p("name") == null) throw new Fail("请填写活动名称");
			Event e = new Event();
			e.id = st.nextId++;
			e.calendarId = c.id;
			e.ownerId = me.id;
			applyEvent(s, r, e);
			st.events.put(e.id, e);
			// Only those who joined are told; the owner is not in members.
			for (int uid : c.members.keySet())
				st.tell(uid, me, c.name + " 发布了新活动 " + e.name, "event", "" + e.id);
			return Store.o("id", e.id);
		});
		s.routes.put("event/edit2", r -> {
			Event e = own(st, r);
			String deleted = r.p("deleted_images");
			// deleted_images is a comma list of image ids (element 0 of each image).
			if (deleted != null) e.images.removeIf(im -> Arrays.asList(deleted.split(",")).contains("" + im[0]));
			applyEvent(s, r, e);
			return Store.o("id", e.id);
		});
		s.routes.put("event/detail", r -> st.eventDetail(event(st, r)));
		s.routes.put("event/detail2", r -> st.eventDetail2(event(st, r), r.me));
		s.routes.put("event/loadevent", r -> st.eventDetail2(event(st, r), r.me));
		s.routes.put("event/delete", r -> {
			st.events.remove(own(st, r).id);
			return true;
		});
		s.routes.put("event/signup", r -> {
			User me = r.need();
			Event e = event(st, r);
			if (!e.signup) throw new Fail("该活动不接受报名");
			if (Store.now() > e.end) throw new Fail("活动已结束");
			if (e.signups.containsKey(me.id)) throw new Fail("你已经报名了");
			// A num of 0 or less counts as 1.
			int num = Math.max(1, r.i("num", 1));
			// A limit of 0 means no limit. The check counts the seats already taken plus the new
			// ones.
			if (e.membersLimit > 0 && st.signedCount(e) + num > e.membersLimit) throw new Fail("报名人数已满");
			Signup su = new Signup();
			su.num = num;
			// Every check runs before anything is stored, so a refused sign-up leaves the event
			// unchanged.
			for (String label : e.requireInfo) {
				if (r.p(label) == null) throw new Fail("请填写" + label);
			}
			// Every other parameter, the required labels included, is kept as the sign-up's info.
			for (Map.Entry<String, String> p : r.params.entrySet())
				if (!CONTROL.contains(p.getKey())) su.info.put(p.getKey(), p.getValue());
			e.signups.put(me.id, su);
			st.tell(e.ownerId, me, me.nick + " 报名了你的活动 " + e.name, "event", "" + e.id);
			return true;
		});
		s.routes.put("event/unsignup", r -> {
			User me = r.need();
			Event e = event(st, r);
			if (e.signups.remove(me.id) == null) throw new Fail("你还没有报名");
			return true;
		});
		s.routes.put("event/removesignup", r -> {
			Event e = own(st, r);
			User u = UserApi.user(st, r.p("user_id"));
			if (e.signups.remove(u.id) == null) throw new Fail("该用户没有报名");
			st.tell(u.id, r.me, "你在活动 " + e.name + " 的报名已被取消", "event", "" + e.id);
			return true;
		});
		s.routes.put("event/users2", r -> {
			Event e = event(st, r);
			boolean owner = r.me != null && r.me.id == e.ownerId;
			JSONArray out = new JSONArray();
			for (int uid : r.page(new ArrayList<Integer>(e.signups.keySet()))) {
				User u = st.users.get(uid);
				out.put(Store.o("id", "" + u.id, "username", u.username, "nickname", u.nick, "avatar_large", u.avatar,
						"sex", u.sex, "signature", u.signature, "v", u.v, "v_reason", u.vReason, "followedbyme",
						st.follows(r.me, u), "followingme", st.follows(u, r.me), "signinfo",
						owner ? new JSONObject(e.signups.get(uid).info) : JSONObject.NULL));
			}
			return out;
		});
		s.routes.put("event/export", r -> {
			Event e = own(st, r);
			String email = r.p("email");
			if (email == null || !email.contains("@")) throw new Fail("请填写正确的邮箱");
			StringBuilder csv = new StringBuilder("昵称,人数");
			for (String label : e.requireInfo)
				csv.append(',').append(label);
			for (Map.Entry<Integer, Signup> su : e.signups.entrySet()) {
				csv.append('\n').append(st.users.get(su.getKey()).nick).append(',').append(su.getValue().num);
				for (String label : e.requireInfo)
					csv.append(',').append(su.getValue().info.getOrDefault(label, ""));
			}
			// One export is kept per address; a later export to the same address replaces it.
			st.exports.put(email, csv.toString());
			return true;
		});
		s.routes.put("event/byuser", r -> {
			User u = r.p("user_id") == null ? r.need() : UserApi.user(st, r.p("user_id"));
			List<Event> list = new ArrayList<Event>();
			for (Event e : st.events.values())
				if (e.ownerId == u.id) list.add(0, e);
			JSONArray out = new JSONArray();
			for (Event e : r.page(list))
				out.put(st.byUserRow(e, r.me));
			return out;
		});
	}

	static <T> List<T> first(List<T> all) {
		// At most 20 items, as a view backed by the list.
		return all.subList(0, Math.min(20, all.size()));
	}

	static Calendar calendar(Store st, Req r) {
		// An id that is not sent reads as -1, so it is reported as not found.
		Calendar c = st.calendars.get(r.i("id", -1));
		if (c == null) throw new Fail("日历不存在");
		return c;
	}

	static Event event(Store st, Req r) {
		Event e = st.events.get(r.i("id", -1));
		if (e == null) throw new Fail("活动不存在");
		return e;
	}

	/** The event of the request, which the caller must own. */
	static Event own(Store st, Req r) {
		User me = r.need();
		Event e = event(st, r);
		if (e.ownerId != me.id) throw new Fail("只有活动发起人可以这样做");
		return e;
	}

	/** The members: the owner first, then those who joined, in joining order. */
	static List<User> members(Store st, Calendar c) {
		List<User> out = new ArrayList<User>();
		out.add(st.users.get(c.ownerId));
		for (int uid : c.members.keySet())
			out.add(st.users.get(uid));
		return out;
	}

	/**
	 * add(0) puts later map entries first.
	 */
	static List<Calendar> inCategory(Store st, int category) {
		List<Calendar> out = new ArrayList<Calendar>();
		for (Calendar c : st.calendars.values())
			if (c.categories.contains(category)) out.add(0, c);
		return out;
	}

	static JSONArray calendars(Store st, Req r, List<Calendar> list) {
		JSONArray out = new JSONArray();
		for (Calendar c : r.page(list))
			out.put(st.calendar(c, r.me));
		return out;
	}

	/** The fields calendar/create and calendar/update send; what is not sent stays. */
	static void applyCalendar(Store st, Req r, Calendar c) {
		if (r.p("name") != null) c.name = r.p("name");
		if (r.p("access") != null) c.access = r.p("access");
		if (r.has("password")) c.password = r.s("password", "");
		if (r.has("category")) c.categories = UserApi.ids(st, r.p("category"));
		// The city id and its name change only together, and only for a numeric id that
		// districtName knows.
		if (r.p("city") != null && r.p("city").matches("\\d+")) {
			String name = st.districtName(Integer.parseInt(r.p("city")));
			if (name != null) {
				c.cityId = Integer.parseInt(r.p("city"));
				c.city = name;
			}
		}
		if (r.p("lat") != null && r.p("lng") != null) {
			c.lat = r.i("lat", 0);
			c.lng = r.i("lng", 0);
			c.place = r.s("place", "");
			c.address = r.s("address", "");
		} else if (r.has("gender")) { // the full form came without a location: it was removed
			c.lat = c.lng = 0;
			c.place = c.address = "";
		}
		if (r.p("gender") != null) c.gender = r.p("gender");
		if (r.has("description")) c.description = r.s("description", "");
		Part cover = r.file("cover");
		if (cover == null) cover = r.file(null);
		if (cover != null) c.cover = st.server.saveUpload(cover);
	}

	/** The fields event/create2 and event/edit2 send; what is not sent stays. */
	static void applyEvent(ReplacementServer s, Req r, Event e) {
		if (r.p("name") != null) e.name = r.p("name");
		if (r.has("content")) e.content = r.s("content", "");
		if (r.p("access") != null) e.access = r.p("access");
		// wholeday is set before the times are parsed, because both parses use it.
		if (r.p("wholeday") != null) e.wholeday = r.p("wholeday").equals("yes");
		if (r.p("start_time") != null) e.start = time(r.p("start_time"), false, e.wholeday);
		if (r.p("end_time") != null) e.end = time(r.p("end_time"), true, e.wholeday);
		// An end before the start is moved up to the start.
		if (e.end < e.start) e.end = e.start;
		if (r.has("place")) {
			e.place = r.s("place", "");
			e.address = r.s("address", "");
			e.lat = r.s("lat", "0");
			e.lng = r.s("lng", "0");
		}
		if (r.has("fees")) {
			e.fees.clear();
			for (String f : r.s("fees", "").split(","))
				if (!f.isEmpty()) e.fees.add((f + "|").split("\\|", -1));
			for (int i = 0; i < e.fees.size(); i++)
				e.fees.set(i, new String[] { e.fees.get(i)[0], e.fees.get(i)[1].isEmpty() ? "0" : e.fees.get(i)[1] });
		}
		if (r.has("consult_tel")) e.consultTel = r.s("consult_tel", "");
		if (r.p("signup") != null) {
			e.signup = r.p("signup").equals("yes");
			// Turning sign-up off drops the limit to 0; a negative limit is clamped to 0.
			e.membersLimit = e.signup ? Math.max(0, r.i("members_limit", 0)) : 0;
		}
		if (r.has("require_info")) {
			e.requireInfo = new ArrayList<String>();
			for (String l : r.s("require_info", "").split(","))
				if (!l.trim().isEmpty()) e.requireInfo.add(l.trim());
		}
		Part cover = r.file("cover");
		if (cover != null) e.cover = s.saveUpload(cover);
		// Every file part except "cover" becomes an image, up to 8 in all with those already kept;
		// the extra parts are dropped. Each image takes its id from the shared counter.
		for (Part p : r.files)
			if (!"cover".equals(p.name) && e.images.size() < 8)
				e.images.add(new Object[] { s.store.nextId++, s.saveUpload(p) });
	}

	/** A time the editor sends: "yyyy-M-d H:m[:s]" or, whole day, "yyyy-M-d" (start 00:00, end 23:59:59). */
	static long time(String text, boolean end, boolean wholeday) {
		// The longest form must come first. DateFormat.parse(String) ignores trailing text, so
		// "yyyy-M-d" would accept a full time and lose the clock part.
		for (String f : new String[] { "yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d" }) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(f);
				sdf.setLenient(false);
				// Times are kept in seconds since the epoch.
				long t = sdf.parse(text).getTime() / 1000;
				if (wholeday) {
					t = UserApi.day(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(t * 1000)));
					if (end) t = UserApi.next(t) - 1;
				}
				return t;
			} catch (ParseException e) {
				// try the next form
			}
		}
		throw new Fail("时间格式错误");
	}
}
