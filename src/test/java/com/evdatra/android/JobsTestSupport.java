package com.evdatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.server.ReplacementServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the job tests share: each starts the replacement server and points Constant.URL_PREFIX at
 * it, calls it directly, keeps a login the way the app's login screen does, and drives the screens,
 * letting the main looper and the worker threads settle.
 */
public abstract class JobsTestSupport {
	protected static final String PASSWORD = "pw123456";
	protected ReplacementServer server;
	protected Context ctx;

	/** A condition the screens reach once the looper and the worker threads have run. */
	protected interface Condition {
		boolean holds() throws Exception;
	}

	@Before
	public void startServer() throws Exception {
		// Constant.URL_PREFIX is a static that the app and call() both read, so it must be set
		// before any screen is built.
		server = new ReplacementServer().start(0);
		Constant.URL_PREFIX = server.urlPrefix();
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		// the image loader is one per process: its loads of this test end here, not in the next one
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(100); } catch (InterruptedException e) { }
		}
		// This last idle runs whatever the final sleep let the workers post, before the loader
		// goes away.
		shadowOf(Looper.getMainLooper()).idle();
		ImageLoader.getInstance().destroy();
		server.stop();
	}

	// ---- the server

	/** POSTs a form to the server; answers its envelope (status, data or error_message). */
	protected static JSONObject call(String path, String... kv) throws Exception {
		// kv holds key, value pairs, so its length must be even. An odd length throws at kv[i +
		// 1]. Only values are URL-encoded: ("q", "a b") gives "q=a+b".
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.URL_PREFIX + path).openConnection();
		// With output enabled, HttpURLConnection sends the request as a POST once the body stream
		// is opened.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, so only 2xx answers reach the JSON parse.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The envelope's data; fails unless the server accepted the call. */
	protected static Object data(String path, String... kv) throws Exception {
		JSONObject o = call(path, kv);
		// Status 0 means accepted. The server's error_message becomes the failure text, so a
		// refused call shows its reason.
		assertEquals(o.optString("error_message"), 0, o.getInt("status"));
		return o.get("data");
	}

	protected static JSONObject obj(String path, String... kv) throws Exception {
		// This throws ClassCastException when data is an array or a plain value.
		return (JSONObject) data(path, kv);
	}

	protected static JSONArray array(String path, String... kv) throws Exception {
		return (JSONArray) data(path, kv);
	}

	/** Registers a user (more: further fields); answers the login the server gives (user_id, token, user). */
	protected static JSONObject register(String username, String nick, String... more) throws Exception {
		// The six base entries come first and more follows, so more must also hold whole pairs.
		String[] kv = new String[6 + more.length];
		String[] base = { "username", username, "password", PASSWORD, "nickname", nick };
		System.arraycopy(base, 0, kv, 0, 6);
		System.arraycopy(more, 0, kv, 6, more.length);
		return obj("auth/register2", kv);
	}

	/** Logs the user in and keeps it as the login screen does: the token, the id and username in the prefs. */
	protected void login(JSONObject user) throws Exception {
		String username = user.getJSONObject("user").getString("username");
		JSONObject d = obj("auth/laifu", "username", username, "password", PASSWORD);
		// This overwrites the token from register with the fresh one, so later calls built from
		// user.getString("token") use the current login.
		user.put("token", d.getString("token"));
		AccessTokenKeeper.setLaifuToken(ctx, d.getString("user_id"), d.getString("token"), 86400);
		// commit() writes synchronously, so the screens opened next already see id and username.
		prefs().edit().putString("id", d.getString("user_id")).putString("username", username).commit();
	}

	/** A field of the server's in-memory store. */
	protected <T> T store(String field) {
		// Both fields are private and reached by name, so renaming store or its fields in the
		// server breaks every caller.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), field);
	}

	/** The server's endpoints by path: one taken away is refused ("接口不存在") until put back. */
	protected Map<String, Object> routes() {
		// This is the server's live map: remove and put change what it answers at once.
		return ReflectionHelpers.getField(server, "routes");
	}

	protected static SharedPreferences prefs() {
		// The file name must match the one the app uses, spelled as it is.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE);
	}

	// ---- settling

	/** Runs the main looper, letting worker threads answer, until the condition holds; fails after 10 s. */
	protected static void until(Condition done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idle comes before the check, so queued main-thread work always runs before a
			// verdict. The deadline is checked only after a failed check, so the last round still
			// counts.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.holds())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Lets the main looper and the worker threads run for a while. */
	protected static void run(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// do/while idles at least once even for 0 ms. The idle after the loop runs what the last
		// sleep let workers post.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void untilToast(String text) throws Exception {
		// getTextOfLatestToast is null before any toast, and text.equals(null) is false, so
		// waiting starts without a toast.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- the screens

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the screen's load starts
		// here.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** What the activity started next, once it has; fails unless it is cls (null: an intent by action). */
	protected static Intent started(Activity from, Class<?> cls) throws Exception {
		// peek waits without consuming. The get below removes the intent, so the next call sees
		// the following start.
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		if (cls != null)
			assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The screen the activity started next, opened. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		return open(cls, started(from, cls));
	}

	/** The intent the launcher sends: the manifest's MAIN/LAUNCHER activity. */
	protected static Intent launcher() {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first launcher match is taken. A manifest without one throws
		// IndexOutOfBoundsException here.
		return main.setClassName(app, app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Work the click posts to the main looper runs before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list of the screen's PullDownView. */
	protected static ListView feeds(Activity a) {
		return ((PullDownView) a.findViewById(R.id.feeds)).getListView();
	}

	/** The list's rows, headers and footers left out; -1 before it has an adapter. */
	protected static int rows(ListView list) {
		if (list.getAdapter() == null)
			return -1;
		// Example: 12 adapter items with one header and one footer give 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls the list to its last row, as a finger would: the list tells its scroll listener. */
	protected static void scrollToEnd(ListView list) {
		// The list has no window, so measure and layout at a fixed 480×800 stand in for drawing.
		// Scroll listeners hear of the position change only through that layout.
		for (int pass = 0; pass < 2; pass++) { // the first takes in the rows that came meanwhile
			if (pass == 1)
				list.setSelection(rows(list) - 1);
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
		}
	}

	/** The row at position, headers left out. */
	protected static View row(ListView list, int position) {
		// A null convertView builds a fresh row each call. Position 0 with one header asks the
		// adapter for item 1.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** Chooses an item of the newest list dialog. */
	protected static void chooseItem(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the newest dialog's positive button; its listener runs through the main looper. */
	protected static void ok() {
		// This throws NullPointerException if no dialog has been shown yet.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A picture as PNG bytes, one colour. */
	protected static byte[] png(int width, int height, int color) {
		// PNG is lossless, so the quality of 100 is ignored. The bytes depend only on size and
		// colour.
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
