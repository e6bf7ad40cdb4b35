package com.evdatra.android.entity;

import java.util.ArrayList;

/**
 * Groups counts with a user, a timetable, an event list and a member list, all created on
 * construction so none of them starts null.
 */
public class CalendarDetail {
	public int members; // 会员数量.
	public int no;
	public int eventnumber; // 活动数量
	
	public UserInfoEntity mUserInfo = new UserInfoEntity();
	public TimeTableAttribute mTimeTable = new TimeTableAttribute();
	public ArrayList<Events> mEventList = new ArrayList<Events>();
	public ArrayList<UserInfoEntity>  mMembersList = new ArrayList<UserInfoEntity>();
	
	/**
	 * Static nested, so an Events object can be built without a CalendarDetail; its start and end
	 * times are ints, while its other times are strings.
	 */
	public static class Events{
		public String id;
		public String name;
		public String time;
		public String createtime;
		public String signup_start;
		public String signup_end;
		public int start_time;
		public int end_time;
	}
}
