/*
 * Serializable pair of a string and a UserInfoEntity, both null until set.
 */
package com.evdatra.android.entity;

import java.io.Serializable;

public class EventUserEntity implements Serializable{
    private static final long serialVersionUID = 1L;
    public String signInfolist;
    public UserInfoEntity userInfo;
}
