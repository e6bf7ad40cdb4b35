/*
 * Serializable holder whose id is an int while counts such as members and eventcount are strings;
 * hot and followed default to false.
 */
package com.evdatra.android.entity;

import java.io.Serializable;

public class MyCreatedData implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public int no;
	public String name;
	public String access;
	public String sex;
	public String cover;
	public String address;
	public boolean hot;
	public String members;
	public String place;
	public String eventcount;
	public String city;
	public String username;
	public boolean followed;
}
