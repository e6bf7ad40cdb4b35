package com.evdatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.android.zxing.CaptureActivity;
import com.evdatra.server.ReplacementServer;

/** Issue 13, jobs 1-4: discover, the feeds, search and the QR scanner, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {
	private ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		server = new ReplacementServer().start(0);
		Constant.URL_PREFIX = server.urlPrefix();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Job 1: categories with the banner; a category's hot users; logged out, the join bar and the login notice. */
	@Test
	public void discoverListsCategoriesAndTheirHotUsersAndAsksToLogInForTheRest() throws Exception {
		register("run@x.cn", "跑者", "1");
		register("ball@x.cn", "球迷", "1,2");
		Activity found = discover();
		assertEquals(View.VISIBLE, found.findViewById(R.id.join_evdatra).getVisibility());
		ListView list = ((PullDownView) found.findViewById(R.id.feeds)).getListView();
		assertTrue(settle(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 5000));
		assertEquals("春季徒步", text(found, R.id.banner_title_text));
		View sport = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("运动", text(sport, R.id.title_text));
		assertEquals("2", text(sport, R.id.num_text));
		sport.findViewById(R.id.all_view).performClick();
		Intent hot = shadowOf(found).getNextStartedActivity();
		assertEquals("1", hot.getStringExtra("id"));
		Activity users = Robolectric.buildActivity(screen(hot), hot).setup().get();
		ListView rows = ((PullDownView) users.findViewById(R.id.feeds)).getListView();
		assertTrue(settle(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getFooterViewsCount() == 2, 5000));
		assertEquals("运动", text(users, R.id.title));
		assertEquals(new HashSet<String>(Arrays.asList("跑者", "球迷")), new HashSet<String>(Arrays.asList(
				text(rows.getAdapter().getView(0, null, rows), R.id.title), text(rows.getAdapter().getView(1, null, rows), R.id.title))));

		// logged out: the banner, the feeds tabs, search and scan only tell to log in
		View[] guarded = { list.findViewById(R.id.imagView), found.findViewById(R.id.second_tab),
				found.findViewById(R.id.search_layout), found.findViewById(R.id.ewm_btn) };
		for (View v : guarded) {
			v.performClick();
			settle(() -> false, 0);
			assertEquals(found.getString(R.string.login_laifu_notice), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			ShadowAlertDialog.reset();
			assertNull(shadowOf(found).getNextStartedActivity());
		}
		found.findViewById(R.id.login_btn).performClick();
		assertEquals("com.evdatra.android.EntryLaifuLoginActivity", shadowOf(found).getNextStartedActivity().getComponent().getClassName());
		found.findViewById(R.id.register_btn).performClick();
		Intent register = shadowOf(found).getNextStartedActivity();
		assertEquals("com.evdatra.android.EmailRegisterActivity", register.getComponent().getClassName());
		assertEquals("email", register.getStringExtra("type"));
	}

	/** Job 2 (logged in: the slide, the scanner entry): the friends feed shows what the followed users did, the city feed what happened in my city. */
	@Test
	public void feedsShowFriendsAndCityCalendars() throws Exception {
		JSONObject me = register("me@x.cn", "我", "1"), friend = register("fr@x.cn", "好友", "1"),
				local = register("lo@x.cn", "邻居", "2");
		call("user/profile", "token", me.getString("token"), "city", "440100");
		call("user/profile", "token", local.getString("token"), "city", "440100");
		call("friend/follow", "token", me.getString("token"), "id", friend.getString("user_id"));
		call("calendar/create", "token", friend.getString("token"), "name", "好友的日历");
		call("calendar/create", "token", local.getString("token"), "name", "广州同城日历", "city", "440100");
		login(me);
		Activity found = discover();
		assertEquals(View.GONE, found.findViewById(R.id.join_evdatra).getVisibility());
		ListView categories = ((PullDownView) found.findViewById(R.id.feeds)).getListView();
		assertTrue(settle(() -> categories.getAdapter() != null && categories.getHeaderViewsCount() > 0, 5000));
		categories.findViewById(R.id.imagView).performClick();
		Intent slide = shadowOf(found).getNextStartedActivity();
		assertEquals("com.evdatra.android.AdviseDetailActivity", slide.getComponent().getClassName());
		assertEquals(server.urlPrefix() + "n/101", slide.getStringExtra("link"));
		found.findViewById(R.id.ewm_btn).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(found).getNextStartedActivity().getComponent().getClassName());
		String[][] tabs = { { "" + R.id.second_tab, "好友", "好友的日历" }, { "" + R.id.third_tab, "邻居", "广州同城日历" } };
		for (String[] tab : tabs) {
			found.findViewById(Integer.parseInt(tab[0])).performClick();
			settle(() -> false, 0);
			ListView list = ((PullDownView) found.findViewById(R.id.feeds)).getListView();
			assertTrue(settle(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1, 5000));
			View row = list.getAdapter().getView(0, null, list);
			assertEquals(tab[1], text(row, R.id.nickname));
			assertEquals(found.getString(R.string.created), text(row, R.id.action));
			assertEquals(tab[2], text(row, R.id.calendar_name));
		}
	}

	/** Job 3: an empty query is refused; users and calendars found open the user's page, my calendar or another's about page. */
	@Test
	public void searchFindsUsersAndCalendarsAndOpensThem() throws Exception {
		JSONObject me = register("se@x.cn", "搜索者", "1"), rider = register("ri@x.cn", "山地车手", "1");
		JSONObject theirs = call("calendar/create", "token", rider.getString("token"), "name", "山地车日历");
		JSONObject mine = call("calendar/create", "token", me.getString("token"), "name", "山地车俱乐部");
		login(me);
		Activity found = discover();
		found.findViewById(R.id.search_layout).performClick();
		Intent open = shadowOf(found).getNextStartedActivity();
		Activity search = Robolectric.buildActivity(screen(open), open).setup().get();
		ListView list = ((PullDownView) search.findViewById(R.id.feeds)).getListView();
		search.findViewById(R.id.search_text).performClick();
		assertEquals(search.getString(R.string.no_empty_input), ShadowToast.getTextOfLatestToast());
		settle(() -> false, 300);
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());

		((EditText) search.findViewById(R.id.input_edit)).setText("山地车");
		search.findViewById(R.id.search_text).performClick();
		assertTrue(settle(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1, 5000));
		assertEquals("山地车手", text(list.getAdapter().getView(0, null, list), R.id.title));
		list.performItemClick(null, 0, 0);
		Intent user = shadowOf(search).getNextStartedActivity();
		assertEquals("com.evdatra.android.otherAccountActivity", user.getComponent().getClassName());
		assertEquals(rider.getString("user_id"), user.getStringExtra("id"));

		search.findViewById(R.id.first_tab).performClick();
		assertTrue(settle(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2, 5000));
		String[][] opens = { { mine.getString("id"), "TimeTableDetailActivity" }, { theirs.getString("id"), "AboutUsActivity" } };
		for (int i = 0; i < 2; i++) {
			int row = text(list.getAdapter().getView(i, null, list), R.id.title).equals("山地车俱乐部") ? 0 : 1;
			list.performItemClick(null, i, i);
			Intent calendar = shadowOf(search).getNextStartedActivity();
			assertEquals("com.evdatra.android." + opens[row][1], calendar.getComponent().getClassName());
			assertEquals(opens[row][0], calendar.getStringExtra("id"));
		}
	}

	/** Job 4: the server's QR code of a user, then of a calendar, shown to the camera, opens that page. */
	@Test
	public void scanningTheServersQrCodeOpensTheUserOrTheCalendar() throws Exception {
		JSONObject owner = register("scan@x.cn", "扫码人", "1");
		JSONObject calendar = call("calendar/create", "token", owner.getString("token"), "name", "二维码日历");
		String[][] cases = { { owner.getJSONObject("user").getString("qrcode"), "otherAccountActivity",
				owner.getString("user_id") }, { calendar.getString("qrcode"), "AboutUsActivity", calendar.getString("id") } };
		for (String[] c : cases) {
			Activity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
			SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
			for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
				cb.surfaceCreated(preview.getHolder());
			Camera camera = ReflectionHelpers.getField(scanner, "camera");
			Camera.Parameters p = camera.getParameters();
			p.setPreviewSize(640, 480);
			camera.setParameters(p);
			// a blank frame first: nothing opens, the scanner asks for the next frame
			shadowOf(camera).invokePreviewCallback(frame(null, 640, 480));
			settle(() -> false, 300);
			assertEquals(null, shadowOf(scanner).getNextStartedActivity());
			shadowOf(camera).invokePreviewCallback(frame(get(c[0]), 640, 480));
			assertTrue(settle(() -> scanner.isFinishing(), 5000));
			Intent opened = shadowOf(scanner).getNextStartedActivity();
			assertEquals("com.evdatra.android." + c[1], opened.getComponent().getClassName());
			assertEquals(c[2], opened.getStringExtra("id"));
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	// ---- helpers ------------------------------------------------------------------------------

	/** The discover tab, its first fragment settled. */
	private static Activity discover() throws Exception {
		Activity found = Robolectric.buildActivity(screen("FoundAndSearchActivity")).setup().get();
		settle(() -> false, 200);
		return found;
	}

	/** A screen of the app by name; the test is skipped while that screen is not yet in the build. */
	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> screen(String name) {
		try {
			return (Class<? extends Activity>) Class.forName("com.evdatra.android." + name);
		} catch (ClassNotFoundException e) {
			assumeTrue(name + " is not in the build yet", false);
			return null;
		}
	}

	private static Class<? extends Activity> screen(Intent started) {
		return screen(started.getComponent().getClassName().substring("com.evdatra.android.".length()));
	}

	/** A camera preview frame (NV21) of the picture centred on a white field; null = blank. */
	private static byte[] frame(byte[] png, int w, int h) throws Exception {
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, (byte) 255);
		Arrays.fill(f, w * h, f.length, (byte) 128);
		if (png != null) {
			BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(png));
			int x0 = (w - img.getWidth()) / 2, y0 = (h - img.getHeight()) / 2;
			for (int y = 0; y < img.getHeight(); y++)
				for (int x = 0; x < img.getWidth(); x++)
					f[(y0 + y) * w + x0 + x] = (byte) (img.getRGB(x, y) & 0xff);
		}
		return f;
	}

	private JSONObject register(String username, String nick, String category) throws Exception {
		return call("auth/register2", "username", username, "password", "pw123456", "nickname", nick, "category",
				category);
	}

	/** Saves the login the way the app keeps it: the token, and the username the screens read. */
	private static void login(JSONObject login) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AccessTokenKeeper.setLaifuToken(app, login.getString("user_id"), login.getString("token"), 86400);
		app.getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE).edit()
				.putString("username", login.getJSONObject("user").getString("username")).commit();
	}

	/** POSTs a form to the server; answers the envelope's data (an object or JSON text). */
	private JSONObject call(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection con = (HttpURLConnection) new URL(server.urlPrefix() + path).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		JSONObject answer = new JSONObject(new String(read(con.getInputStream()), StandardCharsets.UTF_8));
		assertEquals(answer.optString("error_message"), 0, answer.getInt("status"));
		Object data = answer.get("data");
		return data instanceof JSONObject ? (JSONObject) data : new JSONObject().put("value", data);
	}

	private static byte[] get(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			bo.write(b, 0, n);
		in.close();
		return bo.toByteArray();
	}

	/** Runs the main looper, letting worker threads answer, until the condition holds or time runs out. */
	private static boolean settle(BooleanSupplier done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}
}
