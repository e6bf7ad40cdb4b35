/*
 * Drives the calendar screens end to end under Robolectric. Each test first logs a user in and
 * seeds calendars and events through server calls. It then opens the real activities and works
 * them with clicks, dialog choices, touch events and answered result intents. Finally it checks
 * what the server stored (calendar/detail, calendar/users) or what the screens show. Several tests
 * point the static Constant.URL_PREFIX at an address that answers with a picture, so that loads
 * fail. They must set it back before the step that is expected to succeed. A started intent must
 * be taken with getNextStartedActivity before answer can deliver its result.
 */
package com.evdatra.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatra.android.database.DBhelper;
import com.evdatra.android.entity.TimeTableAttribute;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.Cell;
import com.evdatra.android.view.CellWeek;
import com.evdatra.android.view.MyCalendarWeekView;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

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

/** Issue 11, the calendar jobs, each driven through its real screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest extends JobsTestSupport {

	/** Registers and logs in a user of that sex; answers the token. */
	private String login(String username, String nick, String sex) throws Exception {
		// The sex is written both to the server profile and to the local "sex" preference. The
		// gender-limit check in the about-page test happens before any request, so it depends on
		// the local value.
		JSONObject user = register(username, nick);
		String token = user.getString("token");
		call("user/profile", "token", token, "sex", sex);
		login(user);
		prefs().edit().putString("sex", sex).commit();
		// This returns the same token that was used for the profile call, read again from the
		// registration answer.
		return user.getString("token");
	}

	/**
	 * Reads a private field by its name through reflection, so tests can inspect screen state such
	 * as loaded lists. A renamed field fails only when the test runs.
	 */
	private static Object field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	/** Answers a started activity with its result. */
	private void answer(Activity a, Intent started, int code, Intent result) {
		// receiveResult hands the result to the activity. Idling the main looper then runs
		// anything the result handler posted, so the assertions that follow see its effects.
		shadowOf(a).receiveResult(started, code, result);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the key/value argument list for calendar/create: six default entries followed by the
	 * extra pairs. For example, calendarOf(t, "x", "gender", "male") gives eight entries. The
	 * later gender pair is the one the edit test expects the server to keep. The extras must come
	 * in pairs.
	 */
	private int calendarOf(String token, String name, String... more) throws Exception {
		String[] kv = new String[6 + more.length];
		String[] base = { "token", token, "name", name, "gender", "none" };
		System.arraycopy(base, 0, kv, 0, 6);
		System.arraycopy(more, 0, kv, 6, more.length);
		return obj("calendar/create", kv).getInt("id");
	}

	private void eventIn(String token, int calendar, String name, Date day) throws Exception {
		// The day is formatted without leading zeros on month or day, and the event runs from
		// 10:00 to 12:00 on that day.
		String t = new SimpleDateFormat("yyyy-M-d").format(day);
		data("event/create2", "token", token, "calendar_id", "" + calendar, "name", name, "access", "public",
				"start_time", t + " 10:00", "end_time", t + " 12:00");
	}

	// ---- job 1: create a calendar

	@Test
	public void createCalendarWithCoverPlaceAndSummaryOpensItsPage() throws Exception {
		final String token = login("ann@example.com", "安妮", "male");
		final CreatTimeTableActivity a = open(CreatTimeTableActivity.class,
				new Intent(ctx, CreatTimeTableActivity.class));
		// Categories and areas load asynchronously. The category and area dialogs opened later
		// need both lists, so the test waits until both fields are set.
		until(() -> field(a, "mCategoryList") != null && field(a, "mAllArea") != null);

		// the refusals: no name, no cover and no category, no category
		click(a, R.id.right);
		assertEquals(a.getString(R.string.please_input_calendar_name), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.table_name)).setText("周末登山");
		click(a, R.id.right);
		assertEquals(a.getString(R.string.please_choose_category_and_pic), ShadowToast.getTextOfLatestToast());

		// cover: gallery, then crop
		click(a, R.id.add_img);
		// Item 1 of the picture dialog is the gallery; the camera test shows that item 0 is the
		// camera.
		chooseItem(1);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		answer(a, pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// After the gallery pick, the screen asks for a crop, and that crop has to be answered
		// before a cover exists.
		answerCrop(a);
		click(a, R.id.right);
		assertEquals(a.getString(R.string.please_choose_category), ShadowToast.getTextOfLatestToast());

		// two categories, male only, an area down to a city
		click(a, R.id.fl_layout);
		// Categories 0 and 2 are both ticked before ok, which is why the server later reports two
		// categories.
		chooseItem(0);
		chooseItem(2);
		ok();
		click(a, R.id.limit_sex_layout);
		// Item 1 of the sex-limit dialog gives gender "male", as asserted against the server
		// below.
		chooseItem(1);
		click(a, R.id.cover_area_layout);
		// The area is chosen through three successive lists. The resulting text joins the levels
		// with a space and ends with the city the server stores.
		chooseItem(0);
		chooseItem(1);
		chooseItem(1);
		String area = text(a, R.id.cover_area_text);
		assertTrue(area, area.contains(" "));

		// the place, picked on the map screen
		click(a, R.id.mark_area_layout);
		Intent toMap = shadowOf(a).getNextStartedActivity();
		SearchInMapActivity map = open(SearchInMapActivity.class, toMap);
		((EditText) map.findViewById(R.id.search_edit)).setText("香山公园");
		((EditText) map.findViewById(R.id.textaddress)).setText("海淀区买卖街40号");
		View mapImage = map.findViewById(R.id.map_image);
		// A down and an up at the same time and place form a tap on the map image, which sets the
		// picked point.
		long now = SystemClock.uptimeMillis();
		mapImage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		mapImage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		click(map, R.id.right);
		// The map screen answers with result code 1, not RESULT_OK, and this code is passed back
		// unchanged.
		assertEquals(1, shadowOf(map).getResultCode());
		Intent place = shadowOf(map).getResultIntent();
		int lat = place.getIntExtra("Latitude", 0);
		// The latitude comes back as an integer extra. It is checked against a fixed range here
		// and compared with the server's lat below.
		assertTrue("" + lat, lat > 39915000 && lat < 40000000);
		answer(a, toMap, shadowOf(map).getResultCode(), place);

		// the summary, written on its own screen
		click(a, R.id.summary_edit_layout);
		Intent toSummary = shadowOf(a).getNextStartedActivity();
		InputEditTextActivity summary = open(InputEditTextActivity.class, toSummary);
		((EditText) summary.findViewById(R.id.summary)).setText("每周六早上出发");
		click(summary, R.id.right);
		answer(a, toSummary, shadowOf(summary).getResultCode(), shadowOf(summary).getResultIntent());
		assertEquals("每周六早上出发", text(a, R.id.summary_text));

		// The submit starts the calendar's page, and the page's "id" extra is the server id used
		// for the lookup.
		click(a, R.id.right);
		Intent page = started(a, TimeTableDetailActivity.class);
		JSONObject c = obj("calendar/detail", "token", token, "id", page.getStringExtra("id"));
		assertEquals("周末登山", c.getString("name"));
		assertEquals("male", c.getString("gender"));
		assertEquals("public", c.getString("access"));
		assertEquals("香山公园", c.getString("place"));
		assertEquals("海淀区买卖街40号", c.getString("address"));
		assertEquals(lat, c.getInt("lat"));
		assertEquals("每周六早上出发", c.getString("description"));
		assertEquals(2, c.getJSONArray("category").length());
		assertTrue(area, area.endsWith(c.getString("city")));
		// A cover URL under the server prefix shows that the cropped picture was uploaded.
		assertTrue(c.getString("cover").startsWith(server.urlPrefix()));

		final TimeTableDetailActivity detail = open(TimeTableDetailActivity.class, page);
		until(() -> "周末登山".equals(text(detail, R.id.xcb_title)));
	}

	@Test
	public void createPrivateCalendarWithCameraCoverAndPassword() throws Exception {
		final String token = login("ivy@example.com", "艾薇", "female");
		final CreatTimeTableActivity a = open(CreatTimeTableActivity.class,
				new Intent(ctx, CreatTimeTableActivity.class));
		until(() -> field(a, "mCategoryList") != null && field(a, "mAllArea") != null);
		((EditText) a.findViewById(R.id.table_name)).setText("家庭相册");
		click(a, R.id.add_img);
		// Item 0 is the camera. The capture intent names the file the camera should write, through
		// EXTRA_OUTPUT.
		chooseItem(0);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture is written where the screen asked for it, because the camera answer below
		// carries no data.
		writePicture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		answer(a, camera, Activity.RESULT_OK, null);
		answerCrop(a);
		click(a, R.id.set_limit_layout);
		// Item 1 of the limit dialog makes the calendar private and opens the password dialog.
		chooseItem(1);
		enterPassword("2468");
		assertEquals("2468", text(a, R.id.password));

		click(a, R.id.right);
		Intent page = started(a, TimeTableDetailActivity.class);
		JSONObject c = obj("calendar/detail", "token", token, "id", page.getStringExtra("id"));
		assertEquals("家庭相册", c.getString("name"));
		assertEquals("private", c.getString("access"));
		assertEquals("2468", c.getString("password"));
		assertTrue(c.getString("cover").startsWith(server.urlPrefix()));
	}

	@Test
	public void draftWithItsCoverIsSentAfterFailedLoadsAndAnAnswerThatIsNoJson() throws Exception {
		final String token = login("jon@example.com", "乔恩", "male");
		// Removes any cover left in the picture folder, so the upload can only come from the
		// draft's own file.
		new File(Constant.PitcturPath, "calendar_cover.png").delete();
		writePicture(Uri.fromFile(new File(Constant.PitcturPath, "draft1.png")));
		TimeTableAttribute d = new TimeTableAttribute();
		d.name = "周日骑行";
		// coverpath holds a bare file name inside Constant.PitcturPath, matching the file written
		// just above.
		d.coverpath = "draft1.png";
		d.latitude = d.longitude = "0";
		d.serverid = -1;
		d.authority = "public";
		d.mCategory = new ArrayList<TimeTableAttribute.Category>();
		d.mCategory.add(new TimeTableAttribute.Category());
		d.mCategory.get(0).id = "1";

		// this address answers with a picture, not JSON: categories and areas fail to load
		Constant.URL_PREFIX = server.urlPrefix() + "art/ffffff?";
		final CreatTimeTableActivity a = open(CreatTimeTableActivity.class,
				new Intent(ctx, CreatTimeTableActivity.class).putExtra("timeTable", d).putExtra("fromDraft", true));
		// Two alert dialogs are expected, one for each failed load (categories and areas).
		until(() -> ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof AlertDialog).count() == 2);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		click(a, R.id.fl_layout);
		click(a, R.id.cover_area_layout);
		// With no lists loaded, tapping category and area opens no new dialog, so the latest alert
		// is still the same one.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		click(a, R.id.right);
		// The send through the failing address ends in a parse-error toast instead of opening a
		// page.
		untilToast("数据解析错误");

		Constant.URL_PREFIX = server.urlPrefix();
		click(a, R.id.right);
		Intent page = started(a, TimeTableDetailActivity.class);
		JSONObject c = obj("calendar/detail", "token", token, "id", page.getStringExtra("id"));
		assertEquals("周日骑行", c.getString("name"));
		assertTrue(c.getString("cover").startsWith(server.urlPrefix()));
	}

	@Test
	public void draftOutlivesADatabaseUpgradeAndALongPressDeletesItWithoutOpeningIt() throws Exception {
		TimeTableAttribute d = new TimeTableAttribute();
		d.name = "春游";
		// createtime holds milliseconds as a string.
		d.createtime = "" + System.currentTimeMillis();
		d.mCategory = new ArrayList<TimeTableAttribute.Category>();
		d.mCategory.add(new TimeTableAttribute.Category());
		MyApplication.mDBmgr.add(d);
		// the database version raised by an update of the app
		new DBhelper(ctx).onUpgrade(new DBhelper(ctx).getWritableDatabase(), 1, 2);

		showDraftActivity a = open(showDraftActivity.class, new Intent(ctx, showDraftActivity.class));
		ListView list = feeds(a);
		// Without a layout the list has no child views, so there would be no row position to
		// touch.
		list.layout(0, 0, 480, 800);
		assertEquals("春游", text(row(list, 0), R.id.draft_title));
		View first = list.getChildAt(0);
		float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Two seconds pass between down and up, which is past the long-press timeout, so a long
		// press fires instead of a click.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// No activity started, so the long press did not also open the draft.
		assertNull(shadowOf(a).getNextStartedActivity());
		// ok confirms the delete dialog that the long press raised.
		ok();
		assertEquals(0, rows(list));
	}

	/** Answers the crop the screen asked for by writing its output picture. */
	private void answerCrop(Activity a) throws Exception {
		// The crop intent carries its output location in the "output" extra. The picture written
		// there is what the screen uploads.
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		writePicture((Uri) crop.getParcelableExtra("output"));
		answer(a, crop, Activity.RESULT_OK, new Intent());
	}

	private void writePicture(Uri to) throws Exception {
		File out = new File(to.getPath());
		// The parent folders are created first, because Files.write does not create missing
		// directories.
		out.getParentFile().mkdirs();
		Files.write(out.toPath(), png(64, 64, Color.BLUE));
	}

	// ---- job 2: edit a calendar from its page

	@Test
	public void editFromItsPageKeepsTheGenderLimitAndShowsTheChange() throws Exception {
		String token = login("bob@example.com", "鲍勃", "male");
		int id = calendarOf(token, "读书会", "gender", "male", "description", "一月一本");
		// The page is built through a controller so that it can be paused and resumed later to
		// show the edit.
		ActivityController<TimeTableDetailActivity> pc = Robolectric.buildActivity(TimeTableDetailActivity.class,
				new Intent(ctx, TimeTableDetailActivity.class).putExtra("id", "" + id)).setup();
		final TimeTableDetailActivity page = pc.get();
		until(() -> "读书会".equals(text(page, R.id.xcb_title)));

		click(page, R.id.setting_btn);
		// Item 0 of the settings menu opens the edit screen for the page's owner.
		chooseItem(0);
		final CreatTimeTableActivity edit = next(page, CreatTimeTableActivity.class);
		until(() -> field(edit, "mAllArea") != null);
		// The edit screen starts filled with the stored description.
		assertEquals("一月一本", text(edit, R.id.summary_text));
		((EditText) edit.findViewById(R.id.table_name)).setText("夜读会");
		click(edit, R.id.right);
		assertEquals("" + id, started(edit, TimeTableDetailActivity.class).getStringExtra("id"));

		JSONObject c = obj("calendar/detail", "token", token, "id", "" + id);
		assertEquals("夜读会", c.getString("name"));
		// The gender stays male even though only the name was changed on the edit screen.
		assertEquals("male", c.getString("gender"));
		assertEquals("一月一本", c.getString("description"));
		// The page shows the new title only after a pause and a resume.
		pc.pause().resume();
		until(() -> "夜读会".equals(text(page, R.id.xcb_title)));
	}

	// ---- job 3: a calendar's page

	@Test
	public void pageListsEventsAndMembersFollowsAMemberSharesAndLeaves() throws Exception {
		// This user is registered but not logged in. The login that follows makes the owner the
		// local user.
		JSONObject dan = register("dan@example.com", "丹");
		final String owner = login("cat@example.com", "凯特", "female");
		final int id = calendarOf(owner, "摄影日历");
		eventIn(owner, id, "外滩夜拍", new Date());
		data("calendar/follow", "token", dan.getString("token"), "id", "" + id);

		// the owner's page: the events, with "add route"
		final TimeTableDetailActivity page = open(TimeTableDetailActivity.class,
				new Intent(ctx, TimeTableDetailActivity.class).putExtra("id", "" + id));
		final ListView list = feeds(page);
		until(() -> "摄影日历".equals(text(page, R.id.xcb_title)) && listText(list).contains("外滩夜拍"));
		// For the owner, the events tab shows the add-route button, and the members tab hides it.
		assertEquals(View.VISIBLE, page.findViewById(R.id.add_rount).getVisibility());

		// members: no "add route" there; follow a member
		page.findViewById(R.id.second_tab).performClick();
		until(() -> listText(list).contains("凯特") && listText(list).contains("丹"));
		assertEquals(View.GONE, page.findViewById(R.id.add_rount).getVisibility());
		rowWith(list, "丹").findViewById(R.id.add_icon).performClick();
		// In calendar/users, index 1 is the member, after the owner. Its followedbyme flag shows
		// the follow reached the server.
		until(() -> array("calendar/users", "token", owner, "id", "" + id).getJSONObject(1).getBoolean("followedbyme"));

		// share
		click(page, R.id.share_btn);
		Intent share = started(page, ShareLaifuActivity.class);
		assertTrue(share.getStringExtra("weiboContent").contains("我建了个活动日历“摄影日历”"));
		assertEquals(obj("calendar/detail", "token", owner, "id", "" + id).getString("share_url"),
				share.getStringExtra("productUrl"));

		// the member leaves
		login(dan);
		final TimeTableDetailActivity mine = open(TimeTableDetailActivity.class,
				new Intent(ctx, TimeTableDetailActivity.class).putExtra("id", "" + id));
		until(() -> "摄影日历".equals(text(mine, R.id.xcb_title)));
		click(mine, R.id.setting_btn);
		chooseItem(0);
		ok();
		until(() -> mine.isFinishing());
		// After leaving, only the owner remains in calendar/users.
		assertEquals(1, array("calendar/users", "token", owner, "id", "" + id).length());
	}

	@Test
	public void pageRefreshAfterAFailedNextPageShowsTheFirstPageOnce() throws Exception {
		String token = login("hal@example.com", "哈尔", "male");
		int id = calendarOf(token, "游泳");
		// Twenty events make one full page, so reaching the last row asks for the next page.
		for (int i = 1; i <= 20; i++)
			eventIn(token, id, "晨泳" + i, new Date());
		final TimeTableDetailActivity page = open(TimeTableDetailActivity.class,
				new Intent(ctx, TimeTableDetailActivity.class).putExtra("id", "" + id));
		final ListView list = feeds(page);
		until(() -> rows(list) == 20);

		// this address answers with a picture, not JSON: the next page fails
		Constant.URL_PREFIX = server.urlPrefix() + "art/ffffff?";
		// Selecting the last row and laying out again reaches the end of the list, which requests
		// the next page through the failing address.
		list.setSelection(19);
		list.layout(0, 0, 480, 800);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Constant.URL_PREFIX = server.urlPrefix();
		// This event starts one day (86400000 ms) earlier, so it is expected first after the
		// refresh.
		eventIn(token, id, "早泳", new Date(System.currentTimeMillis() - 86400000L));
		list.setSelection(0);
		list.layout(0, 0, 480, 800);
		pull((PullDownView) page.findViewById(R.id.feeds));
		until(() -> text(row(list, 0), R.id.name).contains("早泳"));
		// With 21 events stored, a refresh that loads only the first page shows 20 rows, not the
		// earlier rows plus new ones.
		assertEquals(20, rows(list));
	}

	@Test
	public void calendarPagesWhoseLoadFailedIgnoreTapsThatNeedTheCalendar() throws Exception {
		String token = login("kim@example.com", "金", "female");
		int id = calendarOf(token, "插花");
		// this address answers with a picture, not JSON: the calendar doesn't load
		Constant.URL_PREFIX = server.urlPrefix() + "art/ffffff?";
		TimeTableDetailActivity page = open(TimeTableDetailActivity.class,
				new Intent(ctx, TimeTableDetailActivity.class).putExtra("id", "" + id));
		AboutUsActivity about = open(AboutUsActivity.class, new Intent(ctx, AboutUsActivity.class).putExtra("id", "" + id));
		// Three alert dialogs come from the failed loads of the two screens. Once they appear,
		// both screens have given up loading.
		until(() -> ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof AlertDialog).count() == 3);
		for (int v : new int[] { R.id.share_btn, R.id.setting_btn, R.id.cover_img })
			click(page, v);
		for (int v : new int[] { R.id.cover, R.id.qrc_code_layout, R.id.create_name })
			click(about, v);
		// None of the taps that need calendar data started an activity.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	private String listText(ListView list) {
		// Collects only the rows currently laid out as children, not every item in the adapter.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			collect(list.getChildAt(i), b);
		return b.toString();
	}

	private void collect(View v, StringBuilder b) {
		// The recursion goes depth first, and every TextView's text is followed by '|'.
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), b);
	}

	/**
	 * Returns the first visible row whose texts contain the given string, and fails the test with
	 * an AssertionError if none does.
	 */
	private View rowWith(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder b = new StringBuilder();
			collect(list.getChildAt(i), b);
			if (b.toString().contains(text)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text);
	}

	// ---- job 4: about a calendar, and joining it

	@Test
	public void aboutPageJoinsAPrivateCalendarWithItsPasswordAfterARefusal() throws Exception {
		String owner = login("eve@example.com", "伊芙", "female");
		int men = calendarOf(owner, "男生篮球", "gender", "male", "description", "周末打球");
		String tale = "周一\n周二\n周三\n周四\n周五\n周六\n周日";
		int story = calendarOf(owner, "长篇", "description", tale);
		int secret = calendarOf(owner, "私密书单", "access", "private", "password", "1234");
		// The second user is female, and the owner already counts as one user of each calendar.
		String me = login("fay@example.com", "菲", "female");

		// the gender limit is checked before any request
		final AboutUsActivity forMen = open(AboutUsActivity.class,
				new Intent(ctx, AboutUsActivity.class).putExtra("id", "" + men));
		until(() -> "男生篮球".equals(text(forMen, R.id.table_title)));
		// A short summary hides show-all, while the join area stays visible for a non-member.
		assertEquals(View.GONE, forMen.findViewById(R.id.display_all).getVisibility());
		assertEquals(View.VISIBLE, forMen.findViewById(R.id.join_layout).getVisibility());
		click(forMen, R.id.join_calendar);
		// The toast is read right after the click, with no wait, because the gender check makes no
		// request.
		assertEquals(forMen.getString(R.string.calendar_for_male), ShadowToast.getTextOfLatestToast());

		// a summary of more than five lines shows "show all", which opens it whole
		final AboutUsActivity more = open(AboutUsActivity.class,
				new Intent(ctx, AboutUsActivity.class).putExtra("id", "" + story));
		until(() -> "长篇".equals(text(more, R.id.table_title)));
		// Seven lines is more than five, so show-all appears and passes the whole summary on.
		assertEquals(View.VISIBLE, more.findViewById(R.id.display_all).getVisibility());
		click(more, R.id.display_all);
		assertEquals(tale, started(more, DisplayAllActivity.class).getStringExtra("content"));

		final AboutUsActivity about = open(AboutUsActivity.class,
				new Intent(ctx, AboutUsActivity.class).putExtra("id", "" + secret));
		until(() -> "私密书单".equals(text(about, R.id.table_title)));
		assertEquals(about.getString(R.string.have_password), text(about, R.id.authority));
		click(about, R.id.join_calendar);
		enterPassword("9999");
		untilToast("密码错误");
		// After the wrong password, the calendar still has only the owner.
		assertEquals(1, array("calendar/users", "token", me, "id", "" + secret).length());

		click(about, R.id.join_calendar);
		enterPassword("1234");
		Intent page = started(about, TimeTableDetailActivity.class);
		assertEquals("" + secret, page.getStringExtra("id"));
		assertEquals(about.getString(R.string.join_success), ShadowToast.getTextOfLatestToast());
		assertEquals(2, array("calendar/users", "token", me, "id", "" + secret).length());
	}

	private void enterPassword(String pw) {
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_text)).setText(pw);
		ok();
	}

	@Test
	public void joinedListComesBackFromItsFirstPageAfterLeavingOnItsSecond() throws Exception {
		String owner = login("ida@example.com", "艾达", "female");
		JSONObject jay = register("jay@example.com", "杰");
		// Twelve joined calendars fill one page of ten and two rows of a second page.
		for (int i = 1; i <= 12; i++)
			data("calendar/follow", "token", jay.getString("token"), "id", "" + calendarOf(owner, "日历" + i));
		login(jay);
		ActivityController<MyJoinedCalendarActivity> c = Robolectric.buildActivity(MyJoinedCalendarActivity.class,
				new Intent(ctx, MyJoinedCalendarActivity.class)).setup();
		final ListView list = feeds(c.get());
		until(() -> rows(list) == 10);
		// Reaching row 9 asks for the second page, which brings the total to twelve.
		list.setSelection(9);
		list.layout(0, 0, 480, 800);
		until(() -> rows(list) == 12);

		// away, then back with one more calendar joined: the list comes back whole, the new one on top
		c.pause().stop();
		Thread.sleep(1000); // the server keeps join times in seconds: the new one joins a second later
		data("calendar/follow", "token", jay.getString("token"), "id", "" + calendarOf(owner, "日历13"));
		// On return the list must be reloaded from the first page, giving all 13 with the newest
		// joined on top.
		c.restart().start().resume();
		until(() -> rows(list) == 13);
		assertEquals("日历13", text(row(list, 0), R.id.name));
	}

	// ---- job 5: the calendar home

	@Test
	public void homeListPagesAndRefreshesThenWeekModeMarksTodayAndOpensTheDrawer() throws Exception {
		String token = login("gus@example.com", "格斯", "male");
		int id = calendarOf(token, "跑步");
		for (int i = 1; i <= 20; i++)
			eventIn(token, id, "晨跑" + i, new Date());

		final SecondListActivity home = open(SecondListActivity.class, new Intent(ctx, SecondListActivity.class));
		// adapterCount stays -1 until the list and its adapter exist, so this wait cannot pass
		// early.
		until(() -> home.findViewById(R.id.feeds) != null && adapterCount(home) == 20);

		// the end of a full page asks for the next one, which is empty
		ListView lv = feeds(home);
		lv.setSelection(19);
		lv.layout(0, 0, 480, 800);
		// offset 20 with no progress dialog shows that the next-page request finished without
		// adding rows.
		until(() -> (Integer) field(fragment(home), "offset") == 20 && field(fragment(home), "progressDialog") == null);
		eventIn(token, id, "晨跑21", new Date());

		// pull to refresh: the first page again, not appended
		lv.setSelection(0);
		lv.layout(0, 0, 480, 800);
		pull((PullDownView) home.findViewById(R.id.feeds));
		// The pull reloads the first page, 20 rows topped by the new event, instead of appending
		// to the old list.
		until(() -> adapterCount(home) == 20 && "晨跑21".equals(firstTitle(home)));

		// week mode: today is marked and its events are listed
		click(home, R.id.list);
		until(() -> home.getSupportFragmentManager().findFragmentById(R.id.details) instanceof WeekCalendarFragment);
		final WeekCalendarFragment week = (WeekCalendarFragment) home.getSupportFragmentManager()
				.findFragmentById(R.id.details);
		until(() -> {
			ListView l = ((PullDownView) week.getView().findViewById(R.id.feeds)).getListView();
			return l.getAdapter() != null && l.getAdapter().getCount() >= 21;
		});
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		MyCalendarWeekView myCal = (MyCalendarWeekView) field(week, "myCal");
		boolean marked = false;
		for (CellWeek cell : (CellWeek[]) field(myCal, "mCells"))
			marked |= today.equals(cell.getDate()) && cell.mHas;
		assertTrue(marked);

		// the add button opens the drawer, whose public entry starts a new event
		click(home, R.id.add_btn);
		View drawer = home.findViewById(R.id.public_create);
		assertNotNull(drawer);
		drawer.performClick();
		Intent add = started(home, EditXingchengActivity.class);
		assertEquals("public", add.getStringExtra("access"));

		// month mode: another day's event is marked and tapping the day lists it; 周 brings the week back
		Date first = new Date();
		// Day 1 of this month is chosen, or day 2 when today is the 1st, so the event falls on a
		// day other than today in the same month.
		first.setDate(first.getDate() == 1 ? 2 : 1);
		eventIn(token, id, "月跑", first);
		click(home, R.id.month_view);
		final MonthCalendarFragment month = (MonthCalendarFragment) fragment(home);
		until(() -> rows(month.listView) == 21);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(first);
		View grid = (View) field(month, "myCal");
		// The cell for that day must be marked, and a tap at its centre selects it.
		for (com.evdatra.android.view.Cell[] row : (com.evdatra.android.view.Cell[][]) field(grid, "mCells"))
			for (com.evdatra.android.view.Cell cell : row)
				if (day.equals(cell.getDate())) {
					assertTrue(cell.mHas);
					long t = SystemClock.uptimeMillis();
					float x = cell.getBound().centerX(), y = cell.getBound().centerY();
					grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
					grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
				}
		// After the tap, the month list shows only that day's single event.
		until(() -> rows(month.listView) == 1 && "月跑".equals(text(row(month.listView, 0), R.id.title)));
		click(home, R.id.week_view);
		until(() -> fragment(home) instanceof WeekCalendarFragment);

		// and back to the list
		click(home, R.id.list);
		// Pressed again, the list button brings the plain event list back.
		until(() -> home.getSupportFragmentManager().findFragmentById(R.id.details) instanceof MyAddEventListFragment);
	}

	@Test
	public void homeListAfterAFailedPageAndANewMessageWhileStopped() throws Exception {
		String token = login("hal@example.com", "哈尔", "male");
		int id = calendarOf(token, "游泳");
		for (int i = 1; i <= 20; i++)
			eventIn(token, id, "游泳" + i, new Date());
		ActivityController<SecondListActivity> c = Robolectric.buildActivity(SecondListActivity.class,
				new Intent(ctx, SecondListActivity.class)).setup();
		final SecondListActivity home = c.get();
		until(() -> home.findViewById(R.id.feeds) != null && adapterCount(home) == 20);

		// the next page is refused; a pull then shows the first page again, not appended
		String[] keep = AccessTokenKeeper.getLaifuToken(ctx);
		// The stored token is swapped for an invalid one with the same first value, so the
		// next-page request is refused with a login toast.
		AccessTokenKeeper.setLaifuToken(ctx, keep[0], "expired", 86400);
		ListView lv = feeds(home);
		lv.setSelection(19);
		lv.layout(0, 0, 480, 800);
		untilToast("请先登录");
		AccessTokenKeeper.setLaifuToken(ctx, keep[0], keep[1], 86400);
		lv.setSelection(0);
		lv.layout(0, 0, 480, 800);
		pull((PullDownView) home.findViewById(R.id.feeds));
		until(() -> field(fragment(home), "progressDialog") == null);
		// After the token is restored and the list pulled, the count is 20 again, not 40.
		assertEquals(20, adapterCount(home));

		// a new message while the screen is stopped: the list is there again on return
		c.pause().stop().saveInstanceState(new Bundle());
		ctx.sendBroadcast(new Intent("com.android.evdatra.NEWMESSAGE"));
		shadowOf(Looper.getMainLooper()).idle();
		c.restart().resume();
		// On return the list holds the same 20 events.
		until(() -> adapterCount(home) == 20);
	}

	@Test
	public void calendarPagesKeepTheirAnswersWhenADayIsTappedAtOnce() throws Exception {
		String token = login("ida@example.com", "艾达", "female");
		int id = calendarOf(token, "骑行");
		// nextWeek is exactly seven days (7 × 86400000 ms) after now.
		Date today = new Date(), nextWeek = new Date(today.getTime() + 7 * 86400000L);
		String ride = new SimpleDateFormat("yyyy-M-d").format(today) + " 10:00";
		String rideId = obj("event/create2", "token", token, "calendar_id", "" + id, "name", "晨骑", "access", "public",
				"start_time", ride, "end_time", ride).getString("id");
		eventIn(token, id, "周骑", nextWeek);
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		// The event falls on the 15th of next month, which is checked in month mode below.
		next.set(Calendar.DAY_OF_MONTH, 15);
		eventIn(token, id, "月骑", next.getTime());
		final SecondListActivity home = open(SecondListActivity.class, new Intent(ctx, SecondListActivity.class));
		// Three upcoming events are listed: today, next week and next month.
		until(() -> home.findViewById(R.id.feeds) != null && adapterCount(home) == 3);

		// week: a pull, then a tap on the listed event before the new answer
		click(home, R.id.list);
		until(() -> fragment(home) instanceof WeekCalendarFragment);
		final WeekCalendarFragment week = (WeekCalendarFragment) fragment(home);
		final ListView wl = week.listView;
		until(() -> rows(wl) == 1);
		wl.layout(0, 0, 480, 800);
		// The pull is done by hand without idling the looper, so the item click below lands before
		// the refresh answer.
		PullDownView pd = week.pullDownView;
		long t = SystemClock.uptimeMillis();
		float y = 400 * pd.getResources().getDisplayMetrics().density;
		pd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		pd.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 40, 0));
		pd.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y, 0));
		pd.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y, 0));
		// The test expects position 1 of the week list to be today's ride.
		wl.performItemClick(null, 1, 0);
		assertEquals(rideId, started(home, EventDetailActivity.class).getStringExtra("id"));

		// week: the next week, and a day of it tapped at once, gets its marks
		MyCalendarWeekView page = (MyCalendarWeekView) ((List<?>) field(week, "listViews")).get(10);
		float x = ((CellWeek[]) field(page, "mCells"))[3].getBound().centerX();
		((android.support.v4.view.ViewPager) field(week, "vp")).setCurrentItem(10);
		// The tap comes right after the page switch, before its marks have loaded. The wait below
		// checks that they still arrive.
		tap(page, x, 10);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(nextWeek);
		until(() -> {
			boolean marked = false;
			for (CellWeek cell : (CellWeek[]) field(page, "mCells"))
				marked |= day.equals(cell.getDate()) && cell.mHas;
			return marked;
		});

		// month: the next month, and a day of it tapped at once, gets its marks
		click(home, R.id.month_view);
		final MonthCalendarFragment month = (MonthCalendarFragment) fragment(home);
		until(() -> rows(month.listView) >= 0);
		// Page 19 of the month pager is expected to be next month. The cell at row 2, column 3 is
		// tapped at once after switching.
		View grid = (View) ((List<?>) field(month, "listViews")).get(19);
		Cell cell = ((Cell[][]) field(grid, "mCells"))[2][3];
		((android.support.v4.view.ViewPager) field(month, "vp")).setCurrentItem(19);
		tap(grid, cell.getBound().centerX(), cell.getBound().centerY());
		String fifteenth = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime());
		until(() -> {
			for (Cell[] row : (Cell[][]) field(grid, "mCells"))
				for (Cell c : row)
					if (fifteenth.equals(c.getDate()))
						return c.mHas;
			return false;
		});
	}

	private void tap(View v, float x, float y) {
		// A down and an up with the same time and point make one tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	private Object fragment(SecondListActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.details);
	}

	private int adapterCount(SecondListActivity home) throws Exception {
		PullDownView v = (PullDownView) home.findViewById(R.id.feeds);
		// -1 means the list or its adapter is not ready yet. The count itself is the fragment's
		// eventList, not the adapter's rows.
		if (v == null || v.getListView().getAdapter() == null) return -1;
		return ((java.util.List<?>) field(fragment(home), "eventList")).size();
	}

	private String firstTitle(SecondListActivity home) throws Exception {
		java.util.List<?> rows = (java.util.List<?>) field(fragment(home), "eventList");
		// Returns null for an empty list, otherwise the name of the first event.
		return rows.isEmpty() ? null : (String) field(rows.get(0), "name");
	}

	private void pull(PullDownView v) {
		long t = SystemClock.uptimeMillis();
		// The drag runs from y 5 down to 400 dp, scaled by density. For example, density 1.5 gives
		// 600 px, far enough to trigger the refresh.
		float y = 400 * v.getResources().getDisplayMetrics().density;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y, 0));
		// Idling afterwards lets the refresh start before the caller checks the list.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
