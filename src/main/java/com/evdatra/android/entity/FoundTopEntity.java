/*
 * Holds id, name and image strings, an int count and an AddAccountEventEntity list.
 */
package com.evdatra.android.entity;

import java.util.ArrayList;

public class FoundTopEntity {
	public String id;
	public String name;
	public String image;
	public int users_count;
	public ArrayList<AddAccountEventEntity> user;

}
