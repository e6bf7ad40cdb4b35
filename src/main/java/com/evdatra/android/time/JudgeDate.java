package com.evdatra.android.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class JudgeDate {
	/**
	 * True when the text starts with a valid date of the pattern, e.g. "2014-03-08 09:30" for
	 * "yyyy-MM-dd HH:mm"; an empty text or an impossible date such as "2014-02-30" is not one.
	 */
	public static boolean isDate(String date, String pattern) {
		if (date == null || date.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			format.parse(date);
		} catch (ParseException e) {
			return false;
		}
		return true;
	}
}
