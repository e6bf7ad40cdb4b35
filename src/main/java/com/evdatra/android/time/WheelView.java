package com.evdatra.android.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items: the current item sits in the middle band with its
 * neighbours above and below. Dragging turns the wheel; on release it settles on the nearest item
 * and tells the changing listeners the new item.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	/** Text size of the items in pixels; WheelMain sets it from the screen height. */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();

	private float lastY;
	private float scrollOffset;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		TEXT_SIZE = (int) (18 * getResources().getDisplayMetrics().density);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setFakeBoldText(true);
		bandPaint.setColor(0x3300a0e9);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects the item; an index outside the adapter wraps round on a cyclic wheel and is kept
	 * inside it otherwise.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
		if (label != null) {
			length += label.length() * 2;
		}
		int width = (int) (length * TEXT_SIZE * 0.7f) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	private String itemText(int index) {
		int count = adapter.getItemsCount();
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int h = itemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawRect(0, centerY - h / 2f, getWidth(), centerY + h / 2f, bandPaint);
		itemPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		int shift = (int) (scrollOffset / h);
		float rest = scrollOffset - shift * h;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = itemText(currentItem - shift + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * h + rest + TEXT_SIZE / 3f;
			boolean value = i == 0 && Math.abs(rest) < h / 2f;
			if (value && label != null) {
				text = text + label;
			}
			canvas.drawText(text, centerX, y, value ? valuePaint : itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int steps = Math.round(scrollOffset / itemHeight());
			scrollOffset = 0;
			setCurrentItem(currentItem - steps);
			invalidate();
			break;
		}
		return true;
	}
}
