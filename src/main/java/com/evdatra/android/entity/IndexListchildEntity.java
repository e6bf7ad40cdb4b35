/*
 * Plain holder of string fields plus an image list. view_count and time are strings, so they must
 * be parsed before counting or comparing.
 */
package com.evdatra.android.entity;

import java.util.ArrayList;

public class IndexListchildEntity {
	public ArrayList<String> imagesList;
	public String title;
	public String content;
	public String id;
	public String view_count;
	public String type;
	public String cover;
	public String link;
	public String source;
	public String source_link;
	public String time;
}
