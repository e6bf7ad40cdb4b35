/*
 * Plain holder of fourteen string fields, all null until set; even age and birthday are kept as
 * strings.
 */
package com.evdatra.android.entity;

// 用户信息
public class FoundUserInfoEntity {
	public String id;
	public String username;
	public String v;
	public String avatar_large;
	public String avatar_small;
	public String birthday;
	public String city;
	public String age;
	public String sex;
	public String nick;
	public String cover_large;
	public String cover_small;
	public String signature;
	public String register_time;
}
