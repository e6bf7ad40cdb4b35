/*
 * Holds action and time strings with a timetable and a user, both created eagerly.
 */
package com.evdatra.android.entity;

public class RiverEntity {
	public String action;
	public String time;
	public TimeTableAttribute mCalendar = new TimeTableAttribute(); // 时间表.
	public UserInfoEntity mUser = new UserInfoEntity();
}
