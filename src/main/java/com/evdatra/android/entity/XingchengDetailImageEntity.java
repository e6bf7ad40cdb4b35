/*
 * Serializable holder of three strings: large, id and small.
 */
package com.evdatra.android.entity;

import java.io.Serializable;

public class XingchengDetailImageEntity implements Serializable{
    public String large;
    public String id;
	public String small;
}
