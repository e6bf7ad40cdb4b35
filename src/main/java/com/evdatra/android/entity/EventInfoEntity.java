package com.evdatra.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable data holder for an event: coordinates as doubles, times as longs, counts as ints,
 * state flags as booleans, plus an owner, images and signup lists. None of its reference fields is
 * initialized, so each one starts null.
 */
public class EventInfoEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public Owner mOwner;
	/**
	 * Fees is a non-static inner class, so each instance needs an enclosing EventInfoEntity, and
	 * serializing a Fees also serializes that enclosing object. Its fields are package-private.
	 */
	class Fees implements Serializable{
		private static final long serialVersionUID = 1L;
		String number;
		String gender;
	}
	/**
	 * imageStringlist and imagelist are separate fields; filling one leaves the other null.
	 */
	public ArrayList<String> imageStringlist;
	public ArrayList<Images> imagelist;
	public ArrayList<String> signUpUser;
	
    public String content;
    public long create_time;
    public double lat;
    public double lng;
    public long start_time;
    public long end_time;
    /**
     * fees holds a string and fee holds a Fees object; nothing here keeps the two in step.
     */
    public String fees;
    public Fees fee;
    public int max_persignup;
    public int members_limit;
    public String no;
    public String signup_start;
    public String signup_end;
    public String url;
    public String cover ;
    public String place;
    public String time;
    public String qrcode;
    public int members;
    public boolean signed;
    public boolean ended;
    public String access;
    public String address;  
    public String gender;
    
    public boolean signup; // 是否开始报名.
    public boolean signup_started;	//是否开始报名了

    public boolean signup_ended; // 是否结束报名
    public boolean signup_full; // 是否报名已满
    public boolean wholeday;
    public boolean started;
    public String name;
        
    public int signup_count;
    public int id;
    public String consult_tel;
    public String cover_medium;
    public String cover_small;
    public String share_url;
    public String require_info;
    
 /**
  * Static nested, so an Owner, like an Images, can be created and serialized without an
  * EventInfoEntity.
  */
 public static class Owner implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String nickname;
	public boolean followedbyme;
	public boolean v;
}
 public static class Images implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public String large;
	public String medium;
	public String small;
}
}
