/*
 * Holds one parsed DefaultJSONData response with a Date that starts as this object's construction
 * time and can later be replaced through setDate.
 */
package com.evdatra.android.net;

import com.evdatra.android.parser.DefaultJSONData;

import java.util.Calendar;
import java.util.Date;

public class DefaultJSONDataCache {
	private DefaultJSONData mData;

	private Date dtNow = Calendar.getInstance().getTime();

	public DefaultJSONDataCache(DefaultJSONData jsondata) {
		mData = jsondata;
	}

	public Date getDate() {
		return dtNow;
	}

	public void setDate(Date dt) {
		this.dtNow = dt;
	}

	public DefaultJSONData getJSONData() {
		return mData;
	}

	public void setJSONData(DefaultJSONData jsondata) {
		this.mData = jsondata;
	}
}
