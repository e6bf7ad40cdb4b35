package com.evdatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.android.pushservice.PushManager;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.UpGradeUtil;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.android.wxapi.WXEntryActivity;
import com.evdatra.server.ReplacementServer;

/** Issue 14: sharing, push and the update check, against the replacement server and the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	private static final String GETUI = "com.igexin.sdk.action.com.evdatra.android";
	private ReplacementServer server;
	private Context app;

	@Before
	public void startServer() throws Exception {
		server = new ReplacementServer().start(0);
		Constant.URL_PREFIX = server.urlPrefix();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Job 1: Sina Weibo: the sheet opens the editor, the first send signs in, the edited text goes with the picture. */
	@Test
	public void sinaWeiboSignsInAndSendsTheEditedTextWithThePicture() throws Exception {
		ShareLaifuActivity sheet = sheet(picture());
		sheet.findViewById(R.id.sina_share).performClick();
		Intent edit = shadowOf(sheet).getNextStartedActivity();
		assertEquals(1, edit.getIntExtra("type", 0));
		assertEquals("我在#来福#发起了“读书会”！", edit.getStringExtra("message"));
		shareWeiboActivity weibo = Robolectric.buildActivity(shareWeiboActivity.class, edit).setup().get();
		assertEquals("分享到新浪微博", ((TextView) weibo.findViewById(R.id.title)).getText().toString());
		((EditText) weibo.findViewById(R.id.edit_message)).setText("一起来读书");
		weibo.findViewById(R.id.right).performClick();
		assertTrue(settle(weibo::isFinishing, 5000));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AccessTokenKeeper.readAccessToken(app).isSessionValid());
		shadowOf(sheet).receiveResult(edit, Activity.RESULT_OK, null);
		assertTrue(sheet.isFinishing());

		// a picture that can't be read is reported, and the editor stays
		edit.putExtra("path", new File(app.getCacheDir(), "gone.png").getPath());
		shareWeiboActivity failed = Robolectric.buildActivity(shareWeiboActivity.class, edit).setup().get();
		failed.findViewById(R.id.right).performClick();
		assertTrue(settle(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(failed.isFinishing());
	}

	/** Job 1: Tencent Weibo: the send signs in to QQ, then the tweet goes; a calendar without a cover has no picture. */
	@Test
	public void tencentWeiboSignsInToQQAndTweets() throws Exception {
		ShareLaifuActivity sheet = sheet("");
		sheet.findViewById(R.id.txweibo_share).performClick();
		Intent edit = shadowOf(sheet).getNextStartedActivity();
		assertEquals(2, edit.getIntExtra("type", 0));
		shareWeiboActivity weibo = Robolectric.buildActivity(shareWeiboActivity.class, edit).setup().get();
		assertEquals("分享到腾讯微博", ((TextView) weibo.findViewById(R.id.title)).getText().toString());
		weibo.findViewById(R.id.right).performClick();
		assertTrue(settle(weibo::isFinishing, 5000));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(AccessTokenKeeper.getQQToken(app));
	}

	/** Job 1: QQ: without a QQ sign-in the share signs in first, then sends the page. */
	@Test
	public void qqShareSignsInThenSends() throws Exception {
		ShareLaifuActivity sheet = sheet("");
		sheet.findViewById(R.id.qq_share).performClick();
		assertTrue(settle(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNotNull(AccessTokenKeeper.getQQToken(app));
	}

	/** Job 1: WeChat friends and moments: the page goes through WXEntryActivity to the chosen scene. */
	@Test
	public void weChatSendsThePageToAChatOrTheMoments() throws Exception {
		int[][] targets = { { R.id.wx_share, 0 }, { R.id.wx_friend_share, 1 } };
		for (int[] t : targets) {
			ShadowToast.reset();
			ShareLaifuActivity sheet = sheet(picture());
			sheet.findViewById(t[0]).performClick();
			assertTrue(sheet.isFinishing());
			Intent wx = shadowOf(sheet).getNextStartedActivity();
			assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
			assertEquals(t[1], wx.getIntExtra("way", -1));
			assertEquals(server.urlPrefix() + "c/1", wx.getStringExtra("producturl"));
			WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
			assertTrue(entry.isFinishing());
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
	}

	/** Job 1: copying the link puts the page address on the clipboard and closes the sheet. */
	@Test
	public void copyLinkPutsTheAddressOnTheClipboard() throws Exception {
		ShareLaifuActivity sheet = sheet("");
		sheet.findViewById(R.id.copy_share).performClick();
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(server.urlPrefix() + "c/1", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sheet.isFinishing());
	}

	/** Job 2: on a new public event, ticking QQ or Weibo signs in and binds that account for sharing on the server. */
	@Test
	public void sharingCheckboxesBindQQAndWeibo() throws Exception {
		JSONObject login = call("auth/register2", "username", "bind@x.cn", "password", "pw123456", "nickname", "绑定人");
		AccessTokenKeeper.setLaifuToken(app, login.getString("user_id"), login.getString("token"), 86400);
		Intent i = new Intent(app, EditXingchengActivity.class).putExtra("access", "public");
		EditXingchengActivity event = Robolectric.buildActivity(EditXingchengActivity.class, i).setup().get();
		assertEquals(android.view.View.VISIBLE, event.findViewById(R.id.bind_layout).getVisibility());
		String[][] cases = { { "" + R.id.qq_checkbox, "qq", "share_qq_flag" }, { "" + R.id.sina_checkbox, "weibo", "share_sina_flag" } };
		for (String[] c : cases) {
			ShadowToast.reset();
			event.findViewById(Integer.parseInt(c[0])).performClick();
			assertTrue(settle(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
			assertTrue(prefs().getBoolean(c[2], false));
			JSONObject me = call("user/loaduser", "id", login.getString("user_id"));
			assertTrue(me.getJSONObject("binds").getJSONObject(c[1]).getString("id").length() > 0);
		}
	}

	/** Job 3: Getui's client id is kept, and sent to the server as the push token once logged in. */
	@Test
	public void getuiClientIdIsKeptAndSentWhenLoggedIn() throws Exception {
		getui(new Intent(GETUI).putExtra("action", 10002).putExtra("clientid", "cid-before-login"));
		assertEquals("cid-before-login", prefs().getString("clientid", null));

		JSONObject login = call("auth/register2", "username", "push@x.cn", "password", "pw123456", "nickname", "推送人");
		AccessTokenKeeper.setLaifuToken(app, login.getString("user_id"), login.getString("token"), 86400);
		getui(new Intent(GETUI).putExtra("action", 10002).putExtra("clientid", "cid-42"));
		assertEquals("cid-42", prefs().getString("clientid", null));
		Object user = storeUsers().get(login.getInt("user_id"));
		assertTrue(settle(() -> "cid-42".equals(ReflectionHelpers.getField(user, "pushToken")), 5000));
	}

	/** Job 3: Getui payloads: counts kept and announced to the screens; anything else is a notification opening the app. */
	@Test
	public void getuiPayloadsUpdateTheCountsOrNotify() throws Exception {
		getui(payload("{\"type\": \"unread_message_count\", \"value\": 12}"));
		assertEquals("12", prefs().getString("unread_message_count", null));
		assertEquals("com.android.evdatra.UNREADMSG", lastBroadcast());
		getui(payload("{\"type\": \"new_fans_count\", \"value\": 1}"));
		assertTrue(prefs().getBoolean("new_fans_count", false));
		assertEquals("com.android.evdatra.NEWFANS", lastBroadcast());
		getui(payload("{\"type\": \"unread_feeds_count\", \"value\": 3}"));
		assertEquals("3", prefs().getString("unread_feeds_count", null));
		assertEquals("com.android.evdatra.UNREADFEEDS", lastBroadcast());

		getui(payload("小明 关注了你"));
		assertEquals("com.android.evdatra.NEWMESSAGE", lastBroadcast());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("小明 关注了你", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), opens.getComponent().getClassName());
	}

	/** Job 3: Baidu push: the bind answer reaches PushMessageReceiver, whose service records the channel; a refusal records unbound. */
	@Test
	public void baiduBindAnswerIsRecordedByTheService() throws Exception {
		PushManager.startWork(app, 0, "evdatra-key");
		assertTrue(bindRecorded());
		assertTrue(prefs().getString("channel_id", "").length() > 0);
		String channel = app.getSharedPreferences("baidu_push_stand_in", 0).getString("channel_id", null);
		assertEquals(channel, prefs().getString("channel_id", null));

		PushManager.startWork(app, 0, "");
		assertFalse(bindRecorded());
		assertEquals("", prefs().getString("channel_id", null));
	}

	/** Job 4: a newer version offers the download; it is fetched with its progress and handed to the installer. The same version says nothing. */
	@Test
	public void newerVersionIsDownloadedAndInstalledSameVersionSaysNothing() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UpGradeUtil.upGrade(host);
		UpGradeUtil.t.join(5000);
		settle(() -> false, 200);
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		JSONObject appData = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "data");
		appData.getJSONObject("app").put("version", "1.1").put("description", "新版本：更快更稳").put("should_update", true);
		UpGradeUtil.upGrade(host);
		UpGradeUtil.t.join(5000);
		assertTrue(settle(() -> ShadowDialog.getShownDialogs().size() == 1, 5000));
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("新版本：更快更稳", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> false, 50);
		Intent check = shadowOf(host).getNextStartedActivity();
		String url = check.getStringExtra("url");
		assertEquals(server.urlPrefix() + "files/evdatra-1.0.apk", url);

		CheckUpgradeActivity download = Robolectric.buildActivity(CheckUpgradeActivity.class, check).setup().get();
		assertTrue(settle(download::isFinishing, 5000));
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.progress)).getProgress());
		assertTrue(((TextView) download.findViewById(R.id.progressNum)).getText().toString().startsWith("100%"));
		Intent install = shadowOf(download).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/laifu/apk/evdatra-1.0.apk"));
		byte[] served = ReflectionHelpers.<Map<String, byte[]>>getField(server, "files").get("evdatra-1.0.apk");
		assertEquals(served.length, Files.readAllBytes(new File(install.getData().getPath()).toPath()).length);
	}

	// ---- helpers ------------------------------------------------------------------------------

	/** The share sheet as the calendar page opens it, the cover at path ("" = none yet). */
	private ShareLaifuActivity sheet(String path) {
		Intent i = new Intent(app, ShareLaifuActivity.class);
		i.putExtra("weiboContent", "我在#来福#发起了“读书会”！");
		i.putExtra("productUrl", server.urlPrefix() + "c/1");
		i.putExtra("weixinname", "读书人");
		i.putExtra("weixincontent", "读书会");
		i.putExtra("bitmapPath", path);
		i.putExtra("shareBitmap2", (Bitmap) null);
		i.putExtra("httpimageurl", server.urlPrefix() + "art/3B7DD8.png");
		return Robolectric.buildActivity(ShareLaifuActivity.class, i).setup().get();
	}

	private String picture() throws Exception {
		File f = new File(app.getCacheDir(), "cover.png");
		Bitmap b = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3B7DD8);
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	private static Intent payload(String text) {
		return new Intent(GETUI).putExtra("action", 10001).putExtra("payload", text.getBytes(StandardCharsets.UTF_8));
	}

	/** Sends a broadcast the way the Getui SDK does; the manifest routes it to GexinReceiver. */
	private void getui(Intent intent) throws Exception {
		app.sendBroadcast(intent.setPackage(app.getPackageName()));
		settle(() -> false, 50);
	}

	private String lastBroadcast() {
		java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	/** Runs the service PushMessageReceiver started, and answers the bind status it recorded. */
	private boolean bindRecorded() throws Exception {
		settle(() -> false, 50);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LiveDialyService.class.getName(), started.getComponent().getClassName());
		assertEquals("method_bind", started.getStringExtra("method"));
		Robolectric.buildService(LiveDialyService.class, started).create().startCommand(0, 1);
		return prefs().getBoolean("bind_baidu_status", false);
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE);
	}

	private Map<Integer, ?> storeUsers() throws Exception {
		Object store = ReflectionHelpers.getField(server, "store");
		Field f = store.getClass().getDeclaredField("users");
		f.setAccessible(true);
		return (Map<Integer, ?>) f.get(store);
	}

	/** POSTs a form to the server; answers the envelope's data. */
	private JSONObject call(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection con = (HttpURLConnection) new URL(server.urlPrefix() + path).openConnection();
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		JSONObject answer = new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertEquals(answer.optString("error_message"), 0, answer.getInt("status"));
		return answer.getJSONObject("data");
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
