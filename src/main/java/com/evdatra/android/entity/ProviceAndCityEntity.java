/*
 * Pairs an id and a name with a LiveCity list created empty.
 */
package com.evdatra.android.entity;

import java.util.ArrayList;

public class ProviceAndCityEntity {
	public String id ;
	public String name;
	
	public ArrayList<LiveCity> mCity = new ArrayList<LiveCity>();
	
	/**
	 * Static nested, so a LiveCity needs no enclosing instance.
	 */
	public static class  LiveCity{
		public String id;
		public String name;
		public String province;
	}
}
