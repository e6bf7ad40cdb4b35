package com.evdatra.android.entity;

/**
 * Event list row.
 */
public class EventlistEntity {
	public String id;
	public String name;
	public String cover;
	public String time;
	public boolean signed;
	// signed是否已经报名．
	public boolean signup; // signed is need signup;" 是否需要报名; 
	public boolean ended; // ended 过期
	/**
	 * Defaults to read until set otherwise.
	 */
	public boolean readed = true; // 是否已读
	public String access;
	public String owner_id;
	public String owner_nickname;
}
