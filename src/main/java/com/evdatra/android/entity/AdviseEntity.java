/*
 * Plain holder of five string fields, all null until set.
 */
package com.evdatra.android.entity;

public class AdviseEntity {
	public String title;
	public String image;
	public String target;
	public String target_type;
	public String subtitle;
}
