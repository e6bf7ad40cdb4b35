/*
 * Plain data holder of public string and boolean fields for one account, linked to one
 * AddEventAccountEntity through eventEntity.
 */
package com.evdatra.android.entity;

public class AddAccountEventEntity {
	public String avatar_small;
	public String username;
	public String cover_large;
	public String age;
	public String id;
	public boolean enabled;
	public String signature;
	public String avatar_large;
	public String regesiter_time;
	public String last_action_time;
	public String consult_tel;
	public String nickname;
	public String share_url;
	public String city;
	public String cateogry;
	public String cateogry_id;
	public boolean v;
	public boolean has_new;
	public String birthday;
	public String cover_name;
	public String sex;
	public String v_reason;
	public String qq;
	public String qrcode;
	public String categories;
	public String wehat;
	public String binds;
	public String unshares;

	/**
	 * Null until assigned; no default object is created here.
	 */
	public AddEventAccountEntity eventEntity;

	/**
	 * Starts at 0 on each new instance.
	 */
	public int count = 0; // 用于判断选中状态．
}
