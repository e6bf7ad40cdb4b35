/*
 * Plain holder of string fields for one list entry, plus an ended flag that defaults to false.
 */
package com.evdatra.android.entity;

public class CalendarlistEntity {
	public String end_time;
	public String id;
	public String name;
	public String time;
	public String url;
	public String content;
	public String create_time;
	public String start_time;
	public String cover;
	public boolean ended;
}
