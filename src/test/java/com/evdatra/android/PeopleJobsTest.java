package com.evdatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.evdatra.android.view.PullDownView;

/** Issue 13, jobs 5 and 6: a user's page, follows and fans, and messages, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest extends JobsTestSupport {
	private JSONObject me, other;

	@Before
	public void users() throws Exception {
		// me and other are registered without a login here. Their tokens come from register until
		// login(me) replaces me's.
		me = register("me@x.cn", "我自己", "category", "1", "wb_access_token", "wb-token-of-me");
		other = register("other@x.cn", "别人", "category", "2");
	}

	/** Job 5: another user's page shows the profile and events; the bar follows, the menu unfollows, share opens once. */
	@Test
	public void otherUsersPageFollowsUnfollowsAndShares() throws Exception {
		// other's event is created with other's register token, before me logs in.
		String eventId = event(other, "周末爬山");
		login(me);
		otherAccountActivity page = Robolectric
				.buildActivity(otherAccountActivity.class, new Intent().putExtra("id", id(other))).setup().get();
		View bar = page.findViewById(R.id.buttom_layout);
		// Waits for both the list and the bar, so the asserts below see the loaded profile and
		// events together.
		until(() -> page.adapterlist.size() == 1 && bar.getVisibility() == View.VISIBLE);
		assertEquals("别人", text(page, R.id.nickname));
		assertEquals("周末爬山", page.adapterlist.get(0).get("title"));
		// The rows keep the id as an Integer while the server answers a string, hence the
		// conversion.
		assertEquals(Integer.valueOf(eventId), page.adapterlist.get(0).get("id"));

		page.findViewById(R.id.attation_btn).performClick();
		// The bar hiding marks the follow as done. The server is then asked directly for other's
		// followers.
		until(() -> bar.getVisibility() == View.GONE);
		assertEquals(id(me), rows("friend/followers2", other, id(other)).getJSONObject(0).getString("id"));

		// the menu now offers 取消关注, which asks first
		page.findViewById(R.id.right2).performClick();
		// Item 0 of the menu is 取消关注, and the positive button confirms it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> bar.getVisibility() == View.VISIBLE);
		assertEquals(0, rows("friend/followers2", other, id(other)).length());

		// Earlier starts are cleared, so started() sees the share screen and the null check below
		// proves it opened only once.
		shadowOf(page).clearNextStartedActivities();
		page.findViewById(R.id.right).performClick();
		// The 300 ms gives a second start, if the tap caused one, time to happen.
		run(300);
		Intent share = started(page, ShareLaifuActivity.class);
		assertTrue(share.getStringExtra("weiboContent").contains("别人"));
		assertNull("the share screen opens once", shadowOf(page).getNextStartedActivity());
	}

	/** Job 5: another user's events by pages: a failed next page, then a pull-down, shows the first page once. */
	@Test
	public void otherUsersEventsRefreshAfterAFailedNextPageWithoutRepeatingRows() throws Exception {
		// Ten events give ten rows. After 新活动 there are eleven, so a list of 10 headed by 新活动
		// shows the first page replaced the old rows instead of adding to them.
		for (int i = 0; i < 10; i++)
			event(other, "活动" + i);
		login(me);
		otherAccountActivity page = Robolectric
				.buildActivity(otherAccountActivity.class, new Intent().putExtra("id", id(other))).setup().get();
		until(() -> page.adapterlist.size() == 10);
		// Without the route the next page is refused, and the toast names the path.
		Object byUser = routes().remove("event/byuser");
		scrollToEnd(page.listView);
		until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("event/byuser"));
		// The same handler object goes back, so the refresh below succeeds.
		routes().put("event/byuser", byUser);
		event(other, "新活动");
		// This calls the private refresh listener directly, as a pull-down gesture would.
		ReflectionHelpers.<PullDownView.OnRefreshListener>getField(page.pullDownView, "mRefreshListener").onRefresh();
		until(() -> "新活动".equals(page.adapterlist.get(0).get("title")));
		assertEquals(10, page.adapterlist.size());
	}

	/** Job 5: while a page's profile could not be loaded, its profile, avatar and share taps do nothing. */
	@Test
	public void pagesWithoutTheirProfileIgnoreTheTapsThatShowIt() throws Exception {
		login(me);
		// The route is gone before the screen opens, so its first profile load fails.
		routes().remove("user/profile2");
		fifthActivity own = Robolectric.buildActivity(fifthActivity.class).setup().get();
		until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("user/profile2"));
		own.findViewById(R.id.my_info).performClick();
		own.findViewById(R.id.avatar_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		otherAccountActivity page = Robolectric
				.buildActivity(otherAccountActivity.class, new Intent().putExtra("id", id(other))).setup().get();
		page.findViewById(R.id.avatar_img).performClick();
		page.findViewById(R.id.right).performClick();
		// Neither screen may have started anything after those taps.
		assertNull(shadowOf(own).getNextStartedActivity());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	/**
	 * Job 5: the own page shows the account menu and counts; fans opens the list, where a fan is
	 * followed back; both tabs switch; another list opened meanwhile leaves this one as it was; the
	 * Weibo invitation is sent.
	 */
	@Test
	public void ownPageFansFollowBackTabsAndWeiboInvite() throws Exception {
		// other follows me before the login, which makes the fan count below "1".
		data("friend/follow", "token", other.getString("token"), "id", id(me));
		login(me);
		// as the login keeps them: the Weibo binding, and the push receiver's new-fans flag
		prefs().edit().putBoolean("sina_binds", true).putBoolean("new_fans_count", true).commit();
		ActivityController<fifthActivity> own = Robolectric.buildActivity(fifthActivity.class).setup();
		fifthActivity page = own.get();
		until(() -> "我自己".equals(text(page, R.id.nickname)));
		assertEquals("1", text(page, R.id.fans_number));
		assertEquals(View.VISIBLE, page.findViewById(R.id.my_account_layout).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.new_fans).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.account_new_text).getVisibility());

		page.findViewById(R.id.my_fans).performClick();
		Intent fans = shadowOf(page).getNextStartedActivity();
		assertEquals(1, fans.getIntExtra("mCurCheckPosition", -1));
		// An empty id asks for the own lists.
		assertEquals("", fans.getStringExtra("id"));
		// Opening the fans list clears the flag. The pause and resume below redraw the badge from
		// it.
		assertFalse(prefs().getBoolean("new_fans_count", true));
		own.pause().resume();
		assertEquals(View.GONE, page.findViewById(R.id.account_new_text).getVisibility());

		ActivityController<MyFansOrAttationActivity> lists = Robolectric
				.buildActivity(MyFansOrAttationActivity.class, fans).setup();
		MyFansOrAttationActivity host = lists.get();
		assertEquals("粉丝", text(host, R.id.title));
		MyFansOrAttationFragment list = shown(host);
		until(() -> list.adapterlist.size() == 1);
		assertEquals("别人", list.adapterlist.get(0).get("name"));
		// attention1_btn marks a fan not yet followed back. After the follow-back it becomes 0.
		assertEquals(R.drawable.attention1_btn, list.adapterlist.get(0).get("addicon"));

		// follow back from the row's button
		list.mAdapter.getView(0, null, list.listView).findViewById(R.id.add_icon).performClick();
		until(() -> Boolean.TRUE.equals(list.adapterlist.get(0).get("followedbyme")));
		assertEquals(0, list.adapterlist.get(0).get("addicon"));
		assertEquals(id(me), rows("friend/followers2", me, id(other)).getJSONObject(0).getString("id"));

		// 关注 then back to 粉丝
		host.findViewById(R.id.attation).performClick();
		// Checking that the fragment differs from list waits for the replacement fragment, not
		// just for data in the old one.
		until(() -> shown(host) != list && shown(host).adapterlist.size() == 1);
		MyFansOrAttationFragment followings = shown(host);
		assertEquals("别人", followings.adapterlist.get(0).get("name"));
		host.findViewById(R.id.fans).performClick();
		until(() -> shown(host) != followings && shown(host).adapterlist.size() == 1);
		MyFansOrAttationFragment back = shown(host);
		assertTrue(back.url.endsWith("friend/followers2"));

		// the other user's followings ([me]) in a second screen leave this fans list ([别人]) as it was
		Robolectric.buildActivity(MyFansOrAttationActivity.class,
				new Intent().putExtra("id", id(other)).putExtra("mCurCheckPosition", 0)).setup();
		// The reload must produce a new row object, which proves it fetched again. 别人 after it
		// proves the second screen's list did not replace this one.
		Object before = back.adapterlist.get(0);
		lists.pause().resume(); // reloads
		until(() -> back.adapterlist.size() == 1 && back.adapterlist.get(0) != before);
		assertEquals("别人", back.adapterlist.get(0).get("name"));

		page.findViewById(R.id.invate_friends).performClick();
		until(() -> prefs().getBoolean("wb_invited", false));
	}

	/**
	 * Job 6: a follow and a sign-up by another user arrive as messages; the badge counts them; opening
	 * one marks it read on the server once, lowers the count once and opens the user or the event.
	 */
	@Test
	public void messagesFromFollowAndSignupAreReadOnceAndOpenTheirTarget() throws Exception {
		// The sign-up comes after the follow, so the list shows it first, at 0, and the follow at
		// 1.
		String eventId = event(me, "读书会");
		data("friend/follow", "token", other.getString("token"), "id", id(me));
		data("event/signup", "token", other.getString("token"), "id", eventId, "num", "1");
		login(me);
		// The count is kept as a string.
		prefs().edit().putString("unread_message_count", "2").commit(); // as the push receiver keeps it
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
		MessageActivity page = c.get();
		until(() -> page.adapterlist.size() == 2);
		assertEquals("别人 报名了你的活动 读书会", page.adapterlist.get(0).get("title"));
		assertEquals("别人 关注了你", page.adapterlist.get(1).get("title"));
		assertEquals("2", text(page, R.id.message_new_text));

		// The second click hits an already read message, so the count must stay "1" and the server
		// must be told only once.
		for (int i = 0; i < 2; i++) { // the follow message, unread then read
			page.listView.performItemClick(null, 1, 1);
			assertEquals(id(other), started(page, otherAccountActivity.class).getStringExtra("id"));
			assertEquals("1", prefs().getString("unread_message_count", null));
			assertEquals(0, page.adapterlist.get(1).get("arrow_img"));
		}
		assertFalse(rows("message/list", me, null).getJSONObject(1).getBoolean("unread"));
		assertTrue(rows("message/list", me, null).getJSONObject(0).getBoolean("unread"));
		// pause and resume redraw the badge from the prefs.
		c.pause().resume();
		assertEquals("1", text(page, R.id.message_new_text));

		page.listView.performItemClick(null, 0, 0);
		assertEquals(eventId, started(page, EventDetailActivity.class).getStringExtra("id"));
		c.pause().resume();
		// With no unread messages left, the badge is hidden, not shown as "0".
		assertEquals(View.GONE, page.findViewById(R.id.message_new_text).getVisibility());
	}

	// ---- helpers ------------------------------------------------------------------------------

	private static MyFansOrAttationFragment shown(MyFansOrAttationActivity host) {
		return (MyFansOrAttationFragment) host.getSupportFragmentManager().findFragmentById(R.id.details);
	}

	/** A calendar of the user's own with one event that takes sign-ups, a week from now; answers its id. */
	private String event(JSONObject user, String name) throws Exception {
		data("calendar/create", "token", user.getString("token"), "name", name + "日历");
		// Month, day, hour and minute are written without zero padding.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d H:m");
		// 7 × 86400000 ms is one week ahead, and the end is 7200000 ms, two hours, after the
		// start.
		long week = System.currentTimeMillis() + 7L * 86400000;
		return obj("event/create2", "token", user.getString("token"), "name", name, "start_time",
				f.format(new Date(week)), "end_time", f.format(new Date(week + 7200000)), "signup", "yes")
				.getString("id");
	}

	private static String id(JSONObject login) throws Exception {
		return login.getString("user_id");
	}

	/** A list the server answers for the user (id null = none given). */
	private JSONArray rows(String path, JSONObject as, String id) throws Exception {
		// With a null id only the token is sent.
		return id == null ? array(path, "token", as.getString("token"))
				: array(path, "token", as.getString("token"), "id", id);
	}
}
