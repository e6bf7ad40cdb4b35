package com.evdatra.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.CellWeek;
import com.evdatra.android.view.MyCalendarWeekView;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.server.ReplacementServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11, the calendar jobs, each driven through its real screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

	private ReplacementServer server;
	private Context ctx;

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

	// ---- helpers

	/** Registers (first time) or logs in the user and saves the login the way the app does; returns the token. */
	private String login(String username, String nick, String sex) throws Exception {
		JSONObject r = call("auth/laifu", null, "username", username, "password", "pw123456");
		if (r.optInt("status") != 0)
			r = call("auth/register2", null, "username", username, "password", "pw123456", "nickname", nick);
		JSONObject d = r.getJSONObject("data");
		String token = d.getString("token");
		if (sex != null) call("user/profile", token, "sex", sex);
		AccessTokenKeeper.setLaifuToken(ctx, d.getString("user_id"), token, 3600);
		ctx.getSharedPreferences("user_shareprefence", 0).edit().putString("username", username)
				.putString("sex", sex == null ? "male" : sex).commit();
		return token;
	}

	/** A form POST to the replacement server; returns its envelope. */
	private JSONObject call(String path, String token, String... kv) throws Exception {
		StringBuilder body = new StringBuilder(token == null ? "" : "token=" + token);
		for (int i = 0; i < kv.length; i += 2)
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.urlPrefix() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	private JSONObject data(String path, String token, String... kv) throws Exception {
		JSONObject r = call(path, token, kv);
		assertEquals(r.toString(), 0, r.getInt("status"));
		return r.optJSONObject("data");
	}

	private JSONArray rows(String path, String token, String... kv) throws Exception {
		return call(path, token, kv).getJSONArray("data");
	}

	/** Lets the main looper and the worker threads run until the condition holds (10 s at most). */
	private void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private Intent waitStarted(final Activity a, final Class<?> cls) throws Exception {
		final Intent[] got = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
				got[0] = i;
			return got[0] != null;
		});
		return got[0];
	}

	private void waitToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses an item of the newest list dialog. */
	private void chooseItem(int index) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pressPositive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Answers a started activity with its result. */
	private void answer(Activity a, Intent started, int code, Intent result) {
		shadowOf(a).receiveResult(started, code, result);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int calendarOf(String token, String name, String... more) throws Exception {
		String[] kv = new String[4 + more.length];
		kv[0] = "name";
		kv[1] = name;
		kv[2] = "gender";
		kv[3] = "none";
		System.arraycopy(more, 0, kv, 4, more.length);
		return data("calendar/create", token, kv).getInt("id");
	}

	private void eventIn(String token, int calendar, String name, Date day) throws Exception {
		String t = new SimpleDateFormat("yyyy-M-d").format(day);
		data("event/create2", token, "calendar_id", "" + calendar, "name", name, "access", "public",
				"start_time", t + " 10:00", "end_time", t + " 12:00");
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	// ---- job 1: create a calendar

	@Test
	public void createCalendarWithCoverPlaceAndSummaryOpensItsPage() throws Exception {
		final String token = login("ann@example.com", "安妮", "male");
		final CreatTimeTableActivity a = open(CreatTimeTableActivity.class,
				new Intent(ctx, CreatTimeTableActivity.class));
		waitFor(() -> field(a, "mCategoryList") != null && field(a, "mAllArea") != null);

		// the refusals: no name, no cover and no category, no category
		click(a, R.id.right);
		assertEquals(a.getString(R.string.please_input_calendar_name), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.table_name)).setText("周末登山");
		click(a, R.id.right);
		assertEquals(a.getString(R.string.please_choose_category_and_pic), ShadowToast.getTextOfLatestToast());

		// cover: gallery, then crop
		click(a, R.id.add_img);
		chooseItem(1);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		answer(a, pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		answerCrop(a);
		click(a, R.id.right);
		assertEquals(a.getString(R.string.please_choose_category), ShadowToast.getTextOfLatestToast());

		// two categories, male only, an area down to a city
		click(a, R.id.fl_layout);
		chooseItem(0);
		chooseItem(2);
		pressPositive();
		click(a, R.id.limit_sex_layout);
		chooseItem(1);
		click(a, R.id.cover_area_layout);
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
		long now = SystemClock.uptimeMillis();
		mapImage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		mapImage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		click(map, R.id.right);
		assertEquals(1, shadowOf(map).getResultCode());
		Intent place = shadowOf(map).getResultIntent();
		int lat = place.getIntExtra("Latitude", 0);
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

		click(a, R.id.right);
		Intent page = waitStarted(a, TimeTableDetailActivity.class);
		JSONObject c = data("calendar/detail", token, "id", page.getStringExtra("id"));
		assertEquals("周末登山", c.getString("name"));
		assertEquals("male", c.getString("gender"));
		assertEquals("public", c.getString("access"));
		assertEquals("香山公园", c.getString("place"));
		assertEquals("海淀区买卖街40号", c.getString("address"));
		assertEquals(lat, c.getInt("lat"));
		assertEquals("每周六早上出发", c.getString("description"));
		assertEquals(2, c.getJSONArray("category").length());
		assertTrue(area, area.endsWith(c.getString("city")));
		assertTrue(c.getString("cover").startsWith(server.urlPrefix()));

		final TimeTableDetailActivity detail = open(TimeTableDetailActivity.class, page);
		waitFor(() -> "周末登山".equals(text(detail, R.id.xcb_title)));
	}

	@Test
	public void createPrivateCalendarWithCameraCoverAndPassword() throws Exception {
		final String token = login("ivy@example.com", "艾薇", "female");
		final CreatTimeTableActivity a = open(CreatTimeTableActivity.class,
				new Intent(ctx, CreatTimeTableActivity.class));
		waitFor(() -> field(a, "mCategoryList") != null && field(a, "mAllArea") != null);
		((EditText) a.findViewById(R.id.table_name)).setText("家庭相册");
		click(a, R.id.add_img);
		chooseItem(0);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		writePicture((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		answer(a, camera, Activity.RESULT_OK, null);
		answerCrop(a);
		click(a, R.id.set_limit_layout);
		chooseItem(1);
		enterPassword("2468");
		assertEquals("2468", text(a, R.id.password));

		click(a, R.id.right);
		Intent page = waitStarted(a, TimeTableDetailActivity.class);
		JSONObject c = data("calendar/detail", token, "id", page.getStringExtra("id"));
		assertEquals("家庭相册", c.getString("name"));
		assertEquals("private", c.getString("access"));
		assertEquals("2468", c.getString("password"));
		assertTrue(c.getString("cover").startsWith(server.urlPrefix()));
	}

	/** Answers the crop the screen asked for by writing its output picture. */
	private void answerCrop(Activity a) throws Exception {
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		writePicture((Uri) crop.getParcelableExtra("output"));
		answer(a, crop, Activity.RESULT_OK, new Intent());
	}

	private void writePicture(Uri to) throws Exception {
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		File out = new File(to.getPath());
		out.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
	}

	// ---- job 2: edit a calendar from its page

	@Test
	public void editFromItsPageKeepsTheGenderLimitAndShowsTheChange() throws Exception {
		String token = login("bob@example.com", "鲍勃", "male");
		int id = calendarOf(token, "读书会", "gender", "male", "description", "一月一本");
		ActivityController<TimeTableDetailActivity> pc = Robolectric.buildActivity(TimeTableDetailActivity.class,
				new Intent(ctx, TimeTableDetailActivity.class).putExtra("id", "" + id)).setup();
		final TimeTableDetailActivity page = pc.get();
		waitFor(() -> "读书会".equals(text(page, R.id.xcb_title)));

		click(page, R.id.setting_btn);
		chooseItem(0);
		final CreatTimeTableActivity edit = open(CreatTimeTableActivity.class, shadowOf(page).getNextStartedActivity());
		waitFor(() -> field(edit, "mAllArea") != null);
		assertEquals("一月一本", text(edit, R.id.summary_text));
		((EditText) edit.findViewById(R.id.table_name)).setText("夜读会");
		click(edit, R.id.right);
		assertEquals("" + id, waitStarted(edit, TimeTableDetailActivity.class).getStringExtra("id"));

		JSONObject c = data("calendar/detail", token, "id", "" + id);
		assertEquals("夜读会", c.getString("name"));
		assertEquals("male", c.getString("gender"));
		assertEquals("一月一本", c.getString("description"));
		pc.pause().resume();
		waitFor(() -> "夜读会".equals(text(page, R.id.xcb_title)));
	}

	// ---- job 3: a calendar's page

	@Test
	public void pageListsEventsAndMembersFollowsAMemberSharesAndLeaves() throws Exception {
		String member = login("dan@example.com", "丹", "male");
		final String owner = login("cat@example.com", "凯特", "female");
		final int id = calendarOf(owner, "摄影日历");
		eventIn(owner, id, "外滩夜拍", new Date());
		data("calendar/follow", member, "id", "" + id);

		// the owner's page: the events, with "add route"
		final TimeTableDetailActivity page = open(TimeTableDetailActivity.class,
				new Intent(ctx, TimeTableDetailActivity.class).putExtra("id", "" + id));
		final ListView list = ((PullDownView) page.findViewById(R.id.feeds)).getListView();
		waitFor(() -> "摄影日历".equals(text(page, R.id.xcb_title)) && listText(list).contains("外滩夜拍"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.add_rount).getVisibility());

		// members: no "add route" there; follow a member
		page.findViewById(R.id.second_tab).performClick();
		waitFor(() -> listText(list).contains("凯特") && listText(list).contains("丹"));
		assertEquals(View.GONE, page.findViewById(R.id.add_rount).getVisibility());
		rowWith(list, "丹").findViewById(R.id.add_icon).performClick();
		waitFor(() -> rows("calendar/users", owner, "id", "" + id).getJSONObject(1).getBoolean("followedbyme"));

		// share
		click(page, R.id.share_btn);
		Intent share = waitStarted(page, ShareLaifuActivity.class);
		assertTrue(share.getStringExtra("weiboContent").contains("我建了个活动日历“摄影日历”"));
		assertEquals(data("calendar/detail", owner, "id", "" + id).getString("share_url"),
				share.getStringExtra("productUrl"));

		// the member leaves
		login("dan@example.com", "丹", "male");
		final TimeTableDetailActivity mine = open(TimeTableDetailActivity.class,
				new Intent(ctx, TimeTableDetailActivity.class).putExtra("id", "" + id));
		waitFor(() -> "摄影日历".equals(text(mine, R.id.xcb_title)));
		click(mine, R.id.setting_btn);
		chooseItem(0);
		pressPositive();
		waitFor(() -> mine.isFinishing());
		assertEquals(1, rows("calendar/users", owner, "id", "" + id).length());
	}

	private String listText(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			collect(list.getChildAt(i), b);
		return b.toString();
	}

	private void collect(View v, StringBuilder b) {
		if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), b);
	}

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
		int men = calendarOf(owner, "男生篮球", "gender", "male");
		int secret = calendarOf(owner, "私密书单", "access", "private", "password", "1234");
		String me = login("fay@example.com", "菲", "female");

		// the gender limit is checked before any request
		final AboutUsActivity forMen = open(AboutUsActivity.class,
				new Intent(ctx, AboutUsActivity.class).putExtra("id", "" + men));
		waitFor(() -> "男生篮球".equals(text(forMen, R.id.table_title)));
		assertEquals(View.VISIBLE, forMen.findViewById(R.id.join_layout).getVisibility());
		click(forMen, R.id.join_calendar);
		assertEquals(forMen.getString(R.string.calendar_for_male), ShadowToast.getTextOfLatestToast());

		final AboutUsActivity about = open(AboutUsActivity.class,
				new Intent(ctx, AboutUsActivity.class).putExtra("id", "" + secret));
		waitFor(() -> "私密书单".equals(text(about, R.id.table_title)));
		assertEquals(about.getString(R.string.have_password), text(about, R.id.authority));
		click(about, R.id.join_calendar);
		enterPassword("9999");
		waitToast("密码错误");
		assertEquals(1, rows("calendar/users", me, "id", "" + secret).length());

		click(about, R.id.join_calendar);
		enterPassword("1234");
		Intent page = waitStarted(about, TimeTableDetailActivity.class);
		assertEquals("" + secret, page.getStringExtra("id"));
		assertEquals(about.getString(R.string.join_success), ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows("calendar/users", me, "id", "" + secret).length());
	}

	private void enterPassword(String pw) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edit_text)).setText(pw);
		pressPositive();
	}

	// ---- job 5: the calendar home

	@Test
	public void homeListPagesAndRefreshesThenWeekModeMarksTodayAndOpensTheDrawer() throws Exception {
		String token = login("gus@example.com", "格斯", "male");
		int id = calendarOf(token, "跑步");
		for (int i = 1; i <= 20; i++)
			eventIn(token, id, "晨跑" + i, new Date());

		final SecondListActivity home = open(SecondListActivity.class, new Intent(ctx, SecondListActivity.class));
		waitFor(() -> home.findViewById(R.id.feeds) != null && adapterCount(home) == 20);

		// the end of a full page asks for the next one, which is empty
		ListView lv = ((PullDownView) home.findViewById(R.id.feeds)).getListView();
		lv.setSelection(19);
		lv.layout(0, 0, 480, 800);
		waitFor(() -> (Integer) field(fragment(home), "offset") == 20 && field(fragment(home), "progressDialog") == null);
		eventIn(token, id, "晨跑21", new Date());

		// pull to refresh: the first page again, not appended
		lv.setSelection(0);
		lv.layout(0, 0, 480, 800);
		pull((PullDownView) home.findViewById(R.id.feeds));
		waitFor(() -> adapterCount(home) == 20 && "晨跑21".equals(firstTitle(home)));

		// week mode: today is marked and its events are listed
		click(home, R.id.list);
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.details) instanceof WeekCalendarFragment);
		final WeekCalendarFragment week = (WeekCalendarFragment) home.getSupportFragmentManager()
				.findFragmentById(R.id.details);
		waitFor(() -> {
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
		Intent add = waitStarted(home, EditXingchengActivity.class);
		assertEquals("public", add.getStringExtra("access"));

		// and back to the list
		click(home, R.id.list);
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.details) instanceof MyAddEventListFragment);
	}

	private Object fragment(SecondListActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.details);
	}

	private int adapterCount(SecondListActivity home) throws Exception {
		PullDownView v = (PullDownView) home.findViewById(R.id.feeds);
		if (v == null || v.getListView().getAdapter() == null) return -1;
		return ((java.util.List<?>) field(fragment(home), "accountEntityListAdapter")).size();
	}

	private String firstTitle(SecondListActivity home) throws Exception {
		java.util.List<?> rows = (java.util.List<?>) field(fragment(home), "accountEntityListAdapter");
		return rows.isEmpty() ? null : (String) field(rows.get(0), "name");
	}

	private void pull(PullDownView v) {
		long t = SystemClock.uptimeMillis();
		float y = 400 * v.getResources().getDisplayMetrics().density;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
