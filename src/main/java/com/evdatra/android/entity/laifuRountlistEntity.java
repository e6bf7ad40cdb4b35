/*
 * Plain holder of string fields with an image list. Counts such as event_count, new_count and
 * members are strings, and every reference field starts null.
 */
package com.evdatra.android.entity;

import java.util.ArrayList;

public class laifuRountlistEntity {
	public String group;
	public ArrayList<String> imagesList ;
	
	
	public String id;
	public String title;
	public String name;
	public String link;

	public String type;
	public String event_count;
	public String members; // 参与者

	public String cover;
	public String last_update;
	public String new_count;
	public String create_time;
}
