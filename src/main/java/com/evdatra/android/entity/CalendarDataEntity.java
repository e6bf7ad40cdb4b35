/*
 * Holds one data string and two flags, both false by default.
 */
package com.evdatra.android.entity;

public class CalendarDataEntity {
	public String data;
	public boolean hasData;
	public boolean hasNew;
}
