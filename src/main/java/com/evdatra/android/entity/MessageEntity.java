/*
 * Holds message strings, an int id and an unread flag that defaults to false.
 */
package com.evdatra.android.entity;

public class MessageEntity {
	public String title;
	public int id;
	public String action;
	public String detail;
	public String target;
	public String time;
	public String image;
	public boolean unread;
}
