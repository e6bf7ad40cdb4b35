/*
 * Drives the app from its launcher intent through the welcome screen into the home activity under
 * Robolectric. It then checks the bottom bar, the one-time login prompt, the five bar slots, and
 * the news feed down to an item's detail page. Every test enters through home(), which resolves
 * the launcher intent, opens the welcome page, advances the main looper two seconds, and builds
 * the home from the intent the welcome page sent. home() keeps that controller in a field so later
 * lifecycle calls can use it. Tests that need a signed-in user call logIn() before home().
 */
package com.evdatra.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 9 (the start and the bottom bar) and issue 13 job 7 (news), from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends JobsTestSupport {
	/**
	 * Controller of the home activity built by home(). It is kept so a test can drive the
	 * lifecycle afterwards, as the first test does with pause().resume(). It is null until home()
	 * runs.
	 */
	private ActivityController<IndexActivity> home;

	/** The user's tap on the app's icon: the manifest's MAIN/LAUNCHER activity, then its hand-over. */
	private IndexActivity home() throws Exception {
		Intent main = launcher();
		assertEquals(WelcomeActivity.class.getName(), main.getComponent().getClassName());
		Activity welcome = open(WelcomeActivity.class, main);
		assertEquals(welcome.getString(R.string.welcome_tolivestore), text(welcome, R.id.texttop));
		assertNull("the welcome page has no bar", welcome.findViewById(R.id.index_view));
		// Runs everything the welcome page scheduled within two seconds. After this the page is
		// expected to have started the home and to be finishing itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = started(welcome, IndexActivity.class);
		assertEquals(Intent.ACTION_MAIN, next.getAction());
		assertTrue(welcome.isFinishing());
		// The home is built from the exact intent the welcome page sent, so its action and extras
		// are those of a real start. setup() takes it through create, start and resume.
		home = Robolectric.buildActivity(IndexActivity.class, next).setup();
		return home.get();
	}

	private int drawn(Activity a, int id) {
		// Reads, through Robolectric's shadow, the drawable resource id an ImageView was filled
		// from. A bar slot's on or off image is checked this way.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void logIn() throws Exception {
		login(register("home@example.com", "小福"));
		// Besides signing in, sets the first-login flag to false before the home is started.
		GlobaleData.setFirstLogin(ctx, false);
	}

	@Test
	public void firstStartShowsTheHomeWithTheBarAndOpensTheLoginOnce() throws Exception {
		Activity index = home();
		assertEquals(View.VISIBLE, index.findViewById(R.id.index_view).getVisibility());
		assertEquals(R.drawable.bottom_calendar_on_btn, drawn(index, R.id.index_image));
		assertEquals(R.drawable.bottom_discover_off_btn, drawn(index, R.id.second_image));

		Activity login = next(index, LoginTestActivity.class);
		login.findViewById(R.id.close_btn).performClick();
		assertTrue(login.isFinishing());
		// Pausing and resuming the home stands for returning to it once the login screen closes.
		// The idle then runs anything posted on resume, after which no further activity may have
		// been started.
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

		// Slots and roots pair by index, so the i-th slot must start the i-th root. For example,
		// index 2 (third_view) must start MessageActivity.
		int[] slots = { R.id.index_view, R.id.second_view, R.id.third_view, R.id.forth_view, R.id.fifth_view };
		Class<?>[] roots = { SecondListActivity.class, FoundAndSearchActivity.class, MessageActivity.class,
				fifthActivity.class, CreatTimeTableActivity.class };
		for (int i = 0; i < slots.length; i++) {
			index.findViewById(slots[i]).performClick();
			Intent root = started(index, roots[i]);
			// FLAG_ACTIVITY_CLEAR_TOP is tested as a single bit, so other flags may be set
			// alongside it.
			assertTrue((root.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
	}

	@Test
	public void newsHomeOpensTheAdACategoryAndAnItemWithItsImages() throws Exception {
		logIn();
		Activity index = home();
		ListView rows = feeds(index);
		// until() is given the condition that the feed lists three rows and the ad banner is
		// visible. Nothing is clicked before that holds.
		until(() -> rows(rows) == 3
				&& index.findViewById(R.id.advise_view).getVisibility() == View.VISIBLE);

		index.findViewById(R.id.advise_view).performClick();
		Activity ad = next(index, AdviseDetailActivity.class);
		assertEquals(server.urlPrefix() + "n/107",
				shadowOf((WebView) ad.findViewById(R.id.web_detail)).getLastLoadedUrl());

		// Row 0 is built straight from the adapter with no recycled view. It is the first
		// category, whose "all" button opens that category's full list.
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("今日推荐", text(first, R.id.title));
		first.findViewById(R.id.all).performClick();
		Activity list = next(index, RibaoListActivity.class);
		assertEquals("今日推荐", text(list, R.id.title));
		ListView items = feeds(list);
		until(() -> rows(items) == 3);
		View row = items.getAdapter().getView(2, null, items);
		assertEquals("春季徒步路线推荐", text(row, R.id.news_title));

		// Position and id 2 click the third row, the one whose title was just checked. The detail
		// intent is read before the page is opened, so its "type" extra can be checked.
		items.performItemClick(row, 2, 2);
		Intent detail = started(list, RibaoDetailActivity.class);
		assertEquals("link", detail.getStringExtra("type"));
		Activity item = open(RibaoDetailActivity.class, detail);
		assertEquals(server.urlPrefix() + "n/101",
				shadowOf((WebView) item.findViewById(R.id.web_detail)).getLastLoadedUrl());
		// One picture in the gallery gives the page counter "1/1".
		assertEquals(1, ((Gallery) item.findViewById(R.id.pic_gallery)).getAdapter().getCount());
		assertEquals("1/1", text(item, R.id.current_page));
	}
}
