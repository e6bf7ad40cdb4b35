/*
 * Holds id, name and cover strings and four time strings, all null until set.
 */
package com.evdatra.android.entity;

public class XingchengDanListEntity {
    public String id;
    public String name;
	public String cover;
	public String end_time;
	public String start_time;
	public String time;
	public String create_time;
	
}
