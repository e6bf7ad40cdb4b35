/*
 * Pairs an id and a name with a ProviceEntity list that starts empty rather than null.
 */
package com.evdatra.android.entity;

import java.util.ArrayList;

public class AllAreaEntity {
	public String id;
	public String name;
	
	public ArrayList<ProviceEntity> mList = new ArrayList<ProviceEntity>();
}
