/*
 * Holds an id, a name and an IndexListchildEntity list, null until set.
 */
package com.evdatra.android.entity;

import java.util.ArrayList;

public class IndexListTotalEntity {
	public String id;
	public String name;
	public ArrayList<IndexListchildEntity> entityList;
}
