/*
 * Serializable profile holder with identity and contact strings, follow and verification flags,
 * and counts kept as strings. Creating one also creates an EventInfoEntity, a Binds with its two
 * bind objects, and two Categories, so none of these nested fields starts null.
 */
package com.evdatra.android.entity;

import java.io.Serializable;

public class UserInfoEntity  implements Serializable {
	private static final long serialVersionUID = 1L;
	public String username;
	public String nickname;
	public String nick;
	public String city;
	public String avatar_large;
	public String avatar_small;
	public String signature;
	public String regesiter_time;
	public String share_url;
	public String cover_name;
	public String id;
	public String calendar_count;
	public int category_id;
	public String age;
	public String sex;
	public String company;
	public String position;
	public String real_name;
	public String addr;
	public String email;
	public String phone;
	public String qrcode;
	public String cateogry;
	public String cover_large;

	public boolean wb_invited;

	public boolean isweibouser;
	public boolean social_allow_invite;
	/**
	 * email_verified is a string while phone_verified is a boolean, so the two are checked
	 * differently.
	 */
	public String email_verified;	// 邮箱验证;
	public boolean phone_verified;	// 验证手机
	public boolean followedbyme;
	public boolean followingme;
	public boolean  v; // 是否实名.是否认证
	public boolean followed_by_me; 	// 是否被我关注
	public boolean following_me;

	/**
	 * Both counts are strings, so they must be parsed before any arithmetic.
	 */
	public String follower_count; //  粉丝 follower_count
	public String following_count ; // 追随者
	public String birthday;
	public String income;
	public String industry;
	public String social_id;
	public String social_src;
	public String v_reason;	// 实名的原因;

	public Binds mBinds = new Binds();
	public EventInfoEntity mEventInfoEntity = new EventInfoEntity();
	public Categories mCategory0 = new Categories();	// 个人分类. //评论的目标.
	public Categories mCategory1 = new Categories();

	/**
	 * Binds, QQbinds, Sinabinds and Categories are non-static inner classes. Each instance holds
	 * its enclosing object, and serializing one also serializes that enclosing object.
	 */
	public class Binds implements Serializable {
		private static final long serialVersionUID = 1L;

		public QQbinds mQQbinds = new QQbinds();
		public Sinabinds mSinabinds = new Sinabinds();
		public class QQbinds implements Serializable {
			private static final long serialVersionUID = 1L;

			public boolean isBound;
			public String name;
			public String id;
		}

		public class Sinabinds implements Serializable {
			private static final long serialVersionUID = 1L;

			public boolean isBound;
			public String name;
			public String id;
		}
	}

	public class Categories implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Starts with an empty name and id -1 rather than null and 0.
		 */
		public String name = "";
		public int id = -1;
	}
}
