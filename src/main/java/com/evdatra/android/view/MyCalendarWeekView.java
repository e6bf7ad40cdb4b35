/*
 * Draws a single row of seven square day cells for one week that starts at a date string, and
 * reports taps on those cells to a listener. Callers set the start with setStartTime and the
 * marked days with setData. Then setData with refresh true, or any method that calls initCells,
 * parses the start and walks seven consecutive days. It flags each day found in the hasData or
 * hasNew lists and lays CellWeek objects out left to right. onDraw paints a background and lets
 * each cell draw itself, while onTouchEvent turns a short press into a hit test over the cells.
 */
package com.evdatra.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evdatra.android.R;
import com.evdatra.android.entity.CalendarDataEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyCalendarWeekView extends ImageView {
	
	private static final String TAG ="CalendarView";
	
	private Calendar mRightNow = null;
	private CellWeek mToday = null;
	private CellWeek[] mCells = new CellWeek[7];
	private OnCellTouchListener mOnCellTouchListener = null;
	
	Drawable mDecoration = null;
	/**
	 * Static, so every instance shares it; initCalendarView sets it to 26 on each construction.
	 */
	private static float CELL_TEXT_SIZE; 
	/**
	 * The press position from ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
	 */
	int downX,downY;
	
	float cellWidth = 0,cellHight = 0,leftmargin = 0,topmargin= 0;
	float thiswidth = 0,thishight = 0 ;
	
	MonthDisplayHelper mHelper;
	
	public MyCalendarWeekView(Context context) {
		this(context, null);
	}
	
	String[] weekEng = new String[7];
	String[] weekEngNew = new String[7];
	
	public MyCalendarWeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dm = context.getResources().getDisplayMetrics();
		float hight = dm.heightPixels;
		float width = dm.widthPixels;
		Log.i("aa", hight+"hight"+"width"+width);
		
		// Cells are square and sized from the screen width, not from the measure spec: on a
		// 1080-pixel-wide display each cell is about 154.3 pixels wide and tall.
		cellWidth = width / 7;
		leftmargin = 0;
		cellHight = cellWidth*1.0f;
		
		thiswidth = width;
		thishight = cellHight;
		// The cell drawables below go into static fields, so whichever view was constructed last
		// supplies the values all instances see.
		mDecoration = context.getResources().getDrawable(R.drawable.calendar_today_bg);//today
		week_bg = context.getResources().getDrawable(R.drawable.calendar_week_bg);//background
		cell_has = context.getResources().getDrawable(R.drawable.calendar_before_bg);
		cell_before = context.getResources().getDrawable(R.drawable.calendar_before_bg);//before
		cell_today = context.getResources().getDrawable(R.drawable.calendar_today_bg);//today
		cell_today2 = context.getResources().getDrawable(R.drawable.calendar_today_bg2);//today
		cell_choose = context.getResources().getDrawable(R.drawable.calendar_press_bg);//choose
		cell_choose2 = context.getResources().getDrawable(R.drawable.calendar_press_bg2);//choose
		cell_new = context.getResources().getDrawable(R.drawable.calendar_new_bg);//new
		monday = context.getResources().getString(R.string.monday);
		tuesday = context.getResources().getString(R.string.tuesday);
		wednesday = context.getResources().getString(R.string.wednesday);
		thursday = context.getResources().getString(R.string.thursday);
		friday = context.getResources().getString(R.string.friday);
		saturday = context.getResources().getString(R.string.saturday);
		sunday = context.getResources().getString(R.string.sunday);
		// Sunday comes first, so the index equals Calendar.DAY_OF_WEEK minus one.
		weekEng[0] = sunday;
		weekEng[1] = monday;
		weekEng[2] = tuesday;
		weekEng[3] = wednesday;
		weekEng[4] = thursday;
		weekEng[5] = friday;
		weekEng[6] = saturday;
		for(int i=0;i<7;i++){
			weekEngNew[i]=weekEng[i];
		}
		
		// initCells matches days by comparing text in this format, so the start time and every
		// CalendarDataEntity.data string must use it, zero padding included.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		initCalendarView();
	}
	
	public static Drawable cell_new;
	Drawable week_bg;
	public static Drawable cell_before;
	public static Drawable cell_today;
	public static Drawable cell_today2;
	public static Drawable cell_choose;
	public static Drawable cell_choose2;
	public static Drawable cell_has;
	
	ArrayList<String> mStringList = new ArrayList<String>();
	ArrayList<String> mHasNewStringList = new ArrayList<String>();
	
	public MyCalendarWeekView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initCalendarView() {
		// mRightNow and mHelper start at the current moment and month.
		mRightNow = Calendar.getInstance();
		
		getResources();
		CELL_TEXT_SIZE = 26.0f;
		
		//Init the today's date
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH));
	}
	
	 ArrayList<CalendarDataEntity> days;
	
	/**
	 * Only rebuilds the two date lists; the cells keep their old flags until initCells runs again.
	 * A null list leaves both lists empty.
	 */
	public void setData(ArrayList<CalendarDataEntity> dataList){
		days = dataList;
		mStringList = new ArrayList<String>();
		mHasNewStringList = new ArrayList<String>();
		if(dataList != null){
		for(int i = 0; i < days.size();i++){
			if(days.get(i).hasData){
				mStringList.add(days.get(i).data);
			}
			if(days.get(i).hasNew){
				mHasNewStringList.add(days.get(i).data);
			}
		}
		}
	}
	String sundayFirstTime;
	
	public void setStartTime(String time){
		this.sundayFirstTime = time;
	}
	
	public String getStartTime(){
		return sundayFirstTime;
	}
	
	Calendar sundayFirstCalendar;
	/**
	 * A fresh Calendar is built on each call, so every initCells starts again from sundayFirstTime
	 * rather than from the six days it advanced last time.
	 */
	public void getStartDate(String time){
		Date startDate = null;
		try {
			startDate = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		sundayFirstCalendar = Calendar.getInstance();
		sundayFirstCalendar.setTimeInMillis(startDate.getTime());
		Log.i("aa","time--"+time+"---day--"+startDate.getDay());
	}
	
	/**
	 * When refresh is true and dataList is non-null, rebuilds the seven cells and redraws; a null list
	 * clears the lists but leaves the current cells on screen.
	 */
	public void setData(ArrayList<CalendarDataEntity> dataList,boolean refresh){
		days = dataList;
		mStringList = new ArrayList<String>();
		mHasNewStringList = new ArrayList<String>();
		if(dataList != null){
			for(int i = 0; i < days.size();i++){
				if(days.get(i).hasData){
					mStringList.add(days.get(i).data);
				}
				if(days.get(i).hasNew){
					mHasNewStringList.add(days.get(i).data);
				}
			}
			if(refresh){
				initCells();
				invalidate();
			}
		}
	}
	
	/**
	 * Length of mHelper's month, which need not be the month of the week on screen.
	 */
	public int getMonthDays(){
		return mHelper.getNumberOfDaysInMonth();
	}
	
	CellWeek firstHasTicketCell;
	
	public CellWeek getFirstHasTicketCell(){
		return firstHasTicketCell;
	}
	
	/**
	 * Needs setStartTime to have been called with a yyyy-MM-dd string, because the week is built
	 * from sundayFirstTime.
	 */
	private void initCells() {
		
		getStartDate(sundayFirstTime);
		
		sundayFirstCalendar.getTime();
		
		_calendar tmp[] = new _calendar[7];

					for (int i = 0; i < tmp.length; i++) {
						if(i>0){
							// Calendar.add rolls across month and year ends, so a week starting on
							// the 29th of a 30-day month shows 29, 30, 1, 2, 3, 4, 5.
							sundayFirstCalendar.add(Calendar.DAY_OF_YEAR, 1);
						}
						Date date = sundayFirstCalendar.getTime();
						// day is the day of the month only; the full date is kept as text for
						// matching and for the cell.
						tmp[i] = new _calendar(date.getDate(),true);
						String dateText = sdf.format(date);
						tmp[i].date = dateText;
						if (mStringList.contains(dateText)) {
							tmp[i].hasTicket = true;
						}
						if (mHasNewStringList.contains(dateText)) {
							tmp[i].hasNew = true;
						}
					}
		
		
		// Each cell gets its own copy of bound because bound is shifted one cell width after every
		// column.
		RectF bound = new RectF(leftmargin, topmargin, leftmargin+cellWidth, topmargin+cellHight);
		int week = 0;
		for (int i = 0; i < mCells.length; i++) {
			if (tmp[week].thisMonth) {
				// Cell i spans leftmargin + i*cellWidth onward; with 154.3-pixel cells the fourth
				// cell (i = 3) covers about 462.9 to 617.1.
				mCells[i] = new CellWeek(tmp[week].day, new RectF(bound),
						CELL_TEXT_SIZE, tmp[week].hasTicket,tmp[week].hasNew);
				mCells[i].setDate(tmp[week].date);
			} else { // prev or next month
				mCells[i] = new CellWeek(tmp[week].day, new RectF(bound),
						CELL_TEXT_SIZE, false,tmp[week].hasNew);
				if (tmp[week].isBefore) {
					mCells[i].setMonthType(1);
				} else {
					mCells[i].setMonthType(3);
				}
			}
			
			
			// Move to next column
			bound.offset(cellWidth, 0);
			week++;
		}
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom){
		Log.d(TAG,"left="+left);
		// Ignores the position it is given and lays out at its own margins and computed size.
		super.onLayout(changed, (int)leftmargin, (int)topmargin, (int)(thiswidth + leftmargin*2),(int)(thishight + topmargin));
	}
	
	/**
	 * initCells reads neither mRightNow nor mHelper, so this method and the month navigation
	 * methods below redraw the week built from sundayFirstTime.
	 */
	public void setTimeInMillis (long milliseconds) {
		mRightNow.setTimeInMillis(milliseconds);
		initCells();
		invalidate();
	}
	
	public int getYear() {
		return mHelper.getYear();
	}
	
	public int getMonth() {
		return mHelper.getMonth();
	}
	
	//Toggle to the next month
	public void nextMonth() {
		mHelper.nextMonth();
		initCells();
		invalidate();
	}
	
	//Toggle to the previous month
	public void previousMonth() {
		mHelper.previousMonth();
		initCells();
		invalidate();
	}

	public boolean firstDay(int day) {
		if (day == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean lastDay(int day) {
		// Compares against the length of mHelper's month.
		if (mHelper.getNumberOfDaysInMonth() == day) {
			return true;
		} else {
			return false;
		}
	}

	
	//Set today
	public void goToday() {
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, the same numbering MonthDisplayHelper takes.
		mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH));
		initCells();
		invalidate();
	}
	
	public void setHelper(MonthDisplayHelper helper) {
		mHelper = helper;
		initCells();
		invalidate();
	}
	
	public Calendar getDate() {
		return mRightNow;
	}
	
	DisplayMetrics dm;
	String monday;
	String tuesday;
	String wednesday;
	String thursday;
	String friday;
	String saturday;
	String sunday;
	boolean vOrh = false;
	
	@Override
	 public boolean onTouchEvent(MotionEvent event){
		int nowX,nowY,upX,upY;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int)event.getX();
			downY = (int)event.getY();
			vOrh = false;
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			nowX = (int)event.getX();
			nowY = (int)event.getY();
			
			// vOrh is set on the first move and cleared on down and up, so this block runs once
			// per gesture.
			if(!vOrh){
				Math.abs(nowX - downX);
				Math.abs(nowY - downY);
				vOrh = true;
			}
		}else if (event.getAction() == MotionEvent.ACTION_UP) {//点击事件
			vOrh = false;
			upX = (int)event.getX();
			upY = (int)event.getY();
			// A tap is a press that moves less than 5 pixels on each axis: down at (100,40) and up
			// at (103,36) counts, while up at (106,40) does not.
			if(upX-downX<5&&upX-downX>-5&&upY-downY<5&& upY-downY>-5){
				if(mOnCellTouchListener != null){
					for (CellWeek day : mCells) {
						// Only cells with month type 2 respond to taps; none exist before initCells.
						if (day != null && day.currentMonth == 2) {
							if (day.hitTest((int)event.getX(), (int)event.getY())) {
								// The static pressday and pressDate are set before the listener
								// runs, so the listener and the cells see the new pressed day.
								CellWeek.pressday = day.mDayOfMonth;
								CellWeek.pressDate = day.getDate();
								mOnCellTouchListener.onTouch(day,this);
							}
						}
						
					}
					// Redraws after every tap while a listener is set, even when no cell was hit.
					invalidate();
					return true;
				}
			}
		}
		// Returning true for every action, ACTION_DOWN included, keeps the later MOVE and UP
		// events coming to this view.
		return true;
	}
	
	public void setOnCellTouchListener(OnCellTouchListener listener){
		mOnCellTouchListener = listener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paintColor = new Paint();
		paintColor.setStyle(Paint.Style.FILL);
		paintColor.setColor(0xff3c3c3c);
		// Opaque dark grey background behind all seven cells at the height of one cell.
		canvas.drawRect(leftmargin, topmargin, leftmargin + cellWidth * 7, topmargin + thishight, paintColor);
		
		Paint p = new Paint();
		
		// Before initCells has filled mCells the array holds seven nulls, which draw nothing.
		for (CellWeek day : mCells) {
			if (day != null) {
				day.draw(canvas);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores both specs: screen width plus twice leftmargin, by one cell height.
		setMeasuredDimension((int)(thiswidth + leftmargin*2),(int)(thishight + topmargin));
	}
	
	
	/**
	 * This view calls only onTouch, from a tap on a hit cell; onTouchError is never called here.
	 */
	public interface OnCellTouchListener {
		public void onTouch(CellWeek cell,MyCalendarWeekView view);

		public void onTouchError(CellWeek cell,MyCalendarWeekView view);
	}

	
	
	/**
	 * Scratch record for one day, filled in initCells and then copied into a CellWeek.
	 */
	class _calendar{
		public _calendar(int d,boolean b){
			this.day=d;this.thisMonth=b;
		}
		
		public _calendar(int d,boolean b,boolean isbefore){
			this.day=d;this.thisMonth=b;this.isBefore = isbefore;
		}
		
		public int day;
		public boolean thisMonth;
		public boolean isBefore;
		public boolean hasTicket;
		public boolean hasNew;
		public String date = "";
	}
	SimpleDateFormat sdf;
}
