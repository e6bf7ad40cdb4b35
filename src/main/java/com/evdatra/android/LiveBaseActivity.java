package com.evdatra.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.evdatra.android.tools.ActivityManagerTool;
import com.evdatra.android.view.JuMeiCustomProgressDlg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's screens. onCreate shows the layout of setLayoutId(), fills the shared fields and
 * then calls initPages(); every click registered with this goes to onClickListener(id).
 *
 * setModelId() names the screen's section by one of the layouts index, second, third, forth and
 * fifth. Those are the five slots of the bottom bar (buttom_layout) that the base shows under the
 * screen, with its own slot marked: calendar, discover, messages, me and new calendar.
 */
public abstract class LiveBaseActivity extends FragmentActivity implements View.OnClickListener {

	/** The sections in bar order, named by the layout that setModelId() returns. */
	static final int[] SLOT_MODELS = { R.layout.index, R.layout.second, R.layout.third, R.layout.forth,
			R.layout.fifth };
	/** The root screen each slot opens. */
	static final Class<?>[] SLOT_SCREENS = { SecondListActivity.class, FoundAndSearchActivity.class,
			MessageActivity.class, fifthActivity.class, CreatTimeTableActivity.class };
	/**
	 * SLOT_VIEWS, SLOT_IMAGES, SLOT_TEXTS, SLOT_ON and SLOT_OFF are indexed like SLOT_MODELS. All
	 * of them must keep the same length and order.
	 */
	private static final int[] SLOT_VIEWS = { R.id.index_view, R.id.second_view, R.id.third_view,
			R.id.forth_view, R.id.fifth_view };
	private static final int[] SLOT_IMAGES = { R.id.index_image, R.id.second_image, R.id.third_image,
			R.id.forth_image, R.id.fifth_image };
	private static final int[] SLOT_TEXTS = { R.id.tabbar_text1, R.id.tabbar_text2, R.id.tabbar_text3,
			R.id.tabbar_text4, R.id.tabbar_text5 };
	/**
	 * The new-calendar slot uses the same drawable whether on or off.
	 */
	private static final int[] SLOT_ON = { R.drawable.bottom_calendar_on_btn,
			R.drawable.bottom_discover_on_btn, R.drawable.message_on_btn, R.drawable.bottom_me_on_btn,
			R.drawable.bottom_add_timetable };
	private static final int[] SLOT_OFF = { R.drawable.bottom_calendar_off_btn,
			R.drawable.bottom_discover_off_btn, R.drawable.message_off_btn, R.drawable.bottom_me_off_btn,
			R.drawable.bottom_add_timetable };

	/**
	 * Static and shared. Every onCreate refills it, and MyFragment holds this same object.
	 */
	public static DisplayMetrics outMetrics = new DisplayMetrics();

	public ImageLoader imageLoader = ImageLoader.getInstance();

	public DisplayImageOptions options;

	protected JuMeiCustomProgressDlg progressDialog = null;

	protected SharedPreferences mPre;

	protected Context context;

	protected TextView left;

	protected View arraw;

	protected View back_view;

	/** Unread messages, as the push receiver stores them under "unread_message_count". */
	protected int unReadCount;

	/** The bar slot of this screen, -1 when it has none. */
	private int slot = -1;

	private SlidingDrawer slidingDrawer;

