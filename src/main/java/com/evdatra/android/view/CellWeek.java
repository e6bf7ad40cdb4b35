/*
 * Draws one day of the week strip in the same way as Cell, but with drawables from
 * MyCalendarWeekView, white text and a padding that scales with density. getIsToday decides
 * whether the day is today by comparing its date string with the system date, instead of reading
 * the isToday field. After the text is drawn in any branch, a day with events also gets its
 * marker. The pressed state comes from static fields shared by every CellWeek.
 */
package com.evdatra.android.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.evdatra.android.LiveBaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CellWeek {
	private static final String TAG = "Cell";
	protected RectF mBound = null;
	protected int mDayOfMonth = 1;
	protected Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	Paint mRedPaint = new Paint();
	public boolean mHas = false;
	public boolean mHasNew = false;

	public int colorTodayRed = 0xFFF7941D;
	/**
	 * Given in dp; the constructor multiplies it by density, so 8 becomes 16 px at density 2.
	 */
	public int cellPadding = 8;
	public static int pressday = -1;
	/**
	 * Shared by all CellWeek instances; one pressed date and day at a time.
	 */
	public static String pressDate = "";

	public CellWeek(int dayofMon, RectF rect, float textSize, boolean has, boolean hasNew) {
		// 初始化成员
		mDayOfMonth = dayofMon;
		mBound = rect;
		mHasNew = hasNew;
		mPaint.setTextSize(rect.width() / 3);
		mPaint.setColor(0xFF434343);

		mHas = has;
		dx = (int) mPaint.measureText(String.valueOf(mDayOfMonth)) / 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
		mRedPaint.setColor(Color.RED);
		int width = (int) (6*LiveBaseActivity.outMetrics.density);
		cellPadding = (int)(cellPadding*LiveBaseActivity.outMetrics.density);
		int padleft = (int) rect.left+(int)rect.width()/2-(width/2);
		int padtop = (int) rect.top+(int)rect.width()*3/4 - (width/2);
		markRect = new Rect(padleft, padtop, padleft + width, padtop + width);
		markRectLeft = new Rect(padleft-5, padtop, padleft + width-5, padtop + width);
		markRectRight = new Rect(padleft+5, padtop, padleft + width+5, padtop + width);
		textX = mBound.centerX() - dx - 2;
		// Placed half of dy plus 3 px below centre, lower than in Cell.
		textY = mBound.centerY() + dy/2 +3;
	}

	boolean isPressed = false;
	
	public void draw(Canvas canvas) {
		// 逐个Cell绘制
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		if (getPressed()) {
			//缩小范围
			MyCalendarWeekView.cell_choose.setBounds(new Rect((int) mBound.left + cellPadding, (int) mBound.top + cellPadding, (int) mBound.right - cellPadding, (int) mBound.bottom - cellPadding));
			MyCalendarWeekView.cell_choose.draw(canvas);
			mPaint.setColor(Color.WHITE);
			canvas.drawText(String.valueOf(mDayOfMonth), textX, textY, mPaint);
			
		} else if(currentMonth != 2) {
			mPaint.setColor(Color.WHITE); //非当前月份
			canvas.drawText(String.valueOf(mDayOfMonth), textX, textY, mPaint); 
		}else{
			//绘制日期数字
			if( getIsToday())
			{
				mPaint.setColor(colorTodayRed);
			}
			else{
				mPaint.setColor(Color.WHITE);
			}
			canvas.drawText(String.valueOf(mDayOfMonth), textX, textY, mPaint);
		}
		if (mHas) { // a day with events gets its mark, as Cell draws it
			MyCalendarWeekView.cell_has.setBounds(markRect);
			MyCalendarWeekView.cell_has.draw(canvas);
		}
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public boolean hitTest(int x, int y) {
		// 判断点击位置是否存在于区域内
		return mBound.contains(x, y);
	}

	public RectF getBound() {
		return mBound;
	}

	public String toString() {
		return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
	}

	public void setPressed(boolean isPressed) {
		this.isPressed = isPressed;
	}

	public boolean getPressed() {
		// Requires the current month type, a matching date string and a matching day number.
		return getMonthType() == 2 && pressDate.equals(getDate()) && getDayOfMonth() == pressday;
	}
	
	public Rect markRect,markRectLeft,markRectRight;

	public String date = "";
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	public int isBeforeMonth = 1;
	public int isCurrentMonth = 2;
	public int isAfterMonth = 3;
	/**
	 * Codes: 1 before, 2 current, 3 after.
	 */
	public int currentMonth = 2;	//月份类型：1之前，2当前，3之后


	public void setMonthType(int currentMonth) {
		this.currentMonth = currentMonth;
	}
	public int getMonthType() {
		return this.currentMonth;
	}
	int dx,dy;
	
	public float textX,textY;
	public boolean isBeforeToday = false;
	public boolean isToday = false;
	

	public boolean isBeforeToday() {
		return isBeforeToday;
	}

	public void setBeforeToday(boolean isBeforeToday) {
		this.isBeforeToday = isBeforeToday;
	}

	public boolean isToday() {
		return isToday;
	}

	public void setToday(boolean isToday) {
		this.isToday = isToday;
	}

	/**
	 * Formats now in the default time zone as yyyy-MM-dd and compares it with date, so date must
	 * use the same zero-padded form.
	 */
	public boolean getIsToday() {
		boolean today = false;
		Calendar c = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String date = dateFormat.format(c.getTime());
		if( date.equals(getDate()))
		{
			today = true;
		}
		return today;
	}
	/**
	 * A parsed date is midnight of that day, so today's own date counts as before now.
	 */
	public boolean getBeforeToday() {
		boolean before = false;
		Calendar c = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cb = Calendar.getInstance();
		try {
			Date parsed = dateFormat.parse(getDate());
			cb.setTime(parsed);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		if( cb.before(c))
		{
			before = true;
		}
		return before;
	}
}
