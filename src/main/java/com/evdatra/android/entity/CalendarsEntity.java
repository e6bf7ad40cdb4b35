/*
 * Plain data holder with string fields, a followed flag and a UserInfoEntity reference.
 */
package com.evdatra.android.entity;

public class CalendarsEntity {
	public String id;
	public String name;
	public String cover;
	public String category;
	public String lat;
	public String lng;
	public String address;
	public String create_time;
	public String access;
	public String description;
	public String hot;
	public String members;
	public String gender;
	public boolean followed;
	public String qrcode;
	/**
	 * Null until assigned; no user object is created here.
	 */
	public UserInfoEntity user;
	public String cover_medium;
	public String event_count;
	public String city_id;
	/**
	 * Starts as "0" rather than null.
	 */
	public String number = "0";
	public String no;
    public String city;
    public String place;
}
