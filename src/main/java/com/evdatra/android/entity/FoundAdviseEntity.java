/*
 * Holds name, image and id strings with an AdviseEntity list, null until set.
 */
package com.evdatra.android.entity;

import java.util.ArrayList;

public class FoundAdviseEntity {
	public String name;
	public String image;
	public String id;
	public ArrayList<AdviseEntity> categorys;
	public String users_count;
}
