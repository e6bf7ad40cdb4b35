package com.evdatra.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatra.android.entity.EventInfoEntity;
import com.evdatra.android.time.WheelView;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.server.ReplacementServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 12: the event jobs, driven through the real screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventJobsTest {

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

	private JSONObject call(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.urlPrefix() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	private Object data(String path, String... kv) throws Exception {
		JSONObject o = call(path, kv);
		assertEquals(o.optString("error_message"), 0, o.getInt("status"));
		return o.get("data");
	}

	/** Registers; returns {id, username, token}. */
	private String[] register(String username, String nick) throws Exception {
		JSONObject d = (JSONObject) data("auth/register2", "username", username, "password", "secret1", "nickname", nick);
		return new String[] { d.getString("user_id"), username, d.getString("token") };
	}

	/** Logs in the way the login screen leaves it: the server's answer, the token and the profile in prefs. */
	private void login(String[] user) throws Exception {
		JSONObject d = (JSONObject) data("auth/laifu", "username", user[1], "password", "secret1");
		user[2] = d.getString("token");
		AccessTokenKeeper.setLaifuToken(ctx, user[0], user[2], 3600 * 24);
		ctx.getSharedPreferences("user_shareprefence", 0).edit().putString("id", user[0])
				.putString("username", user[1]).commit();
	}

	private int calendar(String[] owner, String name) throws Exception {
		return ((JSONObject) data("calendar/create", "token", owner[2], "name", name, "access", "public")).getInt("id");
	}

	private int event(String[] owner, int calendarId, String name, String... more) throws Exception {
		String[] kv = new String[10 + more.length];
		String[] base = { "token", owner[2], "calendar_id", "" + calendarId, "name", name, "start_time",
				"2030-5-1 10:00", "end_time", "2030-5-1 12:00" };
		System.arraycopy(base, 0, kv, 0, 10);
		System.arraycopy(more, 0, kv, 10, more.length);
		return ((JSONObject) data("event/create2", kv)).getInt("id");
	}

	private void settle(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}

	private void settleToast(String text) throws Exception {
		settle(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private Intent next(Activity from, Class<?> to) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(to.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void chooseItem(int index) {
		shadowOf(dialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- job 1: add an event from a calendar's page

	@Test
	public void addEventFromCalendarPageGoesToThatCalendar() throws Exception {
		String[] owner = register("own@example.com", "主人");
		login(owner);
		int first = calendar(owner, "读书会");
		int newest = calendar(owner, "跑步团");

		// as TimeTableDetailActivity's add_rount starts it, for a calendar with no place (no "access")
		Intent start = new Intent(ctx, EditXingchengActivity.class).putExtra("calendar_id", first);
		EditXingchengActivity edit = open(EditXingchengActivity.class, start);

		click(edit, R.id.right);
		assertEquals(edit.getString(R.string.please_input_xingcheng_title), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.title_edit, "周末读书分享");

		// start through the wheel (tomorrow, whole hour); the end follows two hours later
		click(edit, R.id.start_time_view);
		ok();
		String startText = text(edit, R.id.start_time_text), endText = text(edit, R.id.end_time_text);
		assertFalse(startText.isEmpty());
		assertFalse(endText.isEmpty());
		// an end before the start is refused and the end stays
		click(edit, R.id.end_time_view);
		WheelView year = (WheelView) dialog().findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() - 1);
		ok();
		assertEquals(edit.getString(R.string.end_time_cannot_before_start_time), ShadowToast.getTextOfLatestToast());
		assertEquals(endText, text(edit, R.id.end_time_text));

		// the place through the map screen (result code 1, microdegrees)
		click(edit, R.id.choose_address_view);
		Intent map = next(edit, SearchInMapActivity.class);
		shadowOf(edit).receiveResult(map, 1, new Intent().putExtra("Latitude", 39904200).putExtra("Longitude", 116407400)
				.putExtra("placeName", "图书馆").putExtra("addressName", "长安街1号"));
		assertEquals("图书馆", text(edit, R.id.map_address_text));

		// the description through the text screen
		click(edit, R.id.no_descript_view);
		Intent desc = next(edit, InputEditTextActivity.class);
		assertEquals("xingcheng", desc.getStringExtra("type"));
		shadowOf(edit).receiveResult(desc, Activity.RESULT_OK, new Intent().putExtra("summary", "带一本书来"));

		// one image from the gallery
		Uri picture = Uri.parse("content://media/external/images/media/7");
		Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(edit.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		click(edit, R.id.image_result1);
		chooseItem(1);
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		// and one from the camera, which writes the file it was given and returns no data
		click(edit, R.id.image_result2);
		chooseItem(0);
		Intent camera = shadowOf(edit).getNextStartedActivity();
		java.io.File shot = new java.io.File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		java.nio.file.Files.write(shot.toPath(), png.toByteArray());
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);

		// more: a fee, sign-up with a limit and the real name asked, through the real screen
		click(edit, R.id.more_view);
		Intent moreIntent = next(edit, EditXingchengMoreActivity.class);
		EditXingchengMoreActivity more = open(EditXingchengMoreActivity.class, moreIntent);
		click(more, R.id.set_money);
		type(more, R.id.money_name, "门票");
		type(more, R.id.money_content, "30");
		click(more, R.id.set_need_sign);
		type(more, R.id.sign_num_content, "12");
		click(more, R.id.info_name_view);
		click(more, R.id.right);
		assertTrue(more.isFinishing());
		shadowOf(edit).receiveResult(moreIntent, Activity.RESULT_OK, shadowOf(more).getResultIntent());

		click(edit, R.id.right);
		settle(edit::isFinishing);
		assertEquals(edit.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
		assertTrue(ctx.getSharedPreferences("refresh", 0).getBoolean("MyAddEventListFragment", false));

		// the calendar page (calendar/detail) lists it; the newest calendar does not
		JSONArray events = ((JSONObject) data("calendar/detail", "token", owner[2], "id", "" + first)).getJSONArray("events");
		assertEquals(1, events.length());
		assertEquals(0, ((JSONObject) data("calendar/detail", "token", owner[2], "id", "" + newest)).getJSONArray("events").length());
		JSONObject e = (JSONObject) data("event/detail2", "token", owner[2], "id", events.getJSONObject(0).getString("id"));
		assertEquals("周末读书分享", e.getString("name"));
		assertEquals("带一本书来", e.getString("content"));
		assertEquals("图书馆", e.getString("place"));
		assertEquals(39.9042, e.getDouble("lat"), 1e-3);
		assertEquals(12, e.getInt("members_limit"));
		assertEquals("真实姓名", e.getJSONArray("require_info").getString(0));
		assertEquals("门票", e.getJSONArray("fees").getJSONArray(0).getString(0));
		assertEquals(2, e.getJSONArray("images").length());
		assertEquals(e.getLong("start_time") + 2 * 3600, e.getLong("end_time"));
	}

	@Test
	public void eventFromCalendarWithPlaceTakesItsPlaceInDegrees() throws Exception {
		String[] owner = register("own@example.com", "主人");
		login(owner);
		int id = calendar(owner, "私密日历");
		// the calendar page hands on its place (microdegrees) and access when it has a location
		EditXingchengActivity edit = open(EditXingchengActivity.class, new Intent(ctx, EditXingchengActivity.class)
				.putExtra("calendar_id", id).putExtra("place", "体育馆").putExtra("address", "南路2号")
				.putExtra("latitude", "39904200").putExtra("longitude", "116407400").putExtra("access", "private"));
		type(edit, R.id.title_edit, "晨跑");
		click(edit, R.id.start_time_view);
		ok();
		click(edit, R.id.right);
		settle(edit::isFinishing);
		JSONObject row = ((JSONObject) data("calendar/detail", "token", owner[2], "id", "" + id)).getJSONArray("events")
				.getJSONObject(0);
		JSONObject e = (JSONObject) data("event/detail2", "token", owner[2], "id", row.getString("id"));
		assertEquals("体育馆", e.getString("place"));
		assertEquals("private", e.getString("access"));
		assertEquals(116.4074, e.getDouble("lng"), 1e-4);
	}

	// ---- job 2: edit an event and delete it, from its page

	@Test
	public void editThenDeleteEventFromItsPage() throws Exception {
		String[] owner = register("own@example.com", "主人");
		login(owner);
		int id = event(owner, calendar(owner, "读书会"), "读书分享", "fees", "门票|30", "signup", "yes",
				"members_limit", "5");

		ActivityController<EventDetailActivity> page = Robolectric.buildActivity(EventDetailActivity.class,
				new Intent(ctx, EventDetailActivity.class).putExtra("id", "" + id)).setup();
		EventDetailActivity detail = page.get();
		settle(() -> text(detail, R.id.title_text).equals("读书分享"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.setting_btn).getVisibility());

		click(detail, R.id.setting_btn);
		chooseItem(0);
		Intent editIntent = next(detail, EditXingchengActivity.class);
		assertTrue(editIntent.getSerializableExtra("entity") instanceof EventInfoEntity);
		EditXingchengActivity edit = open(EditXingchengActivity.class, editIntent);
		assertEquals("读书分享", text(edit, R.id.title_edit));
		type(edit, R.id.title_edit, "读书分享会");

		// the more page gets the fee back whole: Finish passes without retyping its name
		click(edit, R.id.more_view);
		Intent moreIntent = next(edit, EditXingchengMoreActivity.class);
		EditXingchengMoreActivity more = open(EditXingchengMoreActivity.class, moreIntent);
		assertEquals("门票", text(more, R.id.money_name));
		type(more, R.id.money_content, "40");
		click(more, R.id.right);
		assertTrue(more.isFinishing());
		shadowOf(edit).receiveResult(moreIntent, Activity.RESULT_OK, shadowOf(more).getResultIntent());

		click(edit, R.id.right);
		settle(edit::isFinishing);
		assertEquals(edit.getString(R.string.edit_success), ShadowToast.getTextOfLatestToast());
		JSONObject e = (JSONObject) data("event/detail2", "token", owner[2], "id", "" + id);
		assertEquals("读书分享会", e.getString("name"));
		assertEquals("[[\"门票\",\"40\"]]", e.getJSONArray("fees").toString());
		assertEquals(5, e.getInt("members_limit"));

		page.pause().resume();
		settle(() -> text(detail, R.id.title_text).equals("读书分享会"));

		// the older page the calendar page opens (event/detail) edits through the same screen
		XingchengDetailActivity old = open(XingchengDetailActivity.class,
				new Intent(ctx, XingchengDetailActivity.class).putExtra("id", "" + id));
		settle(() -> text(old, R.id.title_text).equals("读书分享会"));
		click(old, R.id.setting_btn);
		chooseItem(0);
		settle(() -> shadowOf(old).peekNextStartedActivity() != null);
		assertEquals("读书分享会", ((EventInfoEntity) next(old, EditXingchengActivity.class).getSerializableExtra("entity")).name);

		click(detail, R.id.setting_btn);
		chooseItem(1);
		settle(detail::isFinishing);
		assertEquals(detail.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		assertEquals("活动不存在", call("event/detail2", "token", owner[2], "id", "" + id).getString("error_message"));
	}

	// ---- job 3: an event's page: sign up with the asked info, cancel, the organiser, share

	@Test
	public void signUpWithInfoThenCancelFromEventPage() throws Exception {
		String[] owner = register("own@example.com", "主人");
		String[] guest = register("guest@example.com", "客人");
		int id = event(owner, calendar(owner, "读书会"), "读书分享", "signup", "yes", "require_info", "真实姓名,座位号");
		login(guest);

		ActivityController<EventDetailActivity> page = Robolectric.buildActivity(EventDetailActivity.class,
				new Intent(ctx, EventDetailActivity.class).putExtra("id", "" + id)).setup();
		EventDetailActivity detail = page.get();
		settle(() -> text(detail, R.id.title_text).equals("读书分享"));
		assertEquals(View.GONE, detail.findViewById(R.id.setting_btn).getVisibility());
		assertEquals(detail.getString(R.string.apply), text(detail, R.id.btn_text));

		click(detail, R.id.creater_view);
		assertEquals(owner[0], next(detail, otherAccountActivity.class).getStringExtra("id"));
		click(detail, R.id.share_btn);
		Intent share = next(detail, ShareLaifuActivity.class);
		assertTrue(share.getStringExtra("weiboContent").contains("发现了“读书分享”"));
		assertTrue(share.getStringExtra("productUrl").endsWith("e/" + id));

		click(detail, R.id.btn_view);
		Intent formIntent = next(detail, SignUpMoreActivity.class);
		SignUpMoreActivity form = open(SignUpMoreActivity.class, formIntent);
		click(form, R.id.right);
		assertEquals(form.getString(R.string.please_input_correct_msg), ShadowToast.getTextOfLatestToast());
		type(form, R.id.info_name_edit, "张三");
		type(form, R.id.more_item_edit, "A3");
		click(form, R.id.right);
		assertTrue(form.isFinishing());
		shadowOf(detail).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		settleToast(detail.getString(R.string.apply_success));
		settle(() -> text(detail, R.id.btn_text).equals(detail.getString(R.string.already_apply)));
		assertEquals("1", text(detail, R.id.has_sign_num));
		JSONObject info = ((JSONArray) data("event/users2", "token", owner[2], "id", "" + id)).getJSONObject(0)
				.getJSONObject("signinfo");
		assertEquals("张三", info.getString("真实姓名"));
		assertEquals("A3", info.getString("座位号"));

		login(guest);
		click(detail, R.id.btn_view);
		ok();
		settleToast(detail.getString(R.string.upapply_success));
		settle(() -> text(detail, R.id.btn_text).equals(detail.getString(R.string.apply)));
		assertFalse(((JSONObject) data("event/detail2", "token", guest[2], "id", "" + id)).getBoolean("signed"));
	}

	// ---- job 4: the sign-up list: the organiser removes a sign-up and exports the list

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void organiserRemovesSignUpAndExportsList() throws Exception {
		String[] owner = register("own@example.com", "主人");
		String[] ann = register("ann@example.com", "安");
		String[] bob = register("bob@example.com", "博");
		int id = event(owner, calendar(owner, "读书会"), "读书分享", "signup", "yes", "members_limit", "10",
				"require_info", "真实姓名");
		data("event/signup", "token", ann[2], "id", "" + id, "num", "1", "真实姓名", "安娜");
		data("event/signup", "token", bob[2], "id", "" + id, "num", "1", "真实姓名", "鲍勃");
		login(owner);

		JoinEventListActivity members = open(JoinEventListActivity.class, new Intent(ctx, JoinEventListActivity.class)
				.putExtra("eventId", "" + id).putExtra("members_limit", 10).putExtra("members", 2)
				.putExtra("ismyself", true));
		ListView list = ((com.evdatra.android.view.PullDownView) members.findViewById(R.id.feeds)).getListView();
		settle(() -> rows(list) == 2);
		assertEquals(members.getString(R.string.member_list) + " 2/10", text(members, R.id.title));
		assertEquals(View.VISIBLE, members.findViewById(R.id.right).getVisibility());

		// a tap opens the member's page
		row(list, 0).findViewById(R.id.content_view).performClick();
		String first = next(members, otherAccountActivity.class).getStringExtra("id");

		// a long press removes that sign-up; the list reloads
		row(list, 0).findViewById(R.id.content_view).performLongClick();
		chooseItem(0);
		settleToast(members.getString(R.string.delete_success));
		settle(() -> rows(list) == 1);
		JSONArray left = (JSONArray) data("event/users2", "token", owner[2], "id", "" + id);
		assertEquals(1, left.length());
		assertNotEquals(first, left.getJSONObject(0).getString("id"));

		// export to an e-mail address: the server keeps the list made for it
		click(members, R.id.right);
		((EditText) dialog().findViewById(R.id.edit_text)).setText("own@example.com");
		ok();
		Field storeField = ReplacementServer.class.getDeclaredField("store");
		storeField.setAccessible(true);
		Object store = storeField.get(server);
		Field exportsField = store.getClass().getDeclaredField("exports");
		exportsField.setAccessible(true);
		Map<String, String> exports = (Map<String, String>) exportsField.get(store);
		settle(() -> exports.containsKey("own@example.com"));
		String csv = exports.get("own@example.com");
		assertEquals(2, csv.split("\n").length);
		assertTrue(csv.contains(first.equals(ann[0]) ? "鲍勃" : "安娜"));
	}

	// ---- job 5: my events and my sign-ups, from the user's page

	@Test
	public void myEventsAndMySignUpsOpenTheirEvents() throws Exception {
		String[] me = register("me@example.com", "我");
		String[] other = register("other@example.com", "他");
		int mine = event(me, calendar(me, "我的日历"), "我的聚会");
		int theirs = event(other, calendar(other, "他的日历"), "他的讲座", "signup", "yes");
		data("event/signup", "token", me[2], "id", "" + theirs, "num", "1");
		login(me);

		MyEventListActivity events = open(MyEventListActivity.class, new Intent(ctx, MyEventListActivity.class));
		ListView list = ((com.evdatra.android.view.PullDownView) events.findViewById(R.id.feeds)).getListView();
		settle(() -> rows(list) == 1);
		assertEquals("我的聚会", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		assertEquals("" + mine, next(events, EventDetailActivity.class).getStringExtra("id"));

		MyApplyedActivity signed = open(MyApplyedActivity.class, new Intent(ctx, MyApplyedActivity.class));
		ListView list2 = ((com.evdatra.android.view.PullDownView) signed.findViewById(R.id.feeds)).getListView();
		settle(() -> rows(list2) == 1);
		View row = row(list2, 0);
		assertEquals("他的讲座", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(signed.getString(R.string.already_apply), ((TextView) row.findViewById(R.id.apply_text)).getText().toString());
		list2.performItemClick(row, list2.getHeaderViewsCount(), 0);
		assertEquals("" + theirs, next(signed, EventDetailActivity.class).getStringExtra("id"));
	}
}
