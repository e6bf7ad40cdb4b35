package com.evdatra.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatra.android.tool.Constant;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.server.ReplacementServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Issue 9 (the start and the bottom bar) and issue 13 job 7 (news), from the launcher on. Screens
 * are named by class name, so this compiles while some of them still wait outside the build.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	private static final String P = "com.evdatra.android.";
	private ReplacementServer server;
	private Context ctx;
	private ActivityController<Activity> ctl;

	@Before
	public void start() throws Exception {
		server = new ReplacementServer().start(0);
		Constant.URL_PREFIX = server.urlPrefix();
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		server.stop();
	}

	private void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		ctl = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		return ctl.setup().get();
	}

	/** What the activity started next; fails unless it is the named screen. */
	private Intent started(Activity from, String screen) throws InterruptedException {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(P + screen, i.getComponent().getClassName());
		return i;
	}

	/** The user's tap on the app's icon: the manifest's MAIN/LAUNCHER activity, then its hand-over. */
	private Activity home() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
		main.setClassName(ctx, ctx.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
		Activity welcome = open(main);
		assertEquals(P + "WelcomeActivity", welcome.getClass().getName());
		assertEquals(welcome.getString(R.string.welcome_tolivestore), text(welcome, R.id.texttop));
		assertNull("the welcome page has no bar", welcome.findViewById(R.id.index_view));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = started(welcome, "IndexActivity");
		assertEquals(Intent.ACTION_MAIN, next.getAction());
		assertTrue(welcome.isFinishing());
		return open(next);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int drawn(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void logIn() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.URL_PREFIX + "auth/register2").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("username=home@example.com&password=secret1&nickname=%E5%B0%8F%E7%A6%8F".getBytes());
		JSONObject d = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data");
		AccessTokenKeeper.setLaifuToken(ctx, d.getString("user_id"), d.getString("token"), Long.MAX_VALUE);
		GlobaleData.setFirstLogin(ctx, false);
	}

	@Test
	public void firstStartShowsTheHomeWithTheBarAndOpensTheLoginOnce() throws Exception {
		Activity index = home();
		ActivityController<Activity> home = ctl;
		assertEquals(View.VISIBLE, index.findViewById(R.id.index_view).getVisibility());
		assertEquals(R.drawable.bottom_calendar_on_btn, drawn(index, R.id.index_image));
		assertEquals(R.drawable.bottom_discover_off_btn, drawn(index, R.id.second_image));

		Activity login = open(started(index, "LoginTestActivity"));
		login.findViewById(R.id.close_btn).performClick();
		assertTrue(login.isFinishing());
		home.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("closing the login screen stays on the home", shadowOf(index).peekNextStartedActivity());
	}

	@Test
	public void loggedInStartStaysOnTheHomeAndEachSlotOpensItsRoot() throws Exception {
		logIn();
		Activity index = home();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("no login for a signed-in user", shadowOf(index).peekNextStartedActivity());

		int[] slots = { R.id.index_view, R.id.second_view, R.id.third_view, R.id.forth_view, R.id.fifth_view };
		String[] roots = { "SecondListActivity", "FoundAndSearchActivity", "MessageActivity", "fifthActivity",
				"CreatTimeTableActivity" };
		for (int i = 0; i < slots.length; i++) {
			index.findViewById(slots[i]).performClick();
			Intent root = started(index, roots[i]);
			assertTrue((root.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
	}

	@Test
	public void newsHomeOpensTheAdACategoryAndAnItemWithItsImages() throws Exception {
		logIn();
		Activity index = home();
		ListView rows = ((com.evdatra.android.view.PullDownView) index.findViewById(R.id.feeds)).getListView();
		until(() -> rows.getCount() - rows.getFooterViewsCount() == 3
				&& index.findViewById(R.id.advise_view).getVisibility() == View.VISIBLE);

		index.findViewById(R.id.advise_view).performClick();
		Activity ad = open(started(index, "AdviseDetailActivity"));
		assertEquals(server.urlPrefix() + "n/107",
				shadowOf((WebView) ad.findViewById(R.id.web_detail)).getLastLoadedUrl());

		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("今日推荐", ((TextView) first.findViewById(R.id.title)).getText().toString());
		first.findViewById(R.id.all).performClick();
		Activity list = open(started(index, "RibaoListActivity"));
		assertEquals("今日推荐", text(list, R.id.title));
		ListView items = ((com.evdatra.android.view.PullDownView) list.findViewById(R.id.feeds)).getListView();
		until(() -> items.getCount() - items.getFooterViewsCount() == 3);
		View row = items.getAdapter().getView(2, null, items);
		assertEquals("春季徒步路线推荐", ((TextView) row.findViewById(R.id.news_title)).getText().toString());

		items.performItemClick(row, 2, 2);
		Intent detail = started(list, "RibaoDetailActivity");
		assertEquals("link", detail.getStringExtra("type"));
		Activity item = open(detail);
		assertEquals(server.urlPrefix() + "n/101",
				shadowOf((WebView) item.findViewById(R.id.web_detail)).getLastLoadedUrl());
		assertEquals(1, ((Gallery) item.findViewById(R.id.pic_gallery)).getAdapter().getCount());
		assertEquals("1/1", text(item, R.id.current_page));
	}
}
