package com.evdatra.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evdatra.android.entity.UserInfoEntity;

import java.util.Map;

/**
 * Static helpers around the signed-in account, kept in the "user_shareprefence" preferences that
 * the screens also read directly.
 */
public class GlobaleData {

	/**
	 * The same file LiveBaseActivity.mPre opens. Both names must match or the screens read other
	 * data.
	 */
	private static SharedPreferences getPre(Context ctx) {
		return ctx.getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE);
	}

	/**
	 * Never null: null and the text "null" become "".
	 */
	public static String checkStringIsSafe(String s) {
		if (s == null || s.equals("null")) {
			return "";
		}
		return s;
	}

	/**
	 * True for digits only, including the empty string (the own profile); false for null.
	 */
	public static boolean isNumeric2(String s) {
		// The match covers the whole string, and "*" also accepts "". Example: "123" and "" give
		// true, "12a" gives false.
		return s != null && s.matches("[0-9]*");
	}

	/**
	 * Saves the signed-in user under the keys saveUserInfo writes, plus the bound-account flags.
	 */
	public static void SaveCurrentAccountMsg(Context ctx, UserInfoEntity user) {
		// A null user leaves the previously saved account as it is.
		if (user == null) {
			return;
		}
		SharedPreferences.Editor edit = getPre(ctx).edit();
		edit.putString("id", user.id);
		edit.putString("birthday", user.birthday);
		edit.putString("sex", user.sex);
		edit.putString("username", user.username);
		edit.putString("regesiter_time", user.regesiter_time);
		edit.putString("cover_large", user.cover_large);
		edit.putString("nick", user.nick);
		edit.putString("age", user.age);
		edit.putString("signature", user.signature);
		edit.putString("avatar_large", user.avatar_large);
		edit.putString("city", user.city);
		edit.putString("avatar_small", user.avatar_small);
		// mBinds and both of its entries must be present, because they are dereferenced without
		// checks.
		edit.putBoolean("qq_binds", user.mBinds.mQQbinds.isBound);
		edit.putBoolean("sina_binds", user.mBinds.mSinabinds.isBound);
		// commit writes synchronously, so the next screen reads the new account.
		edit.commit();
	}

	public static Map<String, ?> getCurrentAccountMsg(Context ctx) {
		// Every key in the file, including counts and flags, not only the account fields.
		return getPre(ctx).getAll();
	}

	/**
	 * The signed-in user's username, "" when none is saved.
	 */
	public static String getSavedUsername(Context ctx) {
		return checkStringIsSafe(getPre(ctx).getString("username", ""));
	}

	/**
	 * IndexActivity reads "IsFirstLogin" to decide whether the login screen opens.
	 */
	public static void setFirstLogin(Context ctx, boolean first) {
		getPre(ctx).edit().putBoolean("IsFirstLogin", first).commit();
	}

	/**
	 * BoundSocialAccountActivity stores "男"/"女" under the same key, so both spellings count.
	 */
	public static boolean IsMale(Context ctx) {
		String sex = getPre(ctx).getString("sex", "");
		return "male".equals(sex) || "男".equals(sex);
	}

	public static boolean IsUsernameEmpty(Context ctx) {
		return checkStringIsSafe(getPre(ctx).getString("username", "")).equals("");
	}

	public static void setBindBaiduApiStatus(Context ctx, Bundle b) {
		// A key missing from the Bundle stores null, which removes that preference. A missing
		// "bind_baidu_status" stores false.
		getPre(ctx).edit().putString("appid", b.getString("appid"))
				.putString("channel_id", b.getString("channel_id"))
				.putString("user_id", b.getString("user_id"))
				.putBoolean("bind_baidu_status", b.getBoolean("bind_baidu_status")).commit();
	}

	/**
	 * type 1 = QQ, 2 = Weibo; sets the "qq_binds"/"sina_binds" flag the share icons read.
	 */
	public static void SaveBoundStatusMsg(Context ctx, String id, String name, int type) {
		// Any type other than 1 is treated as Weibo.
		String prefix = type == 1 ? "qq_binds" : "sina_binds";
		// For example, QQ writes "qq_binds", "qq_binds_id" and "qq_binds_name".
		getPre(ctx).edit().putBoolean(prefix, true).putString(prefix + "_id", id)
				.putString(prefix + "_name", name).commit();
	}
}
