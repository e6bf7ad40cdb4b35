/*
 * Drives the account screens under Robolectric: each test creates users on the server with
 * register or signUp, works a screen through the helpers it inherits (open, type, click, next,
 * started), and checks what the screen shows, mostly toasts and the next activity started, as well
 * as what the server now holds, through call and profile. Stored sign-ins are read straight from
 * AccessTokenKeeper and the app's preferences through prefs(). Some tests remove server routes or
 * change Constant.URL_PREFIX so that one request fails.
 */
package com.evdatra.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evdatra.android.entity.TimeTableAttribute;
import com.evdatra.android.entity.UserInfoEntity;
import com.evdatra.android.parser.MyInfoJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.ImageTools;
import com.evdatra.android.wxapi.AccessTokenKeeper;

import java.io.File;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: register, log in, settings and profile, driven through the screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobsTestSupport {

	/** Registers and logs in a user; answers the token. */
	private String signUp(String username, String nick) throws Exception {
		// login is handed the whole object that register answered, and the token is read from that
		// same object.
		JSONObject user = register(username, nick);
		login(user);
		return user.getString("token");
	}

	/** The user's profile as user/profile2 gives it (a POST without fields changes nothing). */
	private UserInfoEntity profile(String token) throws Exception {
		MyInfoJsonData p = new MyInfoJsonData();
		p.parse(call("user/profile2", "token", token));
		return p.userInfoEntity;
	}

	private void untilIdle() throws Exception {
		// Screens that load on opening may show a dialog, so the test waits until none is showing
		// before it taps anything.
		until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	private boolean loaded(ImageView v) {
		// Only a bitmap wider than 100 pixels counts as loaded; a narrower bitmap or any other
		// drawable does not.
		return v.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() > 100;
	}

	// ---- 1. register by e-mail

	@Test
	public void registerByEmailLinkingQQThenNickname() throws Exception {
		// Takes this e-mail and the nickname 旧人 in advance, so the screen's own refusals for a
		// used e-mail and a used nickname can be tested below.
		register("old@example.com", "旧人");
		EmailRegisterActivity reg = open(EmailRegisterActivity.class, new Intent(ctx, EmailRegisterActivity.class));
		View button = reg.findViewById(R.id.register_btn);
		// The button stays unclickable for an e-mail without @ and for a 5-character password; the
		// used e-mail is well formed, so only the server refuses it.
		type(reg, R.id.email, "new.example.com");
		type(reg, R.id.password, PASSWORD);
		assertFalse(button.isClickable());
		type(reg, R.id.email, "new@example.com");
		type(reg, R.id.password, "12345");
		assertFalse(button.isClickable());
		type(reg, R.id.email, "old@example.com");
		type(reg, R.id.password, PASSWORD);
		assertTrue(button.isClickable());
		click(reg, R.id.register_btn);
		untilToast("该邮箱已被注册");
		type(reg, R.id.email, "new@example.com");
		click(reg, R.id.register_btn);

		BoundSocialAccountActivity bound = next(reg, BoundSocialAccountActivity.class);
		assertFalse("the password stays off the device", prefs().contains("password"));
		// Links QQ here; the last assertion signs in with the stored QQ token and gets this same
		// account back.
		click(bound, R.id.qq_dl);
		EditNicknameActivity nick = next(bound, EditNicknameActivity.class);
		type(nick, R.id.nickname, "");
		click(nick, R.id.right);
		// The empty nickname is refused on the device, so the toast is already there without
		// waiting.
		assertEquals(nick.getString(R.string.nickname_no_empty), ShadowToast.getTextOfLatestToast());
		type(nick, R.id.nickname, "旧人");
		click(nick, R.id.right);
		untilToast("昵称已被使用");
		type(nick, R.id.nickname, "新人");
		// A client id makes the screen send a push token, and removing the route makes that
		// request fail; saving must still go through.
		prefs().edit().putString("clientid", "cid-1").commit();
		routes().remove("user/pushtoken"); // a push token the server refuses holds nothing up
		click(nick, R.id.right);
		started(nick, SecondListActivity.class);
		assertNotNull(AccessTokenKeeper.getLaifuToken(ctx));
		Activity home = open(IndexActivity.class, new Intent(Intent.ACTION_MAIN).setClass(ctx, IndexActivity.class));
		// After registering, the launcher screen starts nothing.
		assertNull("registered: the launcher stays on the home", shadowOf(home).peekNextStartedActivity());

		// The password login returns the new nickname, which proves that the nickname was saved on
		// the server.
		assertEquals("新人", call("auth/laifu", "username", "new@example.com", "password", PASSWORD)
				.getJSONObject("data").getJSONObject("user").getString("nickname"));
		assertEquals("new@example.com", call("auth/qq", "access_token", AccessTokenKeeper.getQQToken(ctx)[1])
				.getJSONObject("data").getJSONObject("user").getString("username"));
	}

	// ---- 2. log in with the app's account

	@Test
	public void laifuLoginRefusesAWrongPasswordThenSignsIn() throws Exception {
		register("li@example.com", "李");
		EntryLaifuLoginActivity login = open(EntryLaifuLoginActivity.class, new Intent(ctx, EntryLaifuLoginActivity.class));
		type(login, R.id.account_edit, "li@example.com");
		type(login, R.id.mPassword_edit, "wrong");
		click(login, R.id.loggin);
		untilToast("用户名或密码错误");
		// A refused password leaves no token behind.
		assertNull(AccessTokenKeeper.getLaifuToken(ctx));

		type(login, R.id.mPassword_edit, PASSWORD);
		click(login, R.id.loggin);
		started(login, SecondListActivity.class);
		assertEquals("li@example.com", prefs().getString("username", ""));
		String token = AccessTokenKeeper.getLaifuToken(ctx)[1];
		assertEquals("李", profile(token).nick);
	}

	// ---- 3. log in with QQ and with Weibo

	@Test
	public void socialLoginsRegisterUnknownAccountsAndSignInBoundOnes() throws Exception {
		LoginTestActivity login = open(LoginTestActivity.class, new Intent(ctx, LoginTestActivity.class));
		click(login, R.id.qq_login_layout);
		// An unknown QQ account is sent to registration first; registering with qq_access_token
		// binds it, so the second tap signs straight in.
		started(login, EmailRegisterActivity.class);
		register("qq@example.com", "企鹅", "qq_access_token", AccessTokenKeeper.getQQToken(ctx)[1]);
		click(login, R.id.qq_login_layout);
		started(login, SecondListActivity.class);
		assertEquals("qq@example.com", prefs().getString("username", ""));

		click(login, R.id.sina_login_layout);
		started(login, EmailRegisterActivity.class);
		// Weibo repeats the QQ path, binding the token that readAccessToken gives.
		register("wb@example.com", "微博客", "wb_access_token", AccessTokenKeeper.readAccessToken(ctx).getToken());
		click(login, R.id.sina_login_layout);
		started(login, SecondListActivity.class);
		assertEquals("wb@example.com", prefs().getString("username", ""));
		assertEquals("微博客", profile(AccessTokenKeeper.getLaifuToken(ctx)[1]).nick);
	}

	// ---- 4. settings

	@Test
	public void settingsChangePasswordSwitchNotificationsAndLogOut() throws Exception {
		signUp("set@example.com", "设");
		SettingActivity setting = open(SettingActivity.class, new Intent(ctx, SettingActivity.class));
		click(setting, R.id.change_password);
		ChangePasswordActivity change = next(setting, ChangePasswordActivity.class);
		type(change, R.id.old_password, PASSWORD);
		type(change, R.id.new_password, "secret2");
		type(change, R.id.confirm_new_password, "secret3");
		click(change, R.id.right);
		// The mismatched confirmation is caught on the device, before any request.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(change, R.id.confirm_new_password, "secret2");
		click(change, R.id.right);
		untilToast("修改成功");
		assertTrue(change.isFinishing());
		// Status 0 for the new password shows that the change reached the server.
		assertEquals(0, call("auth/laifu", "username", "set@example.com", "password", "secret2").getInt("status"));

		click(setting, R.id.notification_switch);
		// The default read is true, so false proves the switch wrote the key.
		assertFalse(prefs().getBoolean("open_notification", true));
		click(setting, R.id.clear_cache);
		// setting is assigned again below, so the lambda needs this final copy.
		final SettingActivity cleared = setting;
		until(() -> text(cleared, R.id.clear_cache_text).startsWith("已清理"));

		click(setting, R.id.switch_account_button);
		Intent index = started(setting, IndexActivity.class);
		// Switching account returns to IndexActivity with switch_account set and the token
		// cleared; opened with that intent, IndexActivity goes on to the login screen.
		assertTrue(index.getBooleanExtra("switch_account", false));
		assertNull(AccessTokenKeeper.getLaifuToken(ctx));
		started(open(IndexActivity.class, index), LoginTestActivity.class);

		signUp("set2@example.com", "设二");
		setting = open(SettingActivity.class, new Intent(ctx, SettingActivity.class));
		// Quitting clears both the token and the saved username, and opens FoundAndSearchActivity.
		click(setting, R.id.quit);
		started(setting, FoundAndSearchActivity.class);
		assertNull(AccessTokenKeeper.getLaifuToken(ctx));
		assertEquals("", prefs().getString("username", ""));
	}

	// ---- 5. edit one's profile, change the avatar

	@Test
	public void profileEditNeedsACategoryThenSavesProfileAndNickname() throws Exception {
		String token = signUp("ed@example.com", "小艾");
		// AboutActivity is given the profile from the server and an empty id.
		Intent intent = new Intent(ctx, AboutActivity.class).putExtra("userinfo", profile(token)).putExtra("id", "");
		AboutActivity about = open(AboutActivity.class, intent);
		untilIdle();

		type(about, R.id.nick_name, "艾德");
		type(about, R.id.company_name, "来福");
		click(about, R.id.right);
		// Saving without a category is refused on the device.
		assertEquals(about.getString(R.string.must_choose_category), ShadowToast.getTextOfLatestToast());

		click(about, R.id.category_layout);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = (ListView) shadowOf(choose).getView();
		// The asserts below expect rows 0 and 2 to be saved as category ids 1 and 3; row 3 would
		// be a third choice.
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 2, 0);
		rows.performItemClick(null, 3, 0); // a third is refused
		ok();
		click(about, R.id.category_layout); // unticking, then cancelling, keeps the choice
		choose = ShadowAlertDialog.getLatestAlertDialog();
		rows = (ListView) shadowOf(choose).getView();
		// Both rows are unticked, then the dialog is cancelled; idling the main looper lets the
		// cancel run before saving, which must still keep ids 1 and 3.
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 2, 0);
		choose.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(about, R.id.right);
		untilToast(about.getString(R.string.save_success));
		assertTrue(about.isFinishing());

		UserInfoEntity saved = profile(token);
		assertEquals("艾德", saved.nick);
		assertEquals("来福", saved.company);
		assertEquals(1, saved.mCategory0.id);
		assertEquals(3, saved.mCategory1.id);
	}

	@Test
	public void profileScreensWithoutTheirListsKeepTheCategoriesAndOpenThePickers() throws Exception {
		// The extra category field registers the user with category 1, and the removed routes
		// leave the screens with no category or district lists.
		JSONObject user = register("cat@example.com", "猫", "category", "1");
		login(user);
		routes().remove("category/all");
		routes().remove("district/all");
		AboutActivity about = open(AboutActivity.class, new Intent(ctx, AboutActivity.class)
				.putExtra("userinfo", profile(user.getString("token"))).putExtra("id", ""));
		untilIdle();
		click(about, R.id.category_layout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		type(about, R.id.company_name, "来福");
		click(about, R.id.right);
		untilToast(about.getString(R.string.save_success));
		UserInfoEntity saved = profile(user.getString("token"));
		assertEquals("来福", saved.company);
		// Cancelling the empty category dialog keeps category 1 when the profile is saved.
		assertEquals(1, saved.mCategory0.id);

		MyInfoActivity info = open(MyInfoActivity.class, new Intent(ctx, MyInfoActivity.class).putExtra("id", "")
				.putExtra("sex", "male").putExtra("birthday", ""));
		untilIdle();
		click(info, R.id.city_layout);
		// Even without the district list, the city tap opens the dialog titled with the location
		// string.
		assertEquals(info.getString(R.string.location), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
		String token = signUp("av@example.com", "头像");
		fifthActivity page = open(fifthActivity.class, new Intent(ctx, fifthActivity.class));
		untilIdle();
		click(page, R.id.avatar_img);
		// Item 1 is the gallery, so the next intent is ACTION_PICK; its result leads on to a crop
		// intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = started(page, null);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = started(page, null);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		ImageTools.savePhotoToSDCard(cropped, Constant.PitcturPath, "HeadPic");
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// profile throws a checked exception, so the condition rethrows it unchecked.
		until(() -> {
			try {
				return !profile(token).avatar_large.isEmpty();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		Bitmap served = BitmapFactory.decodeStream(new URL(profile(token).avatar_large).openStream());
		// The 300-pixel square that was uploaded comes back from the server 150 pixels wide.
		assertEquals(150, served.getWidth());
	}

	@Test
	public void coverScreenWithNoCoversAndAnUploadAnswerThatIsNoJsonStaysUp() throws Exception {
		signUp("cv@example.com", "封面");
		// this address answers with a picture, not JSON: no covers load and the upload fails
		Constant.URL_PREFIX = server.urlPrefix() + "art/ffffff?";
		SetCoverActivity page = open(SetCoverActivity.class, new Intent(ctx, SetCoverActivity.class).putExtra("coverName", ""));
		// With no covers to load, an alert dialog comes up; tapping right then neither finishes
		// the page nor dismisses it.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		click(page, R.id.right);
		assertFalse(page.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

		click(page, R.id.set_cover);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = started(page, null);
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
		Intent crop = started(page, null);
		Bitmap cropped = Bitmap.createBitmap(640, 260, Bitmap.Config.ARGB_8888);
		ImageTools.savePhotoToSDCard(cropped, Constant.PitcturPath, "CoverPic");
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The picture answer to the upload gives the parse-error toast, and the page stays open.
		untilToast("数据解析错误");
		assertFalse(page.isFinishing());
	}

	// ---- 6. QR codes and the full-screen image

	@Test
	public void ownAndCalendarQrCodesShowTheServersImageAndSaveFullScreen() throws Exception {
		String token = signUp("qr@example.com", "码");
		UserInfoEntity me = profile(token);
		AboutActivity about = open(AboutActivity.class,
				new Intent(ctx, AboutActivity.class).putExtra("userinfo", me).putExtra("id", ""));
		untilIdle();
		click(about, R.id.ewm_layout);
		ErweimaActivity erweima = next(about, ErweimaActivity.class);
		ImageView code = (ImageView) erweima.findViewById(R.id.erweima_image);
		until(() -> loaded(code));

		click(erweima, R.id.erweima_image);
		DisplayImageActivity full = next(erweima, DisplayImageActivity.class);
		ImageView img = (ImageView) full.findViewById(R.id.img);
		until(() -> loaded(img));
		// Each long press that is confirmed saves one file under Constant.PitcturPath, so the
		// count goes up by one.
		int before = pictures();
		longPress(img);
		ok();
		assertEquals(before + 1, pictures());

		// The calendar's name, number and QR code address from the server fill the
		// TimeTableAttribute that the QR screen takes.
		JSONObject cal = call("calendar/create", "token", token, "name", "读书会").getJSONObject("data");
		TimeTableAttribute t = new TimeTableAttribute();
		t.name = cal.getString("name");
		t.number = cal.getString("no");
		t.qrcode = cal.getString("qrcode");
		QrcCodeActivity qrc = open(QrcCodeActivity.class, new Intent(ctx, QrcCodeActivity.class).putExtra("TimeTable", t));
		ImageView ewm = (ImageView) qrc.findViewById(R.id.ewm_img);
		until(() -> loaded(ewm));
		// This ImageView takes a plain long click; only PhotoView needs longPress.
		ewm.performLongClick();
		ok();
		assertEquals(before + 2, pictures());
	}

	@Test
	public void qrCodeAndFullScreenImageThatFailToLoadNeitherBlockNorSave() throws Exception {
		String missing = server.urlPrefix() + "files/none.png";
		TimeTableAttribute t = new TimeTableAttribute();
		t.name = "读书会";
		t.qrcode = missing;
		QrcCodeActivity qrc = open(QrcCodeActivity.class, new Intent(ctx, QrcCodeActivity.class).putExtra("TimeTable", t));
		// A null progressDialog shows that loading ended even though the image failed.
		until(() -> qrc.progressDialog == null);

		DisplayImageActivity full = open(DisplayImageActivity.class, new Intent(ctx, DisplayImageActivity.class).putExtra("image", missing));
		run(500);
		int before = pictures();
		longPress(full.findViewById(R.id.img));
		ok();
		// Saving an image that never loaded gives 保存失败 and writes no file.
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		assertEquals(before, pictures());
	}

	/** Pictures saved to Constant.PitcturPath (empty ones are not kept). */
	private int pictures() {
		File[] files = new File(Constant.PitcturPath).listFiles();
		// listFiles gives null when the folder does not exist, which counts as 0.
		return files == null ? 0 : files.length;
	}

	/** PhotoView takes long presses through its gesture detector, so press and hold. */
	private void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent; idling 2 seconds lets the gesture detector's long-press
		// timeout fire while the finger is still down.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
	}
}
