/*
 * Draws one month as a 6-by-7 grid of Cell objects below a weekday header, with every size taken
 * from the screen width rather than from layout. The month shown is held in mHelper, and the
 * ticket and new-item markers come from two lists of date strings filled by setData. initCells
 * rebuilds mCells from both, so any change to the month or to the lists needs initCells and then
 * invalidate before onDraw shows it. onTouchEvent treats a down/up pair that barely moves as a tap
 * and passes any current-month cell under the finger to the listener.
 */
package com.evdatra.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evdatra.android.R;
import com.evdatra.android.entity.CalendarDataEntity;

import java.util.ArrayList;
import java.util.Calendar;

public class MyCalendarView extends ImageView {
	private static final String TAG = "CalendarView";
	/**
	 * This field is static and not final, so every instance shares it, and initCalendarView sets
	 * it back to 26 each time a view is built.
	 */
	private static float CELL_TEXT_SIZE =26;// 格子中间文字的字号
	// 当前日期
	private Calendar mRightNow = null;
	// 月份显示辅助
	MonthDisplayHelper mHelper;
	// 今日
	private Cell mToday = null;
	// 42个格子
	private Cell mCells[][] = new Cell[6][7];
	// 绑定的手势处理
	private OnCellTouchListener mOnCellTouchListener = null;
	// 当天标记
	Drawable mDecoration = null;
	/**
	 * These static drawables are shared by all instances, and each constructor reloads them, so
	 * the most recently built view's resources supply them.
	 */
	public static Drawable cell_choose;// 被选中
	public static Drawable cell_choose2;// 被选中
	public static Drawable cell_before;// 已经过去的日期的背景
	public static Drawable cell_has;// 有票的,未来的日期
	public static Drawable cell_today;// 今天
	public static Drawable cell_today2;// 今天
	public static Drawable cell_new;// 新增
	Drawable week_bg;
	// 格子的宽高
	float cellWidth = 0, cellHight = 0;
	// margin
	float leftmargin = 0, topmargin = 0;
	// 控件的宽高
	float thiswidth = 0, thishight = 0;
	int downX = 0, downY = 0;// 手指第一次按下的位置坐标
	boolean vOrh = false;// 当前手势是否已判定为滑动
	DisplayMetrics dm;
	/**
	 * Holds "yyyy-MM-dd" strings that initCells matches by exact equality, so entity dates must
	 * use the same zero padding, for example month 3 and day 5 as "03" and "05".
	 */
	ArrayList<String> mStringList = new ArrayList<String>();
	ArrayList<String> mHasNewStringList = new ArrayList<String>();
	ArrayList<CalendarDataEntity> days;
	String monday,tuesday,wednesday,thursday,friday,saturday,sunday;
	/**
	 * Points to the first cell in row-major order whose date is in mStringList, or is null when
	 * the shown month has none; it is reset on every initCells.
	 */
	Cell firstHasTicketCell;
	public MyCalendarView(Context context) {
		this(context, null);
	}
	public MyCalendarView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	/**
	 * Cells are square at one seventh of the screen width, and the view is 6.6 cells tall: a
	 * 0.6-cell header plus six rows. A 1080 px wide screen gives cells of about 154.3 px and a
	 * height of about 1018 px.
	 */
	public MyCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dm = context.getResources().getDisplayMetrics(); 
		float hight = dm.heightPixels; 
		float width = dm.widthPixels; 
		Log.i("aa", hight+"hight"+"width"+width);
		cellWidth = width/7;
		leftmargin = 0;
		cellHight = cellWidth * 1;
		hight = cellHight * 6.6f;
		thiswidth = width;
		thishight = hight;
		mDecoration = context.getResources().getDrawable(R.drawable.calendar_today_bg);
		week_bg = context.getResources().getDrawable(R.drawable.calendar_week_bg);
		cell_has = context.getResources().getDrawable(R.drawable.calendar_before_bg);
		cell_before = context.getResources().getDrawable(R.drawable.calendar_before_bg);
		cell_today = context.getResources().getDrawable(R.drawable.calendar_today_bg);
		cell_today2 = context.getResources().getDrawable(R.drawable.calendar_today_bg2);
		cell_choose = context.getResources().getDrawable(R.drawable.calendar_press_bg);
		cell_choose2 = context.getResources().getDrawable(R.drawable.calendar_press_bg2);
		cell_new = context.getResources().getDrawable(R.drawable.calendar_new_bg);
		monday = context.getResources().getString(R.string.monday);tuesday = context.getResources().getString(R.string.tuesday);wednesday = context.getResources().getString(R.string.wednesday);thursday = context.getResources().getString(R.string.thursday);friday = context.getResources().getString(R.string.friday);saturday = context.getResources().getString(R.string.saturday);sunday = context.getResources().getString(R.string.sunday);
		// mHelper is built here and mCells filled for its month, so onDraw and onTouchEvent find
		// cells before any setData(list, true), month change, goToday or setHelper.
		initCalendarView();
	}
	private void initCalendarView() {
		mRightNow = Calendar.getInstance();
		getResources();
		CELL_TEXT_SIZE = 26;
		Log.i("aa", "year--"+mRightNow.get(Calendar.YEAR)+"--month--"+mRightNow.get(Calendar.MONTH));
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH));
		initCells();
	}
	/**
	 * Only the marker lists are replaced here; mCells keeps its old flags until a month change,
	 * goToday, setHelper or setData(list, true) runs initCells.
	 */
	public void setData(ArrayList<CalendarDataEntity> dataList){
		days =dataList;
		mStringList = new ArrayList<String>();
		mHasNewStringList = new ArrayList<String>();
		if(dataList !=null){
			for(int i = 0;i<days.size();i++){
				//监测是否包含供应数标志
				if(days.get(i).hasData){
					mStringList.add(days.get(i).data);
				}
				//监测是否包含新增标志
				if(days.get(i).hasNew){
					mHasNewStringList.add(days.get(i).data);
				}
			}
		}
	}
	/**
	 * A null list empties both marker lists, but the refresh runs only for a non-null list, so a
	 * null list leaves the grid showing the old markers until initCells runs again.
	 */
	public void setData(ArrayList<CalendarDataEntity> dataList,boolean refresh){
		days =dataList;
		mStringList = new ArrayList<String>();
		mHasNewStringList = new ArrayList<String>();
		if(dataList !=null){
			for(int i = 0;i<days.size();i++){
				//监测是否包含供应数标志
				if(days.get(i).hasData){
					mStringList.add(days.get(i).data);
				}
				//监测是否包含新增标志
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
	public int getMonthDays(){
		return mHelper.getNumberOfDaysInMonth();
	}
	public Cell getFirstHasTicketCell(){
		return firstHasTicketCell;
	}
	/**
	 * 根据6*7模型加载数据
	 */
	private void initCells() {
		// Holds per-slot data from the first pass so the second pass can build Cells and their
		// bounds row by row.
		class CalendarDay {
			public int day;
			public boolean thisMonth;
			public boolean isBefore;
			public boolean hasTicket;
			public boolean hasNew;
			public String date = "";

			public CalendarDay(int d, boolean b) {
				day = d;
				thisMonth = b;
			}
			public CalendarDay(int d, boolean b,boolean isbefore) {
				day = d;
				thisMonth = b;
				isBefore = isbefore;
			}
		}

		CalendarDay[][] tmp = new CalendarDay[6][7];
		
		// Starts true and turns false at the first in-month slot, so leading out-of-month slots
		// are flagged as before the month and trailing ones as after it.
		boolean isbefore = true;
		int year = mHelper.getYear();
		// MonthDisplayHelper months start at 0, so 1 is added here to get the calendar month used
		// in the date string.
		int month = mHelper.getMonth()+1;//jan month=0
		String monthText = month+"";
		if(month<10){
			monthText = "0"+monthText;
		}
		for (int i = 0; i < tmp.length; i++) {
			int[] n = mHelper.getDigitsForRow(i);
			for (int j = 0; j < n.length; j++) {
				if (mHelper.isWithinCurrentMonth(i, j)) {
					tmp[i][j] = new CalendarDay(n[j], true);
					isbefore =false;
					String dayText = n[j] +"";
					if(n[j] <10){
						dayText = "0"+dayText;
					}
					String date = year+"-"+monthText+"-"+dayText;
					tmp[i][j].date = date;
					if(mStringList.contains(date)){
						tmp[i][j].hasTicket = true;
					}
					if(mHasNewStringList.contains(date)){
						tmp[i][j].hasNew = true;
					}
				} else {
					tmp[i][j] = new CalendarDay(n[j], false,isbefore);
				}
			}
		}
		// thisDay stays 0 unless the shown month is the current one, and because no slot has day
		// 0, the today check further down then never matches.
		Calendar today = Calendar.getInstance();
		int thisDay = 0;
		// 获得今天必须在已经显示月份的范围
		mToday = null;
		if ((mHelper.getYear() == today.get(Calendar.YEAR))
				&& mHelper.getMonth() == (today.get(Calendar.MONTH))) {
			thisDay = today.get(Calendar.DAY_OF_MONTH);
		}
		int hasTicketNum = 0;
		firstHasTicketCell = null;
		// 保存各个格子的摆放位置
		RectF bound = new RectF(leftmargin, topmargin + (cellHight*0.6f),
				leftmargin + cellWidth, topmargin + (cellHight * 1.6f));
		// bound starts at one cell width wide, 0.6 cell heights down, which is just below the
		// weekday header band drawn by onDraw.
		for (int i = 0; i < mCells.length; i++) {
			for (int j = 0; j < mCells[i].length; j++) {
				// 是否是当前这个月，如是，则初始化正常，否则，不可用
				if (tmp[i][j].thisMonth) {
					mCells[i][j] = new Cell(tmp[i][j].day, new RectF(bound),
							CELL_TEXT_SIZE,tmp[i][j].hasTicket,tmp[i][j].hasNew);
					mCells[i][j].setDate(tmp[i][j].date);
					if(tmp[i][j].hasTicket){
						hasTicketNum ++;
					}
					// Only the first ticket day of the month is kept; a month without one leaves
					// firstHasTicketCell null.
					if(tmp[i][j].hasTicket && hasTicketNum ==1){
						firstHasTicketCell = mCells[i][j];
					}
					// In the current month, days before thisDay are marked before today and today
					// itself is not. Months earlier than now mark every day as before, and later
					// months mark none.
					if ((mHelper.getYear() == today.get(Calendar.YEAR))
							&& mHelper.getMonth() == (today.get(Calendar.MONTH))) {//今月
						if(tmp[i][j].day < thisDay){
							mCells[i][j].setBeforeToday(true);
						}else{
							mCells[i][j].setBeforeToday(false);
						}
					} else if ((mHelper.getYear() < today.get(Calendar.YEAR))//往月
							|| (((mHelper.getYear() == today.get(Calendar.YEAR)) 
							&& (mHelper.getMonth() < (today.get(Calendar.MONTH)))))){
						
						mCells[i][j].setBeforeToday(true);
					}else{//未来月
						mCells[i][j].setBeforeToday(false);
					}
				} else {
					mCells[i][j] = new Cell(tmp[i][j].day, new RectF(bound),
							CELL_TEXT_SIZE, false ,tmp[i][j].hasNew);
					// Out-of-month cells get type 1 before the month or 3 after it; onTouchEvent
					// only hit-tests cells whose currentMonth is 2.
					if(tmp[i][j].isBefore){
						mCells[i][j].setMonthType(1);
					}else{
						mCells[i][j].setMonthType(3);
					}
				}
				// Moves one column right; the left and right edges are reset after each row so the
				// next row starts again at the left margin.
				bound.offset(cellWidth, 0);
				if (tmp[i][j].day == thisDay) {
					// Out-of-month slots can share today's day number, so only an in-month match
					// becomes mToday.
					if (tmp[i][j].thisMonth) {
						mToday = mCells[i][j];
						// The decoration's bounds are set 3 px inside today's cell on each side.
						mDecoration.setBounds(
								(int) (mToday.getBound().left + 3),
								(int) (mToday.getBound().top + 3),
								(int) (mToday.getBound().right - 3),
								(int) (mToday.getBound().bottom - 3));
						mToday.setToday(true);
					}
				}
			}
			// 换行
			bound.offset(0, cellHight);
			bound.left = leftmargin;
			bound.right = leftmargin + cellWidth;
		}
	}
	/**
	 * The bounds passed in are ignored, and the view lays itself out from its own margins and
	 * screen-derived size.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Log.d(TAG, "left=" + left);
		super.onLayout(changed, (int) leftmargin, (int) topmargin,
				(int) (leftmargin * 2 + thiswidth), (int) (thishight + topmargin));
	}

	/**
	 * mRightNow changes only here and at construction, so goToday, setHelper and the month steps
	 * leave the value returned by getDate unchanged.
	 */
	public void setTimeInMillis(long milliseconds) {
		// The shown month comes from mHelper, so it moves to the new time's month too.
		mRightNow.setTimeInMillis(milliseconds);
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH));
		// 刷新6*7格子
		initCells();
		// 重新绘制
		invalidate();
	}

	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}

	/**
	 * MonthDisplayHelper steps the helper in place and rolls the year at the year boundary; the
	 * grid must then be rebuilt.
	 */
	public void nextMonth() {
		mHelper.nextMonth();
		initCells();
		invalidate();
	}

	public void previousMonth() {
		mHelper.previousMonth();
		initCells();
		invalidate();
	}

	// 判断是否每月第一天
	public boolean firstDay(int day) {
		return day == 1;
	}

	// 判断是否每月最后一天
	public boolean lastDay(int day) {
		// Compares against the shown month's length, so the answer depends on the month in
		// mHelper.
		return mHelper.getNumberOfDaysInMonth() == day;
	}

	// 点击回到今天
	public void goToday() {
		Calendar cal = Calendar.getInstance();
		mHelper = new MonthDisplayHelper((cal.get(Calendar.YEAR)),
				(cal.get(Calendar.MONTH)));
		initCells();
		invalidate();
	}

	/**
	 * The given helper object is kept, so later nextMonth and previousMonth calls change that same
	 * object.
	 */
	public void setHelper(MonthDisplayHelper helper) {
		mHelper = helper;
		initCells();
		invalidate();
	}

	public Calendar getDate() {
		return mRightNow;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event keeps this view as the target of the whole gesture, which
		// it needs to receive the later MOVE and UP events.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {// 手指按下
			downX = (int) event.getX();
			downY = (int) event.getY();
			vOrh = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {// 手指移动
			int nowX = (int) event.getX();
			int nowY = (int) event.getY();
			if (vOrh == false) {// 已判定过就不再检测
				Math.abs(nowX - downX);
				Math.abs(nowY - downY);
				vOrh = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {// 抬起手指
			vOrh = false;
			int upX = (int) event.getX();
			int upY = (int) event.getY();
			// The tap tolerance is strictly under 5 px on each axis. A down at (100,200) and an up
			// at (104,196) count as a tap, but an up at (105,200) does not.
			if (((upX - downX < 5) && (upX - downX > -5))
					&& ((upY - downY < 5) && (upY - downY > -5))) {
				// 偏移极小，认为是点击
				if (mOnCellTouchListener != null) {
					// 循环42个Cell以判断被点击者是谁
					for (Cell[] row : mCells) {
						for (Cell cell : row) {
							if (cell.currentMonth == 2) {
								if (cell.hitTest((int) event.getX(),(int) event.getY())) {
									mOnCellTouchListener.onTouch(cell, this);
									// The pressed day and date go into Cell's static fields,
									// shared by all views, and the invalidate below redraws the
									// grid.
									Cell.pressday = cell.mDayOfMonth;
									Cell.pressDate = cell.getDate();
								}
							}
						}
					}
					invalidate();
					return true;
				}
			}
		}
		return true;
	}

	public void setOnCellTouchListener(OnCellTouchListener listener) {
		mOnCellTouchListener = listener;
	}

	/**
	 * onTouchEvent calls onTouch once for each current-month cell whose hitTest passes at the tap
	 * point.
	 */
	public interface OnCellTouchListener {
		public void onTouch(Cell cell, MyCalendarView v);
		public void onTouchError(Cell cell,MyCalendarView v);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paintColor = new Paint();
		paintColor.setStyle(Paint.Style.FILL);
		paintColor.setColor(Color.WHITE); //设置为白色
		canvas.drawRect( leftmargin, topmargin ,leftmargin +(cellWidth*7),topmargin+thishight, paintColor );
		new Paint();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0x00, 0x00, 0x00));
        paint.setColor(0xfff8f7f8);
        Rect outerBounds = new Rect(0,0, (int)thiswidth, (int)(cellHight*0.6));
        canvas.drawRect(outerBounds, paint);
        paint.setTextSize(cellWidth/3);
        paint.setColor(0xff434343);
        
        // The baseline is about three quarters of half the text height below the band's centre,
        // and the integer division in dy*3/4 drops fractions.
        int dy = (int) (-paint.ascent() + paint.descent())/2;
        float textBaseline = dy*3/4 + (cellHight*0.6f/2);
        // Every label is centred with monday's width, so labels of other widths sit slightly off
        // centre; columns run from Sunday at 0 to Saturday at 6.
        float textWidth = paint.measureText(monday);
        canvas.drawText(sunday, leftmargin +((cellWidth- textWidth)/ 2) , topmargin +textBaseline, paint);
        canvas.drawText(saturday, leftmargin +((cellWidth- textWidth)/ 2)+cellWidth*6, topmargin +textBaseline, paint);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText(monday, leftmargin +((cellWidth- textWidth)/ 2)+cellWidth*1, topmargin +textBaseline, paint);
        canvas.drawText(tuesday, leftmargin+((cellWidth- textWidth)/ 2)+cellWidth*2 , topmargin +textBaseline, paint);
        canvas.drawText(wednesday, leftmargin +((cellWidth- textWidth)/ 2)+cellWidth*3, topmargin +textBaseline, paint);
        canvas.drawText(thursday, leftmargin +((cellWidth- textWidth)/ 2)+cellWidth*4, topmargin +textBaseline, paint);
        canvas.drawText(friday, leftmargin +((cellWidth- textWidth)/ 2)+cellWidth*5, topmargin +textBaseline, paint);
        for (Cell[] cs : mCells) {
			for (Cell c : cs) {
				c.draw(canvas);
			}
		}
	}

	/**
	 * The measure specs are ignored; the view always reports the screen-derived width and height
	 * that the constructor computed.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.setMeasuredDimension((int) (leftmargin * 2 + thiswidth),
				(int) (thishight + topmargin));
	}
}
