/*
 * Holds three string fields; expires is kept as text, not a number.
 */
package com.evdatra.android.entity;

public class LaifuTokenEntity {
	public String expires;
	public String user_id;
	public String token;

}
