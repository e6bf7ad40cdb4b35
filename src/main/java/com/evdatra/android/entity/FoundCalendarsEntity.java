/*
 * Holds an int count, a name, an id and a CalendarsEntity list that starts null.
 */
package com.evdatra.android.entity;

import java.util.ArrayList;

public class FoundCalendarsEntity {
	public int calendars_count;
	public String name;
	public String id;
	public ArrayList<CalendarsEntity> calendars;
	
}
