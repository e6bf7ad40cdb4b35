/*
 * Robolectric tests that drive the discover tab, a category's hot-user list, the friends and city
 * feeds, the search screen and the QR scanner against an in-process server. Each test seeds
 * accounts and records through the `register`, `data` and `obj` helpers, optionally logs in, opens
 * a screen and then polls with `until` while loads finish asynchronously. It then clicks views and
 * checks texts, started intents, toasts and alert dialogs. Logged-out runs also check that guarded
 * views only show the login notice and start nothing. The private helpers at the end open the tab,
 * build NV21 camera frames around a PNG, and download bytes from a URL.
 */
package com.evdatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.evdatra.android.view.PullDownView;
import com.evdatra.android.zxing.CaptureActivity;

/** Issue 13, jobs 1-4: discover, the feeds, search and the QR scanner, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest extends JobsTestSupport {

	/** Job 1: categories with the banner; a category's hot users; logged out, the join bar and the login notice. */
	@Test
	public void discoverListsCategoriesAndTheirHotUsersAndAsksToLogInForTheRest() throws Exception {
		// Both users are in category 1 and one is also in category 2, so the first category row
		// counts 2 and its hot-user list has exactly two rows.
		register("run@x.cn", "跑者", "category", "1");
		register("ball@x.cn", "球迷", "category", "1,2");
		Activity found = discover();
		assertEquals(View.VISIBLE, found.findViewById(R.id.join_evdatra).getVisibility());
		ListView list = feeds(found);
		// The category list loads asynchronously; waiting here keeps the row and banner lookups
		// below from reading an empty adapter.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		assertEquals("春季徒步", text(found, R.id.banner_title_text));
		View sport = row(list, 0);
		assertEquals("运动", text(sport, R.id.title_text));
		assertEquals("2", text(sport, R.id.num_text));
		// The row's "all" view starts `UserListActivity` with the category id as the "id" extra.
		// That intent is then opened for real to check the list it loads.
		sport.findViewById(R.id.all_view).performClick();
		Intent hot = started(found, UserListActivity.class);
		assertEquals("1", hot.getStringExtra("id"));
		Activity users = open(UserListActivity.class, hot);
		ListView rows = feeds(users);
		until(() -> rows(rows) == 2);
		assertEquals("运动", text(users, R.id.title));
		// Compared as sets because the order of the hot users is not part of the check.
		assertEquals(new HashSet<String>(Arrays.asList("跑者", "球迷")), new HashSet<String>(Arrays.asList(
				text(row(rows, 0), R.id.title), text(row(rows, 1), R.id.title))));

		// logged out: the banner, the feeds tabs, search and scan only tell to log in
		View[] guarded = { list.findViewById(R.id.imagView), found.findViewById(R.id.second_tab),
				found.findViewById(R.id.search_layout), found.findViewById(R.id.ewm_btn) };
		// Each guarded view is clicked in turn. The alert must carry the login notice, and no
		// activity may be queued.
		for (View v : guarded) {
			v.performClick();
			run(0);
			assertEquals(found.getString(R.string.login_laifu_notice), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			// Resetting after the dismiss makes the next iteration read the dialog its own click
			// produced, not this one.
			ShadowAlertDialog.reset();
			// `getNextStartedActivity` takes the intent off the queue; null means the click was
			// stopped before any navigation.
			assertNull(shadowOf(found).getNextStartedActivity());
		}
		// The login and register buttons stay usable while logged out. Register passes type
		// "email" to the e-mail registration screen.
		found.findViewById(R.id.login_btn).performClick();
		started(found, EntryLaifuLoginActivity.class);
		found.findViewById(R.id.register_btn).performClick();
		assertEquals("email", started(found, EmailRegisterActivity.class).getStringExtra("type"));
	}

	/** Job 1: a category's hot users by pages: a failed next page, then a pull-down, shows the first page once; an empty last page keeps the rows. */
	@Test
	public void hotUsersPageThroughFailedAndEmptyPagesWithoutLosingOrRepeatingRows() throws Exception {
		// Twenty users in category 1 fill the first load, which the wait below expects in full.
		for (int i = 0; i < 20; i++)
			register("u" + i + "@x.cn", "用户" + i, "category", "1");
		UserListActivity users = open(UserListActivity.class,
				new Intent(ctx, UserListActivity.class).putExtra("id", "1").putExtra("title", "运动"));
		ListView rows = feeds(users);
		until(() -> rows(rows) == 20);
		// Taking the hot-user route out of the server's route map makes the next-page request
		// fail. The saved handler is put back before the pull-down, so only that page fails.
		Object hot = routes().remove("category/hotuser");
		scrollToEnd(rows);
		// The failure toast carries the route's name, which is how the test knows the failed page
		// has been answered.
		until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("category/hotuser"));
		routes().put("category/hotuser", hot);
		// The refresh listener is a private field of `PullDownView`, so it is read by reflection
		// and called directly in place of a pull gesture.
		ReflectionHelpers.<PullDownView.OnRefreshListener>getField(users.pullDownView, "mRefreshListener").onRefresh();
		// Waiting for both the refresh flag and the loading dialog to clear means the reload is
		// complete. The count then proves the first page was not appended a second time (20, not
		// 40).
		until(() -> !users.isRefresh && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(20, rows(rows));

		scrollToEnd(rows); // the next page is empty
		// `isRefresh` is already true right after the scroll, showing a page request is in flight.
		// When it clears, the empty answer has left the 20 rows untouched.
		assertTrue(users.isRefresh);
		until(() -> !users.isRefresh);
		assertEquals(20, rows(rows));
	}

	/** Job 2 (logged in: the slide, the scanner entry): the friends feed shows what the followed users did, the city feed what happened in my city. */
	@Test
	public void feedsShowFriendsAndCityCalendars() throws Exception {
		// The third user is in another category, so it reaches my feeds only through the shared
		// city, not through a follow.
		JSONObject me = register("me@x.cn", "我", "category", "1"), friend = register("fr@x.cn", "好友", "category", "1"),
				local = register("lo@x.cn", "邻居", "category", "2");
		// Both profiles get the same city code, which is what puts the local calendar, created
		// with that city, into my city feed.
		data("user/profile", "token", me.getString("token"), "city", "440100");
		data("user/profile", "token", local.getString("token"), "city", "440100");
		// Following the friend is what puts the friend's calendar into the friends feed.
		data("friend/follow", "token", me.getString("token"), "id", friend.getString("user_id"));
		data("calendar/create", "token", friend.getString("token"), "name", "好友的日历");
		data("calendar/create", "token", local.getString("token"), "name", "广州同城日历", "city", "440100");
		login(me);
		Activity found = discover();
		assertEquals(View.GONE, found.findViewById(R.id.join_evdatra).getVisibility());
		ListView categories = feeds(found);
		until(() -> categories.getAdapter() != null && categories.getHeaderViewsCount() > 0);
		categories.findViewById(R.id.imagView).performClick();
		// The banner's link is the server's URL prefix joined to the slide's relative target.
		assertEquals(server.urlPrefix() + "n/101", started(found, AdviseDetailActivity.class).getStringExtra("link"));
		found.findViewById(R.id.ewm_btn).performClick();
		started(found, CaptureActivity.class);
		// Tab ids are kept as strings so one array can carry the id, the expected nickname and the
		// calendar name; they are parsed back when clicked.
		String[][] tabs = { { "" + R.id.second_tab, "好友", "好友的日历" }, { "" + R.id.third_tab, "邻居", "广州同城日历" } };
		for (String[] tab : tabs) {
			found.findViewById(Integer.parseInt(tab[0])).performClick();
			run(0);
			ListView list = feeds(found);
			// Each feed is expected to hold exactly the one calendar seeded for it.
			until(() -> rows(list) == 1);
			View row = row(list, 0);
			assertEquals(tab[1], text(row, R.id.nickname));
			assertEquals(found.getString(R.string.created), text(row, R.id.action));
			assertEquals(tab[2], text(row, R.id.calendar_name));
		}
	}

	/** Job 3: an empty query is refused; users and calendars found open the user's page, my calendar or another's about page. */
	@Test
	public void searchFindsUsersAndCalendarsAndOpensThem() throws Exception {
		// The query "山地车" matches the rider's nickname and both calendar names, but not my own
		// nickname. So the user tab shows one row and the calendar tab two.
		JSONObject me = register("se@x.cn", "搜索者", "category", "1"), rider = register("ri@x.cn", "山地车手", "category", "1");
		JSONObject theirs = obj("calendar/create", "token", rider.getString("token"), "name", "山地车日历");
		JSONObject mine = obj("calendar/create", "token", me.getString("token"), "name", "山地车俱乐部");
		login(me);
		Activity found = discover();
		found.findViewById(R.id.search_layout).performClick();
		Activity search = next(found, ForthActivity.class);
		ListView list = feeds(search);
		search.findViewById(R.id.search_text).performClick();
		// An empty query only shows a toast; after letting time pass the list is still empty, so
		// no search was sent.
		assertEquals(search.getString(R.string.no_empty_input), ShadowToast.getTextOfLatestToast());
		run(300);
		assertEquals(0, rows(list));

		((EditText) search.findViewById(R.id.input_edit)).setText("山地车");
		search.findViewById(R.id.search_text).performClick();
		until(() -> rows(list) == 1);
		assertEquals("山地车手", text(row(list, 0), R.id.title));
		// The user result opens the other user's page, keyed by that user's id.
		list.performItemClick(null, 0, 0);
		assertEquals(rider.getString("user_id"), started(search, otherAccountActivity.class).getStringExtra("id"));

		// The first tab switches the search to calendar results.
		search.findViewById(R.id.first_tab).performClick();
		until(() -> rows(list) == 2);
		String[] ids = { mine.getString("id"), theirs.getString("id") };
		Class<?>[] opens = { TimeTableDetailActivity.class, AboutUsActivity.class };
		for (int i = 0; i < 2; i++) {
			// The two calendar rows may come in either order, so the expected target is chosen by
			// title. My own calendar opens `TimeTableDetailActivity`, the other user's opens
			// `AboutUsActivity`.
			int row = text(row(list, i), R.id.title).equals("山地车俱乐部") ? 0 : 1;
			list.performItemClick(null, i, i);
			assertEquals(ids[row], started(search, opens[row]).getStringExtra("id"));
		}
	}

	/** Job 4: the server's QR code of a user, then of a calendar, shown to the camera, opens that page. */
	@Test
	public void scanningTheServersQrCodeOpensTheUserOrTheCalendar() throws Exception {
		JSONObject owner = register("scan@x.cn", "扫码人", "category", "1");
		JSONObject calendar = obj("calendar/create", "token", owner.getString("token"), "name", "二维码日历");
		// Each case pairs a QR image URL from the server with the id the opened page must receive.
		String[][] cases = { { owner.getJSONObject("user").getString("qrcode"), owner.getString("user_id") },
				{ calendar.getString("qrcode"), calendar.getString("id") } };
		Class<?>[] opens = { otherAccountActivity.class, AboutUsActivity.class };
		for (int i = 0; i < 2; i++) {
			String[] c = cases[i];
			// A fresh scanner per case, since a successful decode finishes the activity.
			Activity scanner = open(CaptureActivity.class, null);
			SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
			// Robolectric's fake surface holder does not call its callbacks by itself. Calling
			// `surfaceCreated` here runs the scanner's surface setup, after which its camera field
			// is read.
			for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
				cb.surfaceCreated(preview.getHolder());
			Camera camera = ReflectionHelpers.getField(scanner, "camera");
			Camera.Parameters p = camera.getParameters();
			// The preview size must match the 640×480 frames built by `frame`, or the frame bytes
			// would not line up with the decoder's view of them.
			p.setPreviewSize(640, 480);
			camera.setParameters(p);
			// a blank frame first: nothing opens, the scanner asks for the next frame
			shadowOf(camera).invokePreviewCallback(frame(null, 640, 480));
			run(300);
			assertNull(shadowOf(scanner).getNextStartedActivity());
			// The QR image is downloaded from the server and centred in a white frame before being
			// fed to the preview callback.
			shadowOf(camera).invokePreviewCallback(frame(get(c[0]), 640, 480));
			// The scanner finishes once it has decoded a code and started the target page.
			until(scanner::isFinishing);
			assertEquals(c[1], started(scanner, opens[i]).getStringExtra("id"));
		}
	}

	/** Job 1 (logged out): a refresh with one more slide gets its dot; a feeds tab kept over a recreate still asks to log in. */
	@Test
	public void refreshedBannerGetsADotPerSlideAndARecreatedFeedsTabAsksToLogIn() throws Exception {
		// Built through a controller so the activity can later be recreated in place.
		ActivityController<FoundAndSearchActivity> c = Robolectric.buildActivity(FoundAndSearchActivity.class).setup();
		FoundAndSearchActivity found = c.get();
		ListView list = feeds(found);
		until(() -> list.getHeaderViewsCount() > 0);
		// `store("data")` is the server's live data, so appending a slide changes what the next
		// discover request returns.
		JSONObject data = store("data");
		data.getJSONObject("discover").getJSONArray("slide").put(new JSONObject("{\"art\": \"5B8DD9-640x260\", \"target_type\": \"url\", \"target\": \"n/102\", \"title\": \"三\"}"));
		ViewPager banner = (ViewPager) list.findViewById(R.id.big_gallery);
		((PullDownView.OnRefreshListener) ReflectionHelpers.getField(found.findViewById(R.id.feeds), "mRefreshListener")).onRefresh();
		until(() -> banner.getAdapter().getCount() == 3);
		// Moving to the last slide checks that the index layout holds one dot per slide: three
		// after the refresh.
		banner.setCurrentItem(2);
		assertEquals(3, ((LinearLayout) list.findViewById(R.id.bannerIndexLayout)).getChildCount());

		found.findViewById(R.id.second_tab).performClick();
		// Reset after the tab click so the dialog checked below is the one shown after the
		// recreate, not the one from the click.
		ShadowAlertDialog.reset();
		c.recreate();
		run(200);
		assertEquals(found.getString(R.string.login_laifu_notice), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// After the recreate the details container still holds `FoundFragment`, so the guarded tab
		// did not replace it.
		assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.details) instanceof FoundFragment);
	}

	/** Job 2: the friends feed keeps the calendar's place, and coming back shows it from the first page again. */
	@Test
	public void friendsFeedKeepsThePlaceAndComesBackFromTheFirstPage() throws Exception {
		JSONObject me = register("pg@x.cn", "我", "category", "1"), friend = register("pf@x.cn", "好友", "category", "1");
		data("friend/follow", "token", me.getString("token"), "id", friend.getString("user_id"));
		for (int i = 0; i < 10; i++)
			data("calendar/create", "token", friend.getString("token"), "name", "日历" + i);
		// The eleventh calendar, created last and the only one with a place, is expected as the
		// first row of the first ten.
		data("calendar/create", "token", friend.getString("token"), "name", "西湖日历", "lat", "30", "lng", "120", "place", "西湖");
		login(me);
		ActivityController<FoundAndSearchActivity> c = Robolectric.buildActivity(FoundAndSearchActivity.class).setup();
		c.get().findViewById(R.id.second_tab).performClick();
		run(0);
		ListView list = feeds(c.get());
		until(() -> rows(list) == 10);
		ThirdActivity feed = (ThirdActivity) c.get().getSupportFragmentManager().findFragmentById(R.id.details);
		// `adapterlist` is the feed fragment's backing list of row maps, read by reflection to
		// check the location field.
		List<Map<String, Object>> rows = ReflectionHelpers.getField(feed, "adapterlist");
		assertEquals("西湖", rows.get(0).get("location"));
		// Reporting first 0, visible 10 and total 10 signals the end of the list. That fetches the
		// next page with the eleventh calendar.
		feed.scorllListener.onScroll(list, 0, 10, 10);
		until(() -> rows(list) == 11);
		// Pausing and resuming makes the feed load its first page again, so the count drops back
		// to 10 with the newest calendar on top.
		c.pause().resume();
		until(() -> rows(list) == 10);
		assertEquals("西湖日历", text(row(list, 0), R.id.calendar_name));
	}

	// ---- helpers ------------------------------------------------------------------------------

	/** The discover tab, its first fragment settled. */
	private static Activity discover() throws Exception {
		Activity found = open(FoundAndSearchActivity.class, null);
		run(200);
		return found;
	}

	/** A camera preview frame (NV21) of the picture centred on a white field; null = blank. */
	private static byte[] frame(byte[] png, int w, int h) throws Exception {
		// NV21 holds w·h luma bytes followed by w·h/2 interleaved chroma bytes; for 640×480 that
		// is 307200 + 153600 = 460800 bytes.
		byte[] f = new byte[w * h * 3 / 2];
		// Luma 255 makes every pixel white.
		Arrays.fill(f, (byte) 255);
		// Chroma 128 is the neutral value, so the colour plane adds no tint.
		Arrays.fill(f, w * h, f.length, (byte) 128);
		if (png != null) {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
			// Centring offsets: an image 200 pixels wide gives x0 = (640 − 200) / 2 = 220.
			int x0 = (w - img.getWidth()) / 2, y0 = (h - img.getHeight()) / 2;
			for (int y = 0; y < img.getHeight(); y++)
				for (int x = 0; x < img.getWidth(); x++)
					f[(y0 + y) * w + x0 + x] = (byte) (img.getRGB(x, y) & 0xff);
		}
		return f;
	}

	/**
	 * Reads the whole response body at the URL; used to fetch QR images from the server.
	 */
	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