	/** While a screen with the bar is up, GexinReceiver's new counts redraw its badges. */
	private BroadcastReceiver mNewCounts = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showBadges();
		}
	};

	public abstract void initPages();

	protected abstract void onClickListener(int id);

	public abstract int setModelId();

	public abstract int setLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy.
		ActivityManagerTool.getActivityManager().addActivity(this);

		// setModelId() and setLayoutId() run before initPages(), so they must not depend on views
		// or fields set there.
		slot = slotOf(setModelId());
		if (slot < 0) {
			setContentView(setLayoutId());
		} else {
			LinearLayout page = new LinearLayout(this);
			page.setOrientation(LinearLayout.VERTICAL);
			// Height 0 with weight 1 gives the page all the height the bar leaves.
			page.addView(getLayoutInflater().inflate(setLayoutId(), page, false),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			// Attached last, so the bar sits under the page.
			getLayoutInflater().inflate(R.layout.buttom_layout, page, true);
			setContentView(page);
			// Must follow setContentView, because it looks the bar's views up by id.
			initButtomBar();
		}

		context = this;
		// Set before readCount below and before initPages, which both use it.
		mPre = getSharedPreferences("user_shareprefence", MODE_PRIVATE);
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Built before initPages, because subclasses pass these options to displayImage there.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
		unReadCount = readCount("unread_message_count");

		// Not every layout has these views, so each may be null.
		left = (TextView) findViewById(R.id.left);
		arraw = findViewById(R.id.arraw);
		back_view = findViewById(R.id.back_view);
		// A separate listener, so a screen that sets its own on back_view replaces it.
		if (back_view != null) {
			back_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		// Runs last, so subclasses can use every field set above.
		initPages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering and unregistering test the same slot, so every register has a matching
		// unregister.
		if (slot >= 0) {
			// Redrawn on every resume, because counts may have changed while another screen was on
			// top.
			showBadges();
			IntentFilter filter = new IntentFilter("com.android.evdatra.UNREADFEEDS");
			filter.addAction("com.android.evdatra.UNREADMSG");
			filter.addAction("com.android.evdatra.NEWFANS");
			registerReceiver(mNewCounts, filter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (slot >= 0) {
			unregisterReceiver(mNewCounts);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManagerTool.getActivityManager().removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		onClickListener(v.getId());
	}

	/**
	 * Returns -1 for a layout not in SLOT_MODELS, and that screen then gets no bar.
	 */
	private int slotOf(int modelId) {
		for (int i = 0; i < SLOT_MODELS.length; i++) {
			if (SLOT_MODELS[i] == modelId) {
				return i;
			}
		}
		return -1;
	}

	private void initButtomBar() {
		for (int i = 0; i < SLOT_VIEWS.length; i++) {
			// A final copy of i for the listener.
			final int target = i;
			((ImageView) findViewById(SLOT_IMAGES[i])).setImageResource(i == slot ? SLOT_ON[i] : SLOT_OFF[i]);
			((TextView) findViewById(SLOT_TEXTS[i])).setTextColor(getResources().getColor(
					i == slot ? R.color.tabbar_text_press : R.color.tabbar_text_normal));
			findViewById(SLOT_VIEWS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openSlot(target);
				}
			});
		}
	}

	/**
	 * Opens the slot's root screen; an instance of it already under this one comes back to the
	 * top with the screens above it closed. The root itself stays as it is.
	 */
	private void openSlot(int target) {
		// The exact class must match. Tapping the slot of a screen that is not its root opens the
		// root.
		if (getClass() == SLOT_SCREENS[target]) {
			return;
		}
		Intent intent = new Intent(this, SLOT_SCREENS[target]);
		// With both flags, an existing root instance is reused rather than created again.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Calendar: the unread feeds count, messages: unReadCount, me: a dot for new fans; each is
	 * hidden when there is nothing new.
	 */
	private void showBadges() {
		// Re-read here, so subclasses see the latest count in unReadCount.
		unReadCount = readCount("unread_message_count");
		showBadge(R.id.calendar_new_text, readCount("unread_feeds_count"), true);
		showBadge(R.id.message_new_text, unReadCount, true);
		// New fans are a boolean flag, shown as a dot without a number.
		showBadge(R.id.account_new_text, mPre.getBoolean("new_fans_count", false) ? 1 : 0, false);
	}

	private void showBadge(int id, int count, boolean withNumber) {
		TextView badge = (TextView) findViewById(id);
		if (count > 0) {
			// Example: 7 shows "7", and 150 shows "99+".
			badge.setText(withNumber ? (count > 99 ? "99+" : "" + count) : "");
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	/** The push receiver stores counts as text, possibly empty. */
	private int readCount(String key) {
		try {
			// Spaces are trimmed, so " 3 " gives 3. Empty or non-numeric text gives 0.
			return Integer.parseInt(mPre.getString(key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Opens the add drawer over the screen: a public or a private event, or cancel.
	 */
	public void openSlidingdraw() {
		// Inflated on the first open only, then reused.
		if (slidingDrawer == null) {
			ViewGroup frame = (ViewGroup) findViewById(android.R.id.content);
			slidingDrawer = (SlidingDrawer) getLayoutInflater().inflate(
					R.layout.base_slidingdraw_view, frame, false);
			// Added to the content frame, so it overlays the page and the bar.
			frame.addView(slidingDrawer);
			slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {
					// Hidden once closed. openSlidingdraw makes it visible again.
					slidingDrawer.setVisibility(View.GONE);
				}
			});
			View.OnClickListener drawerListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only closes. The two create buttons first open the editor with the
					// matching "access".
					if (v.getId() == R.id.public_create || v.getId() == R.id.private_create) {
						Intent intent = new Intent(LiveBaseActivity.this, EditXingchengActivity.class);
						intent.putExtra("access", v.getId() == R.id.public_create ? "public" : "private");
						startActivity(intent);
					}
					slidingDrawer.close();
					slidingDrawer.setVisibility(View.GONE);
				}
			};
			slidingDrawer.findViewById(R.id.public_create).setOnClickListener(drawerListener);
			slidingDrawer.findViewById(R.id.private_create).setOnClickListener(drawerListener);
			slidingDrawer.findViewById(R.id.cancel_view).setOnClickListener(drawerListener);
		}
		slidingDrawer.setVisibility(View.VISIBLE);
		// Raised above the frame's other children before it animates open.
		slidingDrawer.bringToFront();
		slidingDrawer.animateOpen();
	}

	public void showleftBack() {
		if (back_view != null) {
			back_view.setVisibility(View.VISIBLE);
		}
	}

	public void unshowleftBack() {
		if (back_view != null) {
			back_view.setVisibility(View.GONE);
		}
	}

	public void alertDialog(String title, String message) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(title);
		adb.setMessage(message);
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		adb.show();
	}

	/**
	 * Each text is optional; a null title, message or button label leaves that part out of the
	 * dialog.
	 */
	public AlertDialog alertCustomeDialog(Context context, String title, String des, String leftBtnStr,
			DialogInterface.OnClickListener listenerLeft, String rightStr,
			DialogInterface.OnClickListener listenerRigth) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		if (title != null)
			adb.setTitle(title);
		if (des != null)
			adb.setMessage(des);
		if (leftBtnStr != null)
			adb.setPositiveButton(leftBtnStr, listenerLeft);
		if (rightStr != null)
			adb.setNegativeButton(rightStr, listenerRigth);
		return adb.show();
	}

	/**
	 * A list of items under an optional title; the listener gets the index of the chosen item.
	 */
	public void alertItemCustomeDialog(Context context, String title, CharSequence[] items,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		if (title != null)
			adb.setTitle(title);
		adb.setItems(items, listener);
		adb.show();
	}

	public void alertItmeListDialog(Context context, String[] items, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setItems(items, listener).show();
	}

	/**
	 * The dialog is cancelled only while the activity is not finishing. If cancel is skipped,
	 * progressDialog keeps its reference and the next show dismisses it.
	 */
	public void cancelProgressDialog() {
		// Skipped while the activity is finishing.
		if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	public void showProgressDialog() {
		showProgressDialog("正在加载数据，请稍候...");
	}

	/**
	 * Any dialog already showing is dismissed first, so at most one progress dialog is on screen.
	 */
	public void showProgressDialog(String message) {
		if (progressDialog != null) {
			// The old dialog is dismissed before its reference is replaced, so no shown dialog is
			// left without a reference.
			progressDialog.dismiss();
		}
		progressDialog = JuMeiCustomProgressDlg.createDialog(this);

		if (progressDialog != null) {
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The server sends a missing value as null or as the text "null"; both show as empty.
	 */
	public void setTextView(TextView view, String text) {
		if (text == null || text.equals("null")) {
			text = "";
		}
		view.setText(text);
	}
}
