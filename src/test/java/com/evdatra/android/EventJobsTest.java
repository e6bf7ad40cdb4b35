/*
 * Robolectric tests for the event screens: adding and editing events, deleting them, signing up
 * and cancelling, managing a sign-up list, and the "my events" lists. The private helpers create
 * calendars and events straight through the server API, so each test starts from a known state.
 * The tests then open screens with the same extras the app's own pages pass, type and click, and
 * hand activity results back by hand. They check the outcome by reading the server back through
 * `event/detail2`, `calendar/detail` or `event/users2`. Several tests point the static
 * `Constant.URL_PREFIX` at a closed port to force failed loads and restore it afterwards.
 * `newAlert` waits for a dialog newer than one captured before an action.
 */
package com.evdatra.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evdatra.android.entity.EventInfoEntity;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.EventDetailJsonData;
import com.evdatra.android.time.WheelView;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 12: the event jobs, driven through the real screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventJobsTest extends JobsTestSupport {

	private int calendar(JSONObject owner, String name) throws Exception {
		// Creates a public calendar for the owner and returns its numeric id.
		return obj("calendar/create", "token", owner.getString("token"), "name", name, "access", "public").getInt("id");
	}

	private int event(JSONObject owner, int calendarId, String name, String... more) throws Exception {
		// The ten base entries are followed by any extra key/value pairs; for example `more` =
		// {"signup", "yes"} gives a 12-entry array. Start and end are fixed two hours apart.
		String[] kv = new String[10 + more.length];
		String[] base = { "token", owner.getString("token"), "calendar_id", "" + calendarId, "name", name, "start_time",
				"2030-5-1 10:00", "end_time", "2030-5-1 12:00" };
		// Base pairs first, then the extras, so `obj` receives one flat key, value, key, value
		// list.
		System.arraycopy(base, 0, kv, 0, 10);
		System.arraycopy(more, 0, kv, 10, more.length);
		return obj("event/create2", kv).getInt("id");
	}

	private static String id(JSONObject user) throws Exception {
		return user.getString("user_id");
	}

	private static String token(JSONObject user) throws Exception {
		return user.getString("token");
	}

	/** The event as the edit screen gets it (event/detail2, parsed). */
	private EventInfoEntity entity(JSONObject owner, int id) throws Exception {
		// Parses `event/detail2` with the app's own parser, so the edit screen gets the same
		// `entity` extra the event pages pass.
		EventDetailJsonData d = new EventDetailJsonData();
		d.parse(call("event/detail2", "token", token(owner), "id", "" + id));
		return d.entity;
	}

	/** A newer alert dialog than before, once shown; answers its message. */
	private static String newAlert(AlertDialog before) throws Exception {
		// Compared by reference with the dialog captured before the action, so a dialog that was
		// already showing cannot satisfy the wait. Prefixing "" turns a null message into the text
		// "null" instead of throwing.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	// ---- job 1: add an event from a calendar's page

	@Test
	public void addEventFromCalendarPageGoesToThatCalendar() throws Exception {
		JSONObject owner = register("own@example.com", "主人");
		login(owner);
		int first = calendar(owner, "读书会");
		int newest = calendar(owner, "跑步团");

		// as TimeTableDetailActivity's add_rount starts it, for a calendar with no place (no "access")
		Intent start = new Intent(ctx, EditXingchengActivity.class).putExtra("calendar_id", first);
		EditXingchengActivity edit = open(EditXingchengActivity.class, start);

		// Saving with no title is refused with a toast, before any request.
		click(edit, R.id.right);
		assertEquals(edit.getString(R.string.please_input_xingcheng_title), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.title_edit, "周末读书分享");

		// start through the wheel (tomorrow, whole hour); the end follows two hours later
		click(edit, R.id.start_time_view);
		// Accepting the wheel's defaults sets the start; the end is filled two hours later,
		// checked on the server below.
		ok();
		String startText = text(edit, R.id.start_time_text), endText = text(edit, R.id.end_time_text);
		assertFalse(startText.isEmpty());
		assertFalse(endText.isEmpty());
		// an end before the start is refused and the end stays
		click(edit, R.id.end_time_view);
		// Moving the year wheel back one puts the chosen end before the start.
		WheelView year = (WheelView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() - 1);
		ok();
		assertEquals(edit.getString(R.string.end_time_cannot_before_start_time), ShadowToast.getTextOfLatestToast());
		assertEquals(endText, text(edit, R.id.end_time_text));

		// the place through the map screen (result code 1, microdegrees)
		click(edit, R.id.choose_address_view);
		Intent map = started(edit, SearchInMapActivity.class);
		// The map screen returns microdegrees: 39904200 becomes 39.9042 degrees on the server,
		// checked below within 1e-3.
		shadowOf(edit).receiveResult(map, 1, new Intent().putExtra("Latitude", 39904200).putExtra("Longitude", 116407400)
				.putExtra("placeName", "图书馆").putExtra("addressName", "长安街1号"));
		assertEquals("图书馆", text(edit, R.id.map_address_text));

		// the description through the text screen
		click(edit, R.id.no_descript_view);
		Intent desc = started(edit, InputEditTextActivity.class);
		assertEquals("xingcheng", desc.getStringExtra("type"));
		shadowOf(edit).receiveResult(desc, Activity.RESULT_OK, new Intent().putExtra("summary", "带一本书来"));

		// one image from the gallery
		Uri picture = Uri.parse("content://media/external/images/media/7");
		byte[] png = png(80, 80, Color.BLUE);
		// Registering the stream lets the content resolver open the picked Uri as if the gallery
		// had it.
		shadowOf(edit.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png));
		click(edit, R.id.image_result1);
		// In the image chooser, item 1 is the gallery (an `ACTION_PICK` intent) and item 0 the
		// camera.
		chooseItem(1);
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		// and one from the camera, which writes the file it was given and returns no data
		click(edit, R.id.image_result2);
		chooseItem(0);
		Intent camera = shadowOf(edit).getNextStartedActivity();
		// The camera intent names the output file. The test writes the PNG there itself and
		// returns no data, as a camera app would.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		Files.write(shot.toPath(), png);
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);

		// more: a fee, sign-up with a limit and the real name asked, through the real screen
		click(edit, R.id.more_view);
		Intent moreIntent = started(edit, EditXingchengMoreActivity.class);
		EditXingchengMoreActivity more = open(EditXingchengMoreActivity.class, moreIntent);
		click(more, R.id.set_money);
		type(more, R.id.money_name, "门票");
		type(more, R.id.money_content, "30");
		click(more, R.id.set_need_sign);
		type(more, R.id.sign_num_content, "12");
		click(more, R.id.info_name_view);
		click(more, R.id.right);
		assertTrue(more.isFinishing());
		// Robolectric does not route results between activities, so the more screen's result
		// intent is passed back to the edit screen by hand.
		shadowOf(edit).receiveResult(moreIntent, Activity.RESULT_OK, shadowOf(more).getResultIntent());

		click(edit, R.id.right);
		until(edit::isFinishing);
		assertEquals(edit.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
		// After a successful submit the "refresh" preferences carry a flag for
		// `MyAddEventListFragment`.
		assertTrue(ctx.getSharedPreferences("refresh", 0).getBoolean("MyAddEventListFragment", false));

		// the calendar page (calendar/detail) lists it; the newest calendar does not
		JSONArray events = obj("calendar/detail", "token", token(owner), "id", "" + first).getJSONArray("events");
		assertEquals(1, events.length());
		assertEquals(0, obj("calendar/detail", "token", token(owner), "id", "" + newest).getJSONArray("events").length());
		JSONObject e = obj("event/detail2", "token", token(owner), "id", events.getJSONObject(0).getString("id"));
		assertEquals("周末读书分享", e.getString("name"));
		assertEquals("带一本书来", e.getString("content"));
		assertEquals("图书馆", e.getString("place"));
		assertEquals(39.9042, e.getDouble("lat"), 1e-3);
		assertEquals(12, e.getInt("members_limit"));
		assertEquals("真实姓名", e.getJSONArray("require_info").getString(0));
		assertEquals("门票", e.getJSONArray("fees").getJSONArray(0).getString(0));
		assertEquals(2, e.getJSONArray("images").length());
		// The end is exactly 7200 seconds after the start, so the server stores times in seconds.
		assertEquals(e.getLong("start_time") + 2 * 3600, e.getLong("end_time"));
	}

	@Test
	public void eventFromCalendarWithPlaceTakesItsPlaceInDegrees() throws Exception {
		JSONObject owner = register("own@example.com", "主人");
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
		until(edit::isFinishing);
		JSONObject row = obj("calendar/detail", "token", token(owner), "id", "" + id).getJSONArray("events")
				.getJSONObject(0);
		JSONObject e = obj("event/detail2", "token", token(owner), "id", row.getString("id"));
		assertEquals("体育馆", e.getString("place"));
		assertEquals("private", e.getString("access"));
		assertEquals(116.4074, e.getDouble("lng"), 1e-4);
	}

	@Test
	public void editKeepsServerImagesThatFailedToLoad() throws Exception {
		JSONObject owner = register("own@example.com", "主人");
		login(owner);
		int id = event(owner, calendar(owner, "读书会"), "读书分享");
		File picture = File.createTempFile("img", ".png");
		Files.write(picture.toPath(), png(40, 40, Color.RED));
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("token", token(owner));
		m.put("id", "" + id);
		// Uploads the same file twice as `image[]` through the app's upload helper, giving the
		// event two server images.
		LaifuConnective.xingchengCoverUpLoad(m, Constant.URL_PREFIX + "event/edit2", ctx, "cover", null, "image[]",
				new ArrayList<String>(Arrays.asList(picture.getPath(), picture.getPath())));
		JSONArray images = obj("event/detail2", "token", token(owner), "id", "" + id).getJSONArray("images");
		// the first image's file is gone, so it fails to load and its slot stays blank
		String lost = images.getJSONObject(0).getString("large");
		// The server keeps uploaded files by name, so removing the last path segment of the first
		// image's URL makes that image fail to load.
		Map<String, byte[]> files = ReflectionHelpers.getField(server, "files");
		files.remove(lost.substring(lost.lastIndexOf('/') + 1));

		EditXingchengActivity edit = open(EditXingchengActivity.class,
				new Intent(ctx, EditXingchengActivity.class).putExtra("entity", entity(owner, id)));
		View first = edit.findViewById(R.id.image_result1), second = edit.findViewById(R.id.image_result2);
		// Waits until the two slots' backgrounds differ: the second has loaded its image while the
		// first keeps its blank.
		until(() -> second.getBackground().getConstantState() != first.getBackground().getConstantState());
		// the blank slot is deleted; the save removes that image only
		click(edit, R.id.image_result1);
		chooseItem(1);
		click(edit, R.id.right);
		until(edit::isFinishing);
		images = obj("event/detail2", "token", token(owner), "id", "" + id).getJSONArray("images");
		assertEquals(1, images.length());
		assertNotEquals(lost, images.getJSONObject(0).getString("large"));
	}

	@Test
	public void uploadAnswerThatIsNotJsonIsShownAsAFailure() throws Exception {
		JSONObject owner = register("own@example.com", "主人");
		login(owner);
		int cal = calendar(owner, "读书会");
		// a web page answers instead of the server's JSON (here the calendar's own page)
		String page = Constant.URL_PREFIX + "c/" + cal;
		EditXingchengActivity add = open(EditXingchengActivity.class,
				new Intent(ctx, EditXingchengActivity.class).putExtra("calendar_id", cal));
		type(add, R.id.title_edit, "晨跑");
		click(add, R.id.start_time_view);
		ok();
		// `createUrl` is replaced by reflection for the add case; the edit case below replaces
		// `editUrl` the same way.
		ReflectionHelpers.setField(add, "createUrl", page);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(add, R.id.right);
		// The parse failure is shown as the `PARSE_ERROR` prompt, and the screen stays open for
		// another try.
		assertEquals(LaifuConnective.getPromptMsg(LaifuConnective.PARSE_ERROR), newAlert(before));
		assertFalse(add.isFinishing());

		int id = event(owner, cal, "读书分享");
		EditXingchengActivity edit = open(EditXingchengActivity.class,
				new Intent(ctx, EditXingchengActivity.class).putExtra("entity", entity(owner, id)));
		type(edit, R.id.title_edit, "读书分享会");
		ReflectionHelpers.setField(edit, "editUrl", page);
		before = ShadowAlertDialog.getLatestAlertDialog();
		click(edit, R.id.right);
		assertEquals(LaifuConnective.getPromptMsg(LaifuConnective.PARSE_ERROR), newAlert(before));
		assertFalse(edit.isFinishing());
	}

	// ---- job 2: edit an event and delete it, from its page

	@Test
	public void editThenDeleteEventFromItsPage() throws Exception {
		JSONObject owner = register("own@example.com", "主人");
		login(owner);
		// Fees are sent as "name|amount"; the server later returns them as [["name","amount"]].
		int id = event(owner, calendar(owner, "读书会"), "读书分享", "fees", "门票|30", "signup", "yes",
				"members_limit", "5");

		ActivityController<EventDetailActivity> page = Robolectric.buildActivity(EventDetailActivity.class,
				new Intent(ctx, EventDetailActivity.class).putExtra("id", "" + id)).setup();
		EventDetailActivity detail = page.get();
		until(() -> text(detail, R.id.title_text).equals("读书分享"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.setting_btn).getVisibility());

		click(detail, R.id.setting_btn);
		// In the settings menu, item 0 is edit and item 1 is delete.
		chooseItem(0);
		Intent editIntent = started(detail, EditXingchengActivity.class);
		assertTrue(editIntent.getSerializableExtra("entity") instanceof EventInfoEntity);
		EditXingchengActivity edit = open(EditXingchengActivity.class, editIntent);
		assertEquals("读书分享", text(edit, R.id.title_edit));
		type(edit, R.id.title_edit, "读书分享会");

		// the more page gets the fee back whole: Finish passes without retyping its name
		click(edit, R.id.more_view);
		Intent moreIntent = started(edit, EditXingchengMoreActivity.class);
		EditXingchengMoreActivity more = open(EditXingchengMoreActivity.class, moreIntent);
		// The fee name comes back filled in, so only the amount is retyped before Finish.
		assertEquals("门票", text(more, R.id.money_name));
		type(more, R.id.money_content, "40");
		click(more, R.id.right);
		assertTrue(more.isFinishing());
		shadowOf(edit).receiveResult(moreIntent, Activity.RESULT_OK, shadowOf(more).getResultIntent());

		click(edit, R.id.right);
		until(edit::isFinishing);
		assertEquals(edit.getString(R.string.edit_success), ShadowToast.getTextOfLatestToast());
		JSONObject e = obj("event/detail2", "token", token(owner), "id", "" + id);
		assertEquals("读书分享会", e.getString("name"));
		// The fee keeps its name with the new amount, and the member limit is unchanged.
		assertEquals("[[\"门票\",\"40\"]]", e.getJSONArray("fees").toString());
		assertEquals(5, e.getInt("members_limit"));

		// Pausing and resuming reloads the detail page, which then shows the new title.
		page.pause().resume();
		until(() -> text(detail, R.id.title_text).equals("读书分享会"));

		// the older page the calendar page opens (event/detail) edits through the same screen
		XingchengDetailActivity old = open(XingchengDetailActivity.class,
				new Intent(ctx, XingchengDetailActivity.class).putExtra("id", "" + id));
		until(() -> text(old, R.id.title_text).equals("读书分享会"));
		click(old, R.id.setting_btn);
		chooseItem(0);
		// The older detail page passes an entity carrying the edited name to the same edit screen.
		assertEquals("读书分享会", ((EventInfoEntity) started(old, EditXingchengActivity.class).getSerializableExtra("entity")).name);

		click(detail, R.id.setting_btn);
		chooseItem(1);
		until(detail::isFinishing);
		assertEquals(detail.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		// After the delete, `event/detail2` answers with an error message instead of the event.
		assertEquals("活动不存在", call("event/detail2", "token", token(owner), "id", "" + id).getString("error_message"));
	}

	@Test
	public void eventScreensWithoutTheirDataOrLoginDoNotCrash() throws Exception {
		JSONObject owner = register("own@example.com", "主人");
		login(owner);
		int id = event(owner, calendar(owner, "读书会"), "读书分享");
		String up = Constant.URL_PREFIX;

		// share while the page reloads sends the event shown
		ActivityController<EventDetailActivity> page = Robolectric.buildActivity(EventDetailActivity.class,
				new Intent(ctx, EventDetailActivity.class).putExtra("id", "" + id)).setup();
		EventDetailActivity detail = page.get();
		until(() -> text(detail, R.id.title_text).equals("读书分享"));
		// The pause and resume start a reload; sharing during it still uses the event already
		// shown.
		page.pause().resume();
		click(detail, R.id.share_btn);
		assertTrue(started(detail, ShareLaifuActivity.class).getStringExtra("productUrl").endsWith("e/" + id));

		// pages whose detail could not be loaded: share and the organiser do nothing, delete still asks
		Constant.URL_PREFIX = "http://localhost:1/";
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		EventDetailActivity failed = open(EventDetailActivity.class,
				new Intent(ctx, EventDetailActivity.class).putExtra("id", "" + id));
		newAlert(before);
		before = ShadowAlertDialog.getLatestAlertDialog();
		XingchengDetailActivity old = open(XingchengDetailActivity.class,
				new Intent(ctx, XingchengDetailActivity.class).putExtra("id", "" + id));
		newAlert(before);
		Constant.URL_PREFIX = up;
		click(failed, R.id.share_btn);
		click(failed, R.id.creater_view);
		click(old, R.id.share_btn);
		// Neither share nor the organiser view starts an activity when no detail was loaded.
		assertNull(shadowOf(failed).getNextStartedActivity());
		assertNull(shadowOf(old).getNextStartedActivity());
		// the event was deleted meanwhile: the server's refusal is shown and the page stays
		data("event/delete", "token", token(owner), "id", "" + id);
		click(old, R.id.setting_btn);
		chooseItem(1);
		untilToast("活动不存在");
		assertFalse(old.isFinishing());

		// the older page once the saved login has expired; the text screen started with no extras
		int other = event(owner, calendar(owner, "跑步团"), "晨跑");
		// The token is saved again with a last argument of 0; under that saved login the older
		// page hides its settings button.
		AccessTokenKeeper.setLaifuToken(ctx, id(owner), token(owner), 0);
		XingchengDetailActivity shown = open(XingchengDetailActivity.class,
				new Intent(ctx, XingchengDetailActivity.class).putExtra("id", "" + other));
		until(() -> text(shown, R.id.title_text).equals("晨跑"));
		assertEquals(View.GONE, shown.findViewById(R.id.setting_btn).getVisibility());
		InputEditTextActivity input = open(InputEditTextActivity.class, new Intent(ctx, InputEditTextActivity.class));
		// Started with no extras, the text screen does not show the event-description hint.
		assertNotEquals(input.getString(R.string.descript_xingcheng_hint),
				((EditText) input.findViewById(R.id.summary)).getHint().toString());
	}

	// ---- job 3: an event's page: sign up with the asked info, cancel, the organiser, share

	@Test
	public void signUpWithInfoThenCancelFromEventPage() throws Exception {
		JSONObject owner = register("own@example.com", "主人");
		JSONObject guest = register("guest@example.com", "客人");
		// Two required fields, comma-separated, are what the sign-up form asks for.
		int id = event(owner, calendar(owner, "读书会"), "读书分享", "signup", "yes", "require_info", "真实姓名,座位号");
		login(guest);

		ActivityController<EventDetailActivity> page = Robolectric.buildActivity(EventDetailActivity.class,
				new Intent(ctx, EventDetailActivity.class).putExtra("id", "" + id)).setup();
		EventDetailActivity detail = page.get();
		until(() -> text(detail, R.id.title_text).equals("读书分享"));
		assertEquals(View.GONE, detail.findViewById(R.id.setting_btn).getVisibility());
		assertEquals(detail.getString(R.string.apply), text(detail, R.id.btn_text));

		click(detail, R.id.creater_view);
		assertEquals(id(owner), started(detail, otherAccountActivity.class).getStringExtra("id"));
		click(detail, R.id.share_btn);
		Intent share = started(detail, ShareLaifuActivity.class);
		assertTrue(share.getStringExtra("weiboContent").contains("发现了“读书分享”"));
		assertTrue(share.getStringExtra("productUrl").endsWith("e/" + id));

		click(detail, R.id.btn_view);
		Intent formIntent = started(detail, SignUpMoreActivity.class);
		SignUpMoreActivity form = open(SignUpMoreActivity.class, formIntent);
		// Submitting the empty form is refused with a toast and the form stays open.
		click(form, R.id.right);
		assertEquals(form.getString(R.string.please_input_correct_msg), ShadowToast.getTextOfLatestToast());
		type(form, R.id.info_name_edit, "张三");
		type(form, R.id.more_item_edit, "A3");
		click(form, R.id.right);
		assertTrue(form.isFinishing());
		// Checks every log entry so that no filled-in value appears in the log.
		for (ShadowLog.LogItem log : ShadowLog.getLogs())
			assertFalse("what was filled in stays out of the log", log.msg.contains("张三"));
		shadowOf(detail).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		untilToast(detail.getString(R.string.apply_success));
		until(() -> text(detail, R.id.btn_text).equals(detail.getString(R.string.already_apply)));
		assertEquals("1", text(detail, R.id.has_sign_num));
		// The organiser's member list returns each sign-up's answers keyed by field name.
		JSONObject info = array("event/users2", "token", token(owner), "id", "" + id).getJSONObject(0)
				.getJSONObject("signinfo");
		assertEquals("张三", info.getString("真实姓名"));
		assertEquals("A3", info.getString("座位号"));

		login(guest);
		click(detail, R.id.btn_view);
		// Confirms the cancel dialog; the button then returns to "apply" and the server shows the
		// guest as not signed.
		ok();
		untilToast(detail.getString(R.string.upapply_success));
		until(() -> text(detail, R.id.btn_text).equals(detail.getString(R.string.apply)));
		assertFalse(obj("event/detail2", "token", token(guest), "id", "" + id).getBoolean("signed"));
	}

	// ---- job 4: the sign-up list: the organiser removes a sign-up and exports the list

	@Test
	public void organiserRemovesSignUpAndExportsList() throws Exception {
		JSONObject owner = register("own@example.com", "主人");
		JSONObject ann = register("ann@example.com", "安");
		JSONObject bob = register("bob@example.com", "博");
		int id = event(owner, calendar(owner, "读书会"), "读书分享", "signup", "yes", "members_limit", "10",
				"require_info", "真实姓名");
		// Sign-ups made straight through the API pass the required field's answer under the
		// field's name.
		data("event/signup", "token", token(ann), "id", "" + id, "num", "1", "真实姓名", "安娜");
		data("event/signup", "token", token(bob), "id", "" + id, "num", "1", "真实姓名", "鲍勃");
		login(owner);

		JoinEventListActivity members = open(JoinEventListActivity.class, new Intent(ctx, JoinEventListActivity.class)
				.putExtra("eventId", "" + id).putExtra("members_limit", 10).putExtra("members", 2)
				.putExtra("ismyself", true));
		ListView list = feeds(members);
		until(() -> rows(list) == 2);
		// The title combines the member-list label with "members/limit" taken from the extras:
		// 2/10.
		assertEquals(members.getString(R.string.member_list) + " 2/10", text(members, R.id.title));
		assertEquals(View.VISIBLE, members.findViewById(R.id.right).getVisibility());

		// a tap opens the member's page
		row(list, 0).findViewById(R.id.content_view).performClick();
		// The opened member's id is kept to check below that the other sign-up is the one left.
		String first = started(members, otherAccountActivity.class).getStringExtra("id");

		// a long press removes that sign-up; the list reloads
		row(list, 0).findViewById(R.id.content_view).performLongClick();
		chooseItem(0);
		untilToast(members.getString(R.string.delete_success));
		until(() -> rows(list) == 1);
		JSONArray left = array("event/users2", "token", token(owner), "id", "" + id);
		assertEquals(1, left.length());
		assertNotEquals(first, left.getJSONObject(0).getString("id"));

		// export to an e-mail address: the server keeps the list made for it
		click(members, R.id.right);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_text)).setText("own@example.com");
		ok();
		Map<String, String> exports = store("exports");
		until(() -> exports.containsKey("own@example.com"));
		String csv = exports.get("own@example.com");
		assertEquals(2, csv.split("\n").length);
		// The first row may be either user, so the name expected in the export is whichever
		// sign-up was not removed.
		assertTrue(csv.contains(first.equals(id(ann)) ? "鲍勃" : "安娜"));
	}

	@Test
	public void memberListKeepsItsEventAndWorksWithoutASavedLogin() throws Exception {
		JSONObject owner = register("own@example.com", "主人");
		JSONObject ann = register("ann@example.com", "安");
		JSONObject bob = register("bob@example.com", "博");
		int cal = calendar(owner, "读书会");
		int a = event(owner, cal, "读书分享", "signup", "yes"), b = event(owner, cal, "跑步", "signup", "yes");
		data("event/signup", "token", token(ann), "id", "" + a, "num", "1");
		data("event/signup", "token", token(bob), "id", "" + b, "num", "1");
		login(owner);

		// a second list, for another event, opens over the first; back on the first it reloads its own
		ActivityController<JoinEventListActivity> first = Robolectric.buildActivity(JoinEventListActivity.class,
				new Intent(ctx, JoinEventListActivity.class).putExtra("eventId", "" + a).putExtra("ismyself", true))
				.setup();
		ListView list = feeds(first.get());
		until(() -> rows(list) == 1);
		// The first list is paused so a second list, for another event, can open over it.
		first.pause();
		JoinEventListActivity second = open(JoinEventListActivity.class,
				new Intent(ctx, JoinEventListActivity.class).putExtra("eventId", "" + b).putExtra("ismyself", true));
		until(() -> rows(feeds(second)) == 1);
		// Bob also signs up for the first event while its list is paused; on resume the first list
		// must show two rows, so it reloads its own event and not the second list's.
		data("event/signup", "token", token(bob), "id", "" + a, "num", "1");
		first.resume();
		until(() -> rows(list) == 2);

		// the saved login expires: removing a sign-up and exporting go out without a token
		AccessTokenKeeper.setLaifuToken(ctx, id(owner), token(owner), 0);
		row(list, 0).findViewById(R.id.content_view).performLongClick();
		chooseItem(0);
		untilToast(first.get().getString(R.string.delete_success));
		until(() -> rows(list) == 1);
		assertEquals(1, array("event/users2", "token", token(owner), "id", "" + a).length());
		click(first.get(), R.id.right);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_text)).setText("own@example.com");
		ok();
		Map<String, String> exports = store("exports");
		until(() -> exports.containsKey("own@example.com"));
	}

	@Test
	public void myListsLoadTheFirstPageAgainAfterANextPageFailed() throws Exception {
		JSONObject me = register("me@example.com", "我");
		JSONObject other = register("other@example.com", "他");
		int mine = calendar(me, "我的日历"), theirs = calendar(other, "他的日历");
		// Twelve own events and twelve sign-ups give each list more than one page; the first page
		// shows 10.
		for (int i = 0; i < 12; i++) {
			event(me, mine, "聚会" + i);
			data("event/signup", "token", token(me), "id", "" + event(other, theirs, "讲座" + i, "signup", "yes"),
					"num", "1");
		}
		login(me);

		// a pull to refresh after the failed page
		MyEventListActivity events = open(MyEventListActivity.class, new Intent(ctx, MyEventListActivity.class));
		ListView list = feeds(events);
		until(() -> rows(list) == 10);
		nextPageFails(list);
		((PullDownView.OnRefreshListener) ReflectionHelpers.getField(events.findViewById(R.id.feeds),
				"mRefreshListener")).onRefresh();
		// The scroll listener is set again once the reload finishes; the count then shows the
		// first page was loaded once, not appended.
		until(() -> ReflectionHelpers.getField(list, "mOnScrollListener") != null);
		assertEquals(10, rows(list));

		// coming back to the screen after the failed page
		ActivityController<MyApplyedActivity> signed = Robolectric.buildActivity(MyApplyedActivity.class,
				new Intent(ctx, MyApplyedActivity.class)).setup();
		ListView list2 = feeds(signed.get());
		until(() -> rows(list2) == 10);
		nextPageFails(list2);
		signed.pause().resume();
		until(() -> ReflectionHelpers.getField(list2, "mOnScrollListener") != null);
		assertEquals(10, rows(list2));
	}

	/** Scrolls to the end of the list while the server can't be reached: the next page fails. */
	private void nextPageFails(ListView list) throws Exception {
		// The prefix is saved and restored, so only the next-page request meets the closed port.
		String up = Constant.URL_PREFIX;
		Constant.URL_PREFIX = "http://localhost:1/";
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Selecting row 9 and laying the list out tall lets the scroll logic see the end and ask
		// for the next page. The wait then catches its failure alert.
		list.setSelection(9);
		list.layout(0, 0, 480, 5000);
		newAlert(before);
		Constant.URL_PREFIX = up;
	}

	// ---- job 5: my events and my sign-ups, from the user's page

	@Test
	public void myEventsAndMySignUpsOpenTheirEvents() throws Exception {
		JSONObject me = register("me@example.com", "我");
		JSONObject other = register("other@example.com", "他");
		int mine = event(me, calendar(me, "我的日历"), "我的聚会");
		int theirs = event(other, calendar(other, "他的日历"), "他的讲座", "signup", "yes");
		data("event/signup", "token", token(me), "id", "" + theirs, "num", "1");
		login(me);

		MyEventListActivity events = open(MyEventListActivity.class, new Intent(ctx, MyEventListActivity.class));
		ListView list = feeds(events);
		until(() -> rows(list) == 1);
		assertEquals("我的聚会", text(row(list, 0), R.id.title));
		// The item position is offset by the header count, so the click hits the first data row.
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		assertEquals("" + mine, started(events, EventDetailActivity.class).getStringExtra("id"));

		MyApplyedActivity signed = open(MyApplyedActivity.class, new Intent(ctx, MyApplyedActivity.class));
		ListView list2 = feeds(signed);
		until(() -> rows(list2) == 1);
		View row = row(list2, 0);
		assertEquals("他的讲座", text(row, R.id.title));
		assertEquals(signed.getString(R.string.already_apply), text(row, R.id.apply_text));
		list2.performItemClick(row, list2.getHeaderViewsCount(), 0);
		assertEquals("" + theirs, started(signed, EventDetailActivity.class).getStringExtra("id"));

		// the itinerary list takes in both, in the coming years
		XingchengdanListActivity plan = open(XingchengdanListActivity.class,
				new Intent(ctx, XingchengdanListActivity.class).putExtra("name", "我").putExtra("avatar", ""));
		ListView list3 = (ListView) plan.findViewById(R.id.list);
		until(() -> list3.getAdapter().getCount() == 2);
	}
}
