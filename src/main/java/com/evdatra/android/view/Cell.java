/*
 * Draws one day square of the month grid. The constructor works out the text position and the
 * marker rectangles once, from the cell bounds and the screen density. draw then picks a look
 * (pressed, other month, or current month with event markers) using static drawables held by
 * MyCalendarView. Whether a cell is pressed comes from static fields shared by all cells, so
 * setDate and setMonthType must be called before draw.
 */
package com.evdatra.android.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.evdatra.android.LiveBaseActivity;

public class Cell {
	private static final String TAG = "Cell";
	protected RectF mBound = null;
	protected int mDayOfMonth = 1;
	protected Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	Paint mRedPaint = new Paint();
	public boolean mHas = false;
	public boolean mHasNew = false;

	public int colorTodayRed = 0xFFFC3D32;
	
	/**
	 * Shared by every Cell, these hold the day and date of the single pressed cell. getPressed
	 * compares against them, so pressing one cell unpresses all others.
	 */
	public static int pressday = -1;
	public static String pressDate = "";

	public Cell(int dayofMon, RectF rect, float textSize, boolean has, boolean hasNew) {
		// 初始化成员
		mDayOfMonth = dayofMon;
		mBound = rect;
		mHasNew = hasNew;
		// Text size is a third of the cell width, so a 90 px cell gets 30 px digits.
		mPaint.setTextSize(rect.width() / 3);
		mPaint.setColor(0xFF434343);

		mHas = has;
		

		// dx is half the text width and dy half the line height; both are used to centre the day
		// number.
		dx = (int) mPaint.measureText(String.valueOf(mDayOfMonth)) / 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
		mRedPaint.setColor(Color.RED);
		// The marker is a 6 dp square, centred horizontally and placed at three quarters of the
		// cell width down from its top. At density 2 with a 100 px cell at (0,0), width=12,
		// padleft=44, padtop=69, giving markRect (44,69,56,81).
		int width = (int) (6*LiveBaseActivity.outMetrics.density);
		int padleft = (int) rect.left+(int)rect.width()/2-(width/2);
		int padtop = (int) rect.top+(int)rect.width()*3/4 - (width/2);
		markRect = new Rect(padleft, padtop, padleft + width, padtop + width);
		// markRectLeft and markRectRight shift the marker 5 px left and right so two markers fit side
		// by side.
		markRectLeft = new Rect(padleft-5, padtop, padleft + width-5, padtop + width);
		markRectRight = new Rect(padleft+5, padtop, padleft + width+5, padtop + width);
		// Shifted a further 2 px left and a quarter of dy below centre.
		textX = mBound.centerX() - dx - 2;
		textY = mBound.centerY() + dy/4;
	}

	boolean isPressed = false;
	
	public boolean isBeforeToday = false;
	public boolean isToday = false;
	public void draw(Canvas canvas) {
		// 逐个Cell绘制
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		
		if (getPressed()) {
			//缩小范围
			MyCalendarView.cell_choose.setBounds(new Rect((int) mBound.left + 3, (int) mBound.top + 3, (int) mBound.right - 3, (int) mBound.bottom - 3));
			MyCalendarView.cell_choose.draw(canvas);
			mPaint.setColor(Color.WHITE);
			canvas.drawText(String.valueOf(mDayOfMonth), textX, textY, mPaint);

			if (mHas == true) {
				MyCalendarView.cell_choose2.setBounds(markRect);
				MyCalendarView.cell_choose2.draw(canvas);
			}
			
		} else if(currentMonth != 2) {
			mPaint.setColor(0xFFB0B0B0); //非当前月份
			canvas.drawText(String.valueOf(mDayOfMonth), textX, textY, mPaint);

		} else{
	
			if (mHas == true) {
				// With a new item, two markers sit side by side: the left one is the past or has
				// mark and the right one is the new mark.
				if(mHasNew)
				{
					if( isBeforeToday )
					{
						MyCalendarView.cell_before.setBounds(markRectLeft);
						MyCalendarView.cell_before.draw(canvas);
					}
					else{
						MyCalendarView.cell_has.setBounds(markRectLeft);
						MyCalendarView.cell_has.draw(canvas);
					}
					MyCalendarView.cell_new.setBounds(markRectRight);
					MyCalendarView.cell_new.draw(canvas);
				}
				else{
					if( isBeforeToday )
					{
						MyCalendarView.cell_before.setBounds(markRect);
						MyCalendarView.cell_before.draw(canvas);
					}
					else{
						MyCalendarView.cell_has.setBounds(markRect);
						MyCalendarView.cell_has.draw(canvas);
					}

					// The today overlay appears only in the single-marker case.
					if( isToday )
					{
						MyCalendarView.cell_today2.setBounds(markRect);
						MyCalendarView.cell_today2.draw(canvas);
					}
				}
				
			}
			
			//绘制日期数字
			if( isToday )
			{
				mPaint.setColor(colorTodayRed);
			}
			else{
				mPaint.setColor(0xFF434343);
			}
			canvas.drawText(String.valueOf(mDayOfMonth), textX, textY, mPaint);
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
		// True only for current-month cells whose date string and day both match the shared press
		// fields.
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
	
	/**
	 * Month type codes: 1 before, 2 current, 3 after. draw and getPressed test against the literal
	 * 2.
	 */
	public int isBeforeMonth = 1;
	public int isCurrentMonth = 2;
	public int isAfterMonth = 3;
	public int currentMonth = 2;	//月份类型：1之前，2当前，3之后


	public void setMonthType(int currentMonth) {
		this.currentMonth = currentMonth;
	}
	public int getMonthType() {
		return this.currentMonth;
	}
	int dx,dy;
	
	public float textX,textY;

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

}
