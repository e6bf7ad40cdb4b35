package com.evdatra.server;

// Stands in for the app's own server (part of the replacement server): category/*, district/all, news/*,
// ad/index, river/* and app/version, from data.json and the state.

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evdatra.server.ReplacementServer.Req;
import com.evdatra.server.Store.Act;
import com.evdatra.server.Store.Calendar;
import com.evdatra.server.Store.Event;
import com.evdatra.server.Store.User;

class InfoApi {

	static void register(ReplacementServer s) {
		Store st = s.store;
		s.routes.put("category/all", r -> {
			JSONArray all = new JSONArray(), cats = st.data.optJSONArray("categories");
			for (int i = 0; i < cats.length(); i++)
				all.put(Store.o("id", cats.optJSONObject(i).optInt("id"), "name", cats.optJSONObject(i).optString("name")));
			return Store.o("all", all);
		});
		s.routes.put("category/top", r -> {
			JSONArray out = new JSONArray(), cats = st.data.optJSONArray("categories");
			for (int i = 0; i < cats.length(); i++) {
				JSONObject c = cats.optJSONObject(i);
				List<User> users = usersIn(st, c.optInt("id"));
				JSONArray us = new JSONArray();
				for (User u : users.subList(0, Math.min(10, users.size())))
					us.put(Store.o("id", "" + u.id, "nickname", u.nick, "avatar_small", u.avatar));
				out.put(Store.o("id", "" + c.optInt("id"), "name", c.optString("name"), "image", st.art(c.optString("art")),
						"users_count", users.size(), "users", us));
			}
			return out;
		});
		s.routes.put("category/hotuser", r -> {
			JSONArray out = new JSONArray();
			for (User u : r.page(usersIn(st, r.i("id", -1)))) {
				Event next = null, latest = null;
				for (Event e : st.events.values())
					if (e.ownerId == u.id) {
						latest = e;
						if (e.start >= Store.now() && (next == null || e.start < next.start)) next = e;
					}
				Event e = next != null ? next : latest;
				out.put(Store.o("id", "" + u.id, "username", u.username, "nickname", u.nick, "avatar_large", u.avatar,
						"avatar_small", u.avatar, "has_new", latest != null && Store.now() - latest.createTime < 3 * 86400,
						"v", u.v, "event", e == null
								? Store.o("id", "", "name", "", "time", "", "cover", "", "start_time_str", "")
								: Store.o("id", "" + e.id, "name", e.name, "time", Store.timeText(e), "cover", e.cover,
										"start_time_str", Store.date(e.start, "MM-dd HH:mm"))));
			}
			return out;
		});
		s.routes.put("category/discover", r -> {
			JSONObject d = st.data.optJSONObject("discover");
			JSONArray cats = new JSONArray(), all = st.data.optJSONArray("categories");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.optJSONObject(i);
				JSONObject o = Store.o("id", "" + c.optInt("id"), "name", c.optString("name"), "image",
						st.art(c.optString("art")), "users_count", "" + usersIn(st, c.optInt("id")).size());
				if (c.has("span")) Store.put(o, "span", links(st, c.optJSONArray("span")));
				cats.put(o);
			}
			return Store.o("slide", links(st, d.optJSONArray("slide")), "categories", cats);
		});
		s.routes.put("district/all", r -> Store.o("all", districts(st.data.optJSONArray("districts"), 0)));
		s.routes.put("news/index", r -> {
			JSONArray out = new JSONArray(), cats = st.data.optJSONArray("news_categories");
			for (int i = 0; i < cats.length(); i++) {
				JSONObject c = cats.optJSONObject(i);
				List<JSONObject> items = news(st, c.optInt("id"));
				JSONArray ns = new JSONArray();
				for (JSONObject n : items.subList(0, Math.min(3, items.size())))
					ns.put(n);
				out.put(Store.o("id", "" + c.optInt("id"), "name", c.optString("name"), "news", ns));
			}
			return out;
		});
		s.routes.put("news/category", r -> new JSONArray(r.page(news(st, r.i("category_id", -1)))));
		s.routes.put("news/ad", r -> {
			JSONObject ad = st.data.optJSONObject("news_ad");
			return ad == null ? JSONObject.NULL : Store.o("url", target(st, "url", ad.optString("url")), "image", st.art(ad.optString("art")));
		});
		s.routes.put("ad/index", r -> {
			JSONObject ad = st.data.optJSONObject("ad_index");
			if (ad == null) return JSONObject.NULL;
			return Store.o("slide", links(st, ad.optJSONArray("slide")), "banner",
					links(st, new JSONArray().put(ad.optJSONObject("banner"))).opt(0), "span",
					links(st, ad.optJSONArray("span")));
		});
		s.routes.put("river/friends", r -> {
			User me = r.need();
			List<Integer> who = new ArrayList<Integer>();
			for (User u : st.followings(me))
				who.add(u.id);
			return river(st, r, who, null);
		});
		s.routes.put("river/city", r -> river(st, r, null, r.need().city));
		s.routes.put("app/version", r -> {
			JSONObject a = st.data.optJSONObject("app");
			return Store.o("version", a.optString("version"), "build", a.optString("build"), "deprecated",
					a.optString("deprecated"), "description", a.optString("description"), "url",
					s.url("files/" + a.optString("file")), "should_update", a.optBoolean("should_update"),
					"force_update", a.optBoolean("force_update"));
		});
	}

	/** Registered users having the category, most followed first. */
	static List<User> usersIn(Store st, int category) {
		List<User> out = new ArrayList<User>();
		for (User u : st.users.values())
			if (u.categories.contains(category)) out.add(u);
		out.sort((a, b) -> st.followers(b).size() - st.followers(a).size());
		return out;
	}

	/** Slides, banners and spans of the data file: art drawn by the server, "url" targets made absolute. */
	static JSONArray links(Store st, JSONArray a) {
		JSONArray out = new JSONArray();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject l = a.optJSONObject(i);
			JSONObject o = Store.o("image", st.art(l.optString("art")), "target_type", l.optString("target_type"),
					"target", target(st, l.optString("target_type"), l.optString("target")));
			if (l.has("title")) Store.put(o, "title", l.optString("title"), "subtitle", l.optString("subtitle"));
			out.put(o);
		}
		return out;
	}

	static String target(Store st, String type, String target) {
		return type.equals("url") && !target.startsWith("http") ? st.server.url(target) : target;
	}

	/** The district tree; areas and provinces always carry a children array. */
	static JSONArray districts(JSONArray a, int depth) {
		JSONArray out = new JSONArray();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject n = a.optJSONObject(i), o = Store.o("id", n.optInt("id"), "name", n.optString("name"));
			if (depth < 2) Store.put(o, "children", districts(n.optJSONArray("children"), depth + 1));
			out.put(o);
		}
		return out;
	}

	/** The news of a category, newest first. */
	static List<JSONObject> news(Store st, int category) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = st.data.optJSONArray("news");
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optInt("category") == category) out.add(0, newsJson(st, all.optJSONObject(i)));
		return out;
	}

	static JSONObject newsJson(Store st, JSONObject n) {
		JSONArray images = new JSONArray(), arts = n.optJSONArray("images");
		for (int i = 0; arts != null && i < arts.length(); i++)
			images.put(st.art(arts.optString(i)));
		int id = n.optInt("id");
		return Store.o("id", "" + id, "title", n.optString("title"), "source", n.optString("source"), "source_link",
				n.optString("source_link"), "view_count", "" + n.optInt("view_count"), "time", n.optString("time"),
				"cover", st.art(n.optString("art")), "link", st.server.url("n/" + id), "content", n.optString("content"),
				"type", n.optString("type"), "images", images);
	}

	static JSONObject newsItem(Store st, int id) {
		JSONArray all = st.data.optJSONArray("news");
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optInt("id") == id) return all.optJSONObject(i);
		return null;
	}

	/** Calendars created or joined, newest first: by the given users, or by users or calendars of the city. */
	static JSONArray river(Store st, Req r, List<Integer> who, String city) {
		List<Act> list = new ArrayList<Act>();
		for (Act a : st.acts) {
			User u = st.users.get(a.userId);
			Calendar c = st.calendars.get(a.calendarId);
			if (who != null ? who.contains(a.userId) : u.city.equals(city) || c.city.startsWith(city) && !city.isEmpty())
				list.add(0, a);
		}
		JSONArray out = new JSONArray();
		for (Act a : r.page(list))
			out.put(Store.o("action", a.action, "time", ago(a.time), "user", st.row(st.users.get(a.userId), r.me),
					"calendar", st.calendar(st.calendars.get(a.calendarId), r.me)));
		return out;
	}

	static String ago(long t) {
		long d = Store.now() - t;
		if (d < 60) return "刚刚";
		if (d < 3600) return d / 60 + "分钟前";
		if (d < 86400) return d / 3600 + "小时前";
		return Store.date(t, "MM-dd HH:mm");
	}
}
