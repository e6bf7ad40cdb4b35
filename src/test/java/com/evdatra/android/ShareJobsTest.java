package com.evdatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ProgressBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.baidu.android.pushservice.PushManager;
import com.evdatra.android.tool.UpGradeUtil;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.android.wxapi.WXEntryActivity;

/** Issue 14: sharing, push and the update check, against the replacement server and the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest extends JobsTestSupport {
	/**
	 * This must equal the action the manifest routes to the push receiver.
	 */
	private static final String GETUI = "com.igexin.sdk.action.com.evdatra.android";

	/** Job 1: Sina Weibo: the sheet opens the editor, the first send signs in, the edited text goes with the picture. */
	@Test
	public void sinaWeiboSignsInAndSendsTheEditedTextWithThePicture() throws Exception {
		ShareLaifuActivity sheet = sheet(picture());
		sheet.findViewById(R.id.sina_share).performClick();
		Intent edit = started(sheet, shareWeiboActivity.class);
		// The editor is told which service by type: 1 here, 2 for Tencent below.
		assertEquals(1, edit.getIntExtra("type", 0));
		assertEquals("我在#来福#发起了“读书会”！", edit.getStringExtra("message"));
		shareWeiboActivity weibo = open(shareWeiboActivity.class, edit);
		assertEquals("分享到新浪微博", text(weibo, R.id.title));
		((EditText) weibo.findViewById(R.id.edit_message)).setText("一起来读书");
		weibo.findViewById(R.id.right).performClick();
		// The editor finishes only after sign-in and send both succeed.
		until(weibo::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AccessTokenKeeper.readAccessToken(ctx).isSessionValid());
		// The sheet closes when the editor reports RESULT_OK.
		shadowOf(sheet).receiveResult(edit, Activity.RESULT_OK, null);
		assertTrue(sheet.isFinishing());

		// a picture that can't be read is reported, and the editor stays
		edit.putExtra("path", new File(ctx.getCacheDir(), "gone.png").getPath());
		shareWeiboActivity failed = open(shareWeiboActivity.class, edit);
		failed.findViewById(R.id.right).performClick();
		until(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(failed.isFinishing());
	}

	/** Job 1: Tencent Weibo: the send signs in to QQ, then the tweet goes; a calendar without a cover has no picture. */
	@Test
	public void tencentWeiboSignsInToQQAndTweets() throws Exception {
		// An empty path means no cover, so no picture goes with the share.
		ShareLaifuActivity sheet = sheet("");
		sheet.findViewById(R.id.txweibo_share).performClick();
		Intent edit = started(sheet, shareWeiboActivity.class);
		assertEquals(2, edit.getIntExtra("type", 0));
		shareWeiboActivity weibo = open(shareWeiboActivity.class, edit);
		assertEquals("分享到腾讯微博", text(weibo, R.id.title));
		weibo.findViewById(R.id.right).performClick();
		until(weibo::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(AccessTokenKeeper.getQQToken(ctx));
	}

	/** Job 1: QQ: without a QQ sign-in the share signs in first, then sends the page. */
	@Test
	public void qqShareSignsInThenSends() throws Exception {
		ShareLaifuActivity sheet = sheet("");
		sheet.findViewById(R.id.qq_share).performClick();
		until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(AccessTokenKeeper.getQQToken(ctx));
	}

	/** Job 1: WeChat friends and moments: the page goes through WXEntryActivity to the chosen scene. */
	@Test
	public void weChatSendsThePageToAChatOrTheMoments() throws Exception {
		// Each pair is a button id and the way WXEntryActivity expects: 0 for wx_share, 1 for
		// wx_friend_share.
		int[][] targets = { { R.id.wx_share, 0 }, { R.id.wx_friend_share, 1 } };
		for (int[] t : targets) {
			// The toast is reset, so the 分享成功 checked below belongs to this round.
			ShadowToast.reset();
			ShareLaifuActivity sheet = sheet(picture());
			sheet.findViewById(t[0]).performClick();
			// The sheet finishes on the tap itself, before WXEntryActivity runs.
			assertTrue(sheet.isFinishing());
			Intent wx = started(sheet, WXEntryActivity.class);
			assertEquals(t[1], wx.getIntExtra("way", -1));
			assertEquals(server.urlPrefix() + "c/1", wx.getStringExtra("producturl"));
			WXEntryActivity entry = open(WXEntryActivity.class, wx);
			assertTrue(entry.isFinishing());
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
	}

	/** Job 1: copying the link puts the page address on the clipboard and closes the sheet. */
	@Test
	public void copyLinkPutsTheAddressOnTheClipboard() throws Exception {
		ShareLaifuActivity sheet = sheet("");
		sheet.findViewById(R.id.copy_share).performClick();
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(server.urlPrefix() + "c/1", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sheet.isFinishing());
	}

	/** Job 2: on a new public event, ticking QQ or Weibo signs in and binds that account for sharing on the server. */
	@Test
	public void sharingCheckboxesBindQQAndWeibo() throws Exception {
		JSONObject login = register("bind@x.cn", "绑定人");
		login(login);
		Intent i = new Intent(ctx, EditXingchengActivity.class).putExtra("access", "public");
		EditXingchengActivity event = open(EditXingchengActivity.class, i);
		assertEquals(android.view.View.VISIBLE, event.findViewById(R.id.bind_layout).getVisibility());
		// Each case holds the checkbox id as a string, the server's binds key and the prefs flag
		// set on success.
		String[][] cases = { { "" + R.id.qq_checkbox, "qq", "share_qq_flag" }, { "" + R.id.sina_checkbox, "weibo", "share_sina_flag" } };
		for (String[] c : cases) {
			// The toast is reset, so the first round's 绑定成功 cannot satisfy the second wait.
			ShadowToast.reset();
			event.findViewById(Integer.parseInt(c[0])).performClick();
			until(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(prefs().getBoolean(c[2], false));
			JSONObject me = obj("user/loaduser", "id", login.getString("user_id"));
			assertTrue(me.getJSONObject("binds").getJSONObject(c[1]).getString("id").length() > 0);
		}
	}

	/** Job 3: Getui's client id is kept, and sent to the server as the push token once logged in. */
	@Test
	public void getuiClientIdIsKeptAndSentWhenLoggedIn() throws Exception {
		getui(new Intent(GETUI).putExtra("action", 10002).putExtra("clientid", "cid-before-login"));
		// The client id is kept even before any login.
		assertEquals("cid-before-login", prefs().getString("clientid", null));

		JSONObject login = register("push@x.cn", "推送人");
		login(login);
		getui(new Intent(GETUI).putExtra("action", 10002).putExtra("clientid", "cid-42"));
		assertEquals("cid-42", prefs().getString("clientid", null));
		// The server keeps users under Integer keys, hence getInt.
		Object user = this.<Map<Integer, ?>>store("users").get(login.getInt("user_id"));
		// The push token is sent in the background, so this waits for it.
		until(() -> "cid-42".equals(ReflectionHelpers.getField(user, "pushToken")));
	}

	/** Job 3: Getui payloads: counts kept and announced to the screens; anything else is a notification opening the app. */
	@Test
	public void getuiPayloadsUpdateTheCountsOrNotify() throws Exception {
		// A screen is open so its bar can be checked for the new count.
		Activity open = open(SettingActivity.class, new Intent(ctx, SettingActivity.class));
		getui(payload("{\"type\": \"unread_message_count\", \"value\": 12}"));
		assertEquals("12", prefs().getString("unread_message_count", null));
		assertEquals("the open screen's bar shows it", "12", text(open, R.id.message_new_text));
		// lastBroadcast reads only the newest broadcast, so each payload's announcement must be
		// the last one sent.
		assertEquals("com.android.evdatra.UNREADMSG", lastBroadcast());
		getui(payload("{\"type\": \"new_fans_count\", \"value\": 1}"));
		assertTrue(prefs().getBoolean("new_fans_count", false));
		assertEquals("com.android.evdatra.NEWFANS", lastBroadcast());
		getui(payload("{\"type\": \"unread_feeds_count\", \"value\": 3}"));
		assertEquals("3", prefs().getString("unread_feeds_count", null));
		assertEquals("com.android.evdatra.UNREADFEEDS", lastBroadcast());

		// A payload that is not a count goes out as a notification.
		getui(payload("小明 关注了你"));
		assertEquals("com.android.evdatra.NEWMESSAGE", lastBroadcast());
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// This is the only notification posted in this test, so index 0 is it.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("小明 关注了你", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), opens.getComponent().getClassName());
	}

	/** Job 3: Baidu push, started by the home unless notifications are off: the bind answer reaches PushMessageReceiver, whose service records the channel; a refusal records unbound. */
	@Test
	public void baiduBindAnswerIsRecordedByTheService() throws Exception {
		prefs().edit().putBoolean("open_notification", false).commit();
		open(IndexActivity.class, new Intent(ctx, IndexActivity.class));
		run(50);
		// With notifications off, the home starts no push service.
		assertNull(shadowOf((android.app.Application) ctx).getNextStartedService());
		prefs().edit().putBoolean("open_notification", true).commit();
		open(IndexActivity.class, new Intent(ctx, IndexActivity.class));
		assertTrue(bindRecorded());
		assertTrue(prefs().getString("channel_id", "").length() > 0);
		// The channel the receiver kept must equal the one the push SDK recorded in its own prefs
		// file.
		String channel = ctx.getSharedPreferences("baidu_push_stand_in", 0).getString("channel_id", null);
		assertEquals(channel, prefs().getString("channel_id", null));

		// This start is answered with a refusal, which must clear the binding and the channel.
		PushManager.startWork(ctx, 0, "");
		assertFalse(bindRecorded());
		assertEquals("", prefs().getString("channel_id", null));
	}

	/** Job 4: a newer version offers the download; it is fetched with its progress and handed to the installer. The same version says nothing. */
	@Test
	public void newerVersionIsDownloadedAndInstalledSameVersionSaysNothing() throws Exception {
		// A bare Activity, started with no intent, hosts the update dialog.
		Activity host = open(Activity.class, null);
		UpGradeUtil.upGrade(host);
		// t is the check's thread. Its answer reaches the main looper, which run() then drains.
		UpGradeUtil.t.join(5000);
		run(200);
		// With the same version nothing is offered.
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		JSONObject appData = store("data");
		// This edits the server's live data, so the next check sees the newer version.
		appData.getJSONObject("app").put("version", "1.1").put("description", "新版本：更快更稳").put("should_update", true);
		UpGradeUtil.upGrade(host);
		UpGradeUtil.t.join(5000);
		until(() -> ShadowDialog.getShownDialogs().size() == 1);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("新版本：更快更稳", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(50);
		Intent check = started(host, CheckUpgradeActivity.class);
		String url = check.getStringExtra("url");
		assertEquals(server.urlPrefix() + "files/evdatra-1.0.apk", url);

		CheckUpgradeActivity download = open(CheckUpgradeActivity.class, check);
		until(download::isFinishing);
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.progress)).getProgress());
		assertTrue(text(download, R.id.progressNum).startsWith("100%"));
		Intent install = shadowOf(download).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/apk/evdatra-1.0.apk"));
		byte[] served = ReflectionHelpers.<Map<String, byte[]>>getField(server, "files").get("evdatra-1.0.apk");
		// Byte counts are compared, so a download cut short fails here.
		assertEquals(served.length, Files.readAllBytes(new File(install.getData().getPath()).toPath()).length);
	}

	// ---- helpers ------------------------------------------------------------------------------

	/** The share sheet as the calendar page opens it, the cover at path ("" = none yet). */
	private ShareLaifuActivity sheet(String path) {
		Intent i = new Intent(ctx, ShareLaifuActivity.class);
		i.putExtra("weiboContent", "我在#来福#发起了“读书会”！");
		i.putExtra("productUrl", server.urlPrefix() + "c/1");
		i.putExtra("weixinname", "读书人");
		i.putExtra("weixincontent", "读书会");
		i.putExtra("bitmapPath", path);
		// The cast picks the Parcelable overload, since putExtra(String, null) would be ambiguous.
		i.putExtra("shareBitmap2", (Bitmap) null);
		i.putExtra("httpimageurl", server.urlPrefix() + "art/3B7DD8.png");
		return open(ShareLaifuActivity.class, i);
	}

	private String picture() throws Exception {
		File f = new File(ctx.getCacheDir(), "cover.png");
		Files.write(f.toPath(), png(120, 80, 0xFF3B7DD8));
		return f.getPath();
	}

	private static Intent payload(String text) {
		return new Intent(GETUI).putExtra("action", 10001).putExtra("payload", text.getBytes(StandardCharsets.UTF_8));
	}

	/** Sends a broadcast the way the Getui SDK does; the manifest routes it to GexinReceiver. */
	private void getui(Intent intent) throws Exception {
		// setPackage limits delivery to this app's own receivers.
		ctx.sendBroadcast(intent.setPackage(ctx.getPackageName()));
		run(50);
	}

	private String lastBroadcast() {
		java.util.List<Intent> sent = shadowOf((android.app.Application) ctx).getBroadcastIntents();
		// This throws if nothing has been broadcast yet.
		return sent.get(sent.size() - 1).getAction();
	}

	/** Runs the service PushMessageReceiver started, and answers the bind status it recorded. */
	private boolean bindRecorded() throws Exception {
		run(50);
		Intent started = shadowOf((android.app.Application) ctx).getNextStartedService();
		// The first service started must be LiveDialyService with the bind method.
		assertEquals(LiveDialyService.class.getName(), started.getComponent().getClassName());
		assertEquals("method_bind", started.getStringExtra("method"));
		// Flags 0 and start id 1, as for a first start.
		Robolectric.buildService(LiveDialyService.class, started).create().startCommand(0, 1);
		return prefs().getBoolean("bind_baidu_status", false);
	}

}
