package com.evdatra.android.time;

import android.view.View;

import com.evdatra.android.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Drives the wheels of the timepicker layout: year, month and day, plus hour and minute when the
 * time of day is chosen too. getTime() gives the choice as "yyyy-MM-dd HH:mm", or "yyyy-MM-dd"
 * without the time wheels.
 */
public class WheelMain {
	private static final int START_YEAR = 1990, END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	private boolean hasSelectTime;

	/** Screen height in pixels; the wheels' text size follows it. */
	public int screenheight;

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/**
	 * month is zero-based, as Calendar.MONTH gives it. hour and minute are ignored without the
	 * time wheels.
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		int textSize = screenheight > 0 ? (screenheight / 100) * 3 : 0;

		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOf(year, month)));
		wv_day.setCurrentItem(day - 1);

		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		if (hasSelectTime) {
			wv_hours.setVisibility(View.VISIBLE);
			wv_mins.setVisibility(View.VISIBLE);
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(hour);
			wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(minute);
		} else {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}

		// A new year or month changes the number of days; the chosen day stays where it still
		// exists and otherwise becomes the month's last day.
		OnWheelChangedListener dayCountListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int days = daysOf(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem());
				int dayItem = Math.min(wv_day.getCurrentItem(), days - 1);
				wv_day.setAdapter(new NumericWheelAdapter(1, days));
				wv_day.setCurrentItem(dayItem);
			}
		};
		wv_year.addChangingListener(dayCountListener);
		wv_month.addChangingListener(dayCountListener);

		if (textSize > 0) {
			wv_year.TEXT_SIZE = textSize;
			wv_month.TEXT_SIZE = textSize;
			wv_day.TEXT_SIZE = textSize;
			wv_hours.TEXT_SIZE = textSize;
			wv_mins.TEXT_SIZE = textSize;
		}
	}

	private static int daysOf(int year, int month) {
		return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public String getTime() {
		String date = String.format("%04d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		if (!hasSelectTime) {
			return date;
		}
		return date + String.format(" %02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}

	/** The whole numbers min..max as wheel items. */
	static class NumericWheelAdapter implements WheelAdapter {
		private int minValue;
		private int maxValue;
		private String format;

		NumericWheelAdapter(int minValue, int maxValue) {
			this(minValue, maxValue, null);
		}

		NumericWheelAdapter(int minValue, int maxValue, String format) {
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.format = format;
		}

		public int getItemsCount() {
			return maxValue - minValue + 1;
		}

		public String getItem(int index) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}

		public int getMaximumLength() {
			return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
		}
	}
}
