/*
 * Serializable holder for event details whose start and end times are longs starting at 0, while
 * its signup times stay strings. It declares no serialVersionUID, so Java derives one from the
 * class shape.
 */
package com.evdatra.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class XingchengDetailEntity implements Serializable{

	public String address;
	public String content;
	public String fees;     //   活动费用
	public String max_persignup;
	public String members_limit;
	public String place;
	public String gender;
	public long start_time= 0; // 开始时间;
	public long end_time= 0; // 结束时间;
	/**
	 * images is a string while images2 holds a list of XingchengDetailImageEntity; they are
	 * separate fields.
	 */
	public String images;
	public boolean signup;
	public String signup_start;
	public String signup_end;
	public String url;
	public ArrayList<XingchengDetailImageEntity> images2;
	public String id;
	public boolean wholeday;
	public String userid;
	public String lat;
	public String lng;
	public String name;
	public String time;
	public String require_info;
	public String create_time;
	public String reminder;
	public String members;
	/**
	 * These four fields start as empty strings rather than null.
	 */
	public String share_url = "";
	public String calendar_id = "";
	public String consult_tel = "";
	public String calendar_cover = "";
}
