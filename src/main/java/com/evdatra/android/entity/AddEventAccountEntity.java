/*
 * Plain data holder for an event: its text, place, limits and times are all strings, while its
 * state flags are booleans that default to false.
 */
package com.evdatra.android.entity;

public class AddEventAccountEntity {
	public String address;
	public String content;
	public String place;
	/**
	 * Coordinates are kept as strings rather than numbers, so they must be parsed before any
	 * arithmetic.
	 */
	public String lat;
	public String lng;
	public String fees;
	public String max_persignup;
	public String members_limit;
	public String start_time_str;
	public boolean ended;
	public String gender;
	public String id;
	public String name;
	public String access;
	public String cover;
	public String time;
	public String members;
	public String create_time;
	public String end_time;
	public String start_time;
	public String signup_count;
	public String qrcode;
	public String signup_start;
	public String signup_end;
	public String images;
	public String url;
	public String cover_medium;

	public boolean wholeday;
	public boolean started;
	public boolean signup;
	public boolean signup_started;
	public boolean signup_ended;
	public boolean signup_full;
	public String share_url;
	public String require_info;

}
