/*
 * Inflates the timepicker layout and drives WheelMain through its wheels. It checks that getTime
 * formats the selection and clamps the day to the chosen month's length. With false as the second
 * constructor argument, the hour wheel is gone and only the date comes back. The last test checks
 * JudgeDate.isDate against a pattern.
 */
package com.evdatra.android.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.evdatra.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelMainTest {

	private View picker() {
		return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.timepicker, null);
	}

	@Test
	public void timeFollowsTheWheelsAndTheMonthLength() {
		View view = picker();
		WheelMain wheel = new WheelMain(view, true);
		// Months are zero-based, so 0 is January and this selects 31 January 2014 at 09:05.
		wheel.initDateTimePicker(2014, 0, 31, 9, 5);
		assertEquals("2014-01-31 09:05", wheel.getTime());
		((WheelView) view.findViewById(R.id.month)).setCurrentItem(1);
		// Moving the month wheel to February clamps day 31 to 28, since 2014 is not a leap year.
		assertEquals("2014-02-28 09:05", wheel.getTime());
	}

	@Test
	public void dateOnlyIgnoresTheHourAndKeepsLeapDays() {
		View view = picker();
		WheelMain wheel = new WheelMain(view, false);
		wheel.initDateTimePicker(2016, 1, 29, 7, 7);
		assertEquals("2016-02-29", wheel.getTime());
		assertEquals(View.GONE, view.findViewById(R.id.hour).getVisibility());
		((WheelView) view.findViewById(R.id.year)).setCurrentItem(2015 - 1990);
		// The year wheel starts at 1990, so item 25 is 2015. Leaving the leap year turns 29
		// February into 28.
		assertEquals("2015-02-28", wheel.getTime());
	}

	@Test
	public void judgeDateAcceptsOnlyRealDatesOfThePattern() {
		assertTrue(JudgeDate.isDate("2014-03-08 09:30", "yyyy-MM-dd HH:mm"));
		assertFalse(JudgeDate.isDate("", "yyyy-MM-dd"));
		// February 30 is rejected. The next case fails because the string lacks the pattern's time
		// part.
		assertFalse(JudgeDate.isDate("2014-02-30", "yyyy-MM-dd"));
		assertFalse(JudgeDate.isDate("2014-03-08", "yyyy-MM-dd HH:mm"));
	}
}
