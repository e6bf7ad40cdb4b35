/*
 * Holds extra event settings as strings and flags. reminder starts as "0" and fees as an empty
 * string; every other field starts null or false.
 */
package com.evdatra.android.entity;

import java.io.Serializable;

public class XingchengMoreEntity implements Serializable{
    public String reminder = "0"; 
    public String gender;
    public String require_info;
	public String repeat;
	//报名时间
	public String signup_start;
	public String signup_end;
	
	//设置参与人数
	public String max_persignup;
	public String repeat_until;
	//手机号 1 2
	public String phone1number;
	public String phone2number;
	public boolean phone1check;
	public boolean phone2check;
	public boolean shareQQ;
	public boolean shareSina;
	/**
	 * signup is a string here, unlike the boolean signup fields in the event entities.
	 */
	public String signup;
	public String fees = "";
	
	public String members_limit;
	public String sign_num_content;
}
