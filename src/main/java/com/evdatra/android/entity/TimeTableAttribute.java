/*
 * Serializable holder for one timetable and the object that DBManager writes to and reads from the
 * local table. It declares no serialVersionUID, so Java derives one from the class shape, and
 * adding or removing fields changes it.
 */
package com.evdatra.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeTableAttribute implements Serializable {
	/**
	 * Stays 0 on objects not read from the database. AUTOINCREMENT ids start at 1, so an update
	 * with 0 matches no row.
	 */
	public int _id;	 //  数据库本地id.
	public String name;			// 名字
	public String coverpath;	// 本地封面路径.
	public String coverurl;
	public String authority;	//权限
	/**
	 * Starts null, but DBManager.add and update read entry 0, so it must hold at least one
	 * Category before either is called.
	 */
	public ArrayList<Category> mCategory; //日历分类.

	public String placename; // 某地;
	/**
	 * Stored in the database as text, so 7 becomes "7".
	 */
	public int serverid;
	public String sexauthor;
	public String createtime;	//创建日期
	public String summary; // 简介
	public String coverarea;  					//封面 地区
	public UserInfoEntity mUserInfo = new UserInfoEntity();
	public String password; // 密码
	public String latitude;
	public String longitude;
	public String addressname;

	public String number;
	public String share_url;
	public int cityid;

	public String qrcode;
	public String access;
	public boolean followed;
	public boolean hot;
	public int members; // 成员数量;
	public int event_count; // 活动数量;

	public static class Category implements Serializable {
		public String id;
		public String name;
	}
}
