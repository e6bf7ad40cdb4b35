/*
 * Shows one calendar, picked by the "id" intent extra: a detail request fills the header (cover,
 * title badges, place, number, member count), while a tab strip switches one shared list between
 * the calendar's events and its members. Both tabs load pages of PAGESIZE rows into the same
 * adapterlist of row maps, which InitAdapterData builds and the two adapters display.
 * mCurCheckPosition decides which task, adapter and click handling apply. The offset and isRefresh
 * fields carry paging between the scroll listener and the load tasks. The menu, share and cover
 * buttons use mCalendarDetail once the detail task has set it, and member rows start follow or
 * unfollow requests that patch their row map in place.
 */
package com.evdatra.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.common.logging.Log;
import com.evdatra.android.adapter.MyFansOrAttationListAdapter;
import com.evdatra.android.entity.CalendarDetail;
import com.evdatra.android.entity.UserInfoEntity;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.MyFansOrAttationJsonData;
import com.evdatra.android.parser.SimpleJsonData;
import com.evdatra.android.parser.TimeTableDetailJsonData;
import com.evdatra.android.parser.XingchengListJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.ImageTools;
import com.evdatra.android.view.PullDownView;
import com.evdatra.android.view.ThirdChooseTab;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.android.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeTableDetailActivity extends LiveBaseActivity {

	private TextView mLeft, XcbTitle, mLocation, mBianhao, mMembers;
	private Button mRountBtn, mMember;
	/**
	 * Selected tab: 0 for events, 1 for members. The third tab never stays selected and resets
	 * this to 0. Data loading, the choice of adapter, row clicks and the add-event button all
	 * branch on it.
	 */
	private int mCurCheckPosition = 0;
	private String TAG = "TimeTableDetailActivity";
	private ListView mList;
	private RelativeLayout mAddRount;
	private ImageView hotImg, privateImg;
	private ImageView mCover;
	private ImageView mAboutUs, mSettingBtn, mShareBtn;
	private MyFansOrAttationListAdapter mCalendarAdapter, mMemberAdapter;
	private ArrayList<CalendarDetail.Events> mEventList;
	private ThirdChooseTab mThirdTab;
	private PullDownView pullDownView;
	private Context mContext;
	/**
	 * Calendar id from the intent, sent as "id" by every request here and passed on to the about
	 * screen.
	 */
	private String Id = "";
	/**
	 * Row maps shared by both adapters. Which keys a map holds depends on the tab that built it,
	 * so the list is cleared whenever the tab changes.
	 */
	private List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();
	/**
	 * Which settings menu is open: 1 for the creator's item list, 2 for item2. AlertListener reads
	 * it to interpret the chosen index.
	 */
	int type = 1;
	/**
	 * Row index of the next page to request. It is reset to 0 on a tab switch or pull refresh and
	 * raised by PAGESIZE when the list is scrolled to its end.
	 */
	private int offset = 0;
	/**
	 * True while a next-page load is running. It blocks further scroll-triggered loads and tells
	 * the load tasks to append rather than replace.
	 */
	boolean isRefresh = false;
	/**
	 * Sent as limit. A page that comes back exactly this full is taken to mean more rows may
	 * exist.
	 */
	private int PAGESIZE = 20;
	String imagePath = ""; // 图片路径全名
	/**
	 * Cover bitmap captured by the image loader for sharing. It stays null until the cover has
	 * finished loading.
	 */
	Bitmap shareBitmap = null;
	/**
	 * follow, position and userid hold the member row whose follow icon was tapped, so the confirm
	 * listener can still start the request after the dialog closes.
	 */
	private boolean follow;
	private int position;
	private ArrayList<UserInfoEntity> mMemberList;
	private String userid;
	// 当前保存的用户名
	private String username;
	// 日历创建者的用户名
	private String creatorUsername;
	/**
	 * Set by TimeTableDetailTask on success. It is null until then and stays null if that load
	 * fails.
	 */
	private CalendarDetail mCalendarDetail;
	// 确定取关
		DialogInterface.OnClickListener followLeft = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the row state stored in the fields when the icon was tapped, not the
				// dialog's arguments.
				new followOrUnfollowTask(follow, userid, position).execute();
			}
		};
		
		/**
		 * Cancel action of the unfollow confirmation; it takes no action.
		 */
		DialogInterface.OnClickListener followRigth = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
	/**
	 * 标题栏上的初始化
	 */
	private void initTitle() {
		mLeft = (TextView) findViewById(R.id.left_btn);
		mLeft.setText(getString(R.string.go_back));
		mLeft.setOnClickListener(this);
	}

	/**
	 * Fills the header from mCalendarDetail, so it may only run after the detail task has
	 * succeeded. The cover loads asynchronously; once loaded it is kept in shareBitmap and saved
	 * to storage, with the returned path kept in imagePath for sharing. An empty coverurl skips
	 * loading and leaves both unset.
	 */
	private void InitUIElements() {
		if (!mCalendarDetail.mTimeTable.coverurl.equals("")) {
			imageLoader.displayImage(mCalendarDetail.mTimeTable.coverurl, mCover, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap photoBitmap) {
					shareBitmap = photoBitmap;
					// The path returned here is what the share button later sends as bitmapPath.
					imagePath = ImageTools.savePhotoToSDCard(photoBitmap, "/sdcard/laifu/shijianbiao",
							"xingcheng" + mCalendarDetail.mTimeTable.number);
					Log.i("aa", "保存的imagepath" + imagePath);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		String xcb = "";
		if (mCalendarDetail.mTimeTable.name != null) {
			xcb = mCalendarDetail.mTimeTable.name;
		}

		// Each visible badge (hot, private) puts four spaces before the title. A calendar that is
		// both hot and private gets eight, so a name "A" is shown as eight spaces followed by "A".
		if (mCalendarDetail.mTimeTable.hot) {
			hotImg.setVisibility(View.VISIBLE);
			xcb = "    " + xcb;
		} else {
			hotImg.setVisibility(View.GONE);
		}

		// Any authority other than "public" counts as private.
		if (mCalendarDetail.mTimeTable.authority.equals("public")) {
			privateImg.setVisibility(View.GONE);
		} else {
			privateImg.setVisibility(View.VISIBLE);
			xcb = "    " + xcb;
		}

		XcbTitle.setText(xcb);
		mLocation.setText(mCalendarDetail.mTimeTable.placename);
		// The place line is hidden when the name is empty or the literal string "null".
		if (mCalendarDetail.mTimeTable.placename.equals("") || mCalendarDetail.mTimeTable.placename.equals("null")) {
			mLocation.setVisibility(View.GONE);
		} else {
			mLocation.setVisibility(View.VISIBLE);
		}

		mBianhao.setText(getString(R.string.bianhao) + mCalendarDetail.mTimeTable.number);
		mMembers.setText(mCalendarDetail.members + getString(R.string.number_memeber));
		// creatorUsername must be set before InitAddRount, which compares it with the saved
		// username.
		creatorUsername = mCalendarDetail.mTimeTable.mUserInfo.username;
		InitAddRount();
	}

	/**
	 * The add-event button shows only to the creator and only on the events tab. Before the
	 * details load, creatorUsername is null; username.equals(null) is false, so the button stays
	 * hidden.
	 */
	private void InitAddRount() {
		if ((username.equals(creatorUsername) && mCurCheckPosition == 0)) {
			mAddRount.setVisibility(View.VISIBLE);
		} else {
			mAddRount.setVisibility(View.GONE);
		}
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm" into epoch milliseconds. On a parse failure the stack trace is
	 * printed and the current time is returned instead.
	 */
	private Long covertStringToData(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d = new Date();
		try {
			d = formatter.parse(time);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d.getTime();
	}

	/**
	 * Turns the current tab's fetched page into row maps, adds them to adapterlist and notifies
	 * that tab's adapter. Callers clear adapterlist first when the page should replace the list
	 * rather than extend it. A null page adds nothing and skips the notify.
	 */
	private void InitAdapterData() {
		if (mCurCheckPosition == 0) {
			if (mEventList != null) {
				for (int i = 0; i < mEventList.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// start_time and end_time are epoch seconds. Multiplying by 1000L makes the
					// product a long, which avoids int overflow when converting to milliseconds.
					int startTime = mEventList.get(i).start_time;
					int endTime = mEventList.get(i).end_time;
					SimpleDateFormat dayFormatter = new SimpleDateFormat("dd");
					String date = dayFormatter.format(new Date(startTime * 1000L));
					map.put("date", date);
					SimpleDateFormat monthFormatter = new SimpleDateFormat("yyyy.MM");
					String month = monthFormatter.format(new Date(startTime * 1000L));
					map.put("month", month);
					// The last event of the page has no next event and gets no "undertimeline"
					// key. Otherwise the key is two spaces when the next event falls on the same
					// day. For two events on the same day, the first gets "  " and the second has
					// its date and month blanked below.
					if (i + 1 < mEventList.size()) {
						String nextmonth = monthFormatter.format(new Date(mEventList.get(i + 1).start_time * 1000L));
						String nextdate = new SimpleDateFormat("dd")
								.format(new Date(mEventList.get(i + 1).start_time * 1000L));
						if (month.equals(nextmonth) && date.equals(nextdate)) {
							map.put("undertimeline", "  ");
						} else {
							map.put("undertimeline", "");
						}
					}
					// 与上一条行程同一天时不再重复显示日期
					if (i - 1 >= 0) {
						long prevStart = mEventList.get(i - 1).start_time * 1000L;
						if (month.equals(monthFormatter.format(new Date(prevStart)))
								&& date.equals(dayFormatter.format(new Date(prevStart)))) {
							map.put("month", "");
							map.put("date", "");
						}
					}

					map.put("name", mEventList.get(i).name);
					map.put("time", mEventList.get(i).time);
					map.put("id", mEventList.get(i).id);
					// An event whose end time has passed gets the yjs_btn image and a name padded
					// with ten spaces. 0 means no image.
					long currenttime = System.currentTimeMillis();
					if (currenttime > endTime * 1000L) {
						map.put("applyimg", R.drawable.yjs_btn);
						map.put("name", "          " + mEventList.get(i).name);
					} else {
						map.put("applyimg", 0);
					}
					adapterlist.add(map);
				}
				mCalendarAdapter.notifyDataSetChanged();

			}

		} else if (mCurCheckPosition == 1) {
			
			// Member rows also keep keys the adapter does not bind (id, followedbyme, followingme,
			// username, city, sex). The row click and follow handlers read these back.
			if (mMemberList != null) {
				for (int i = 0; i < mMemberList.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("avatar_large", mMemberList.get(i).avatar_large);
					// The literal string "null" stands for a missing nick or signature and is
					// shown as empty text.
					if (mMemberList.get(i).nick.equals("null")) {
						map.put("nick", "");
					} else {
						map.put("nick", mMemberList.get(i).nick);
					}

					map.put("sex", mMemberList.get(i).sex);
					if (mMemberList.get(i).signature.equals("null")) {
						map.put("signature", "");
					} else {
						map.put("signature", mMemberList.get(i).signature);
					}
					// 若不是当前用户，则显示关注图标
					if (!mMemberList.get(i).username.equals(GlobaleData.getSavedUsername(mContext))) {
						if (mMemberList.get(i).followedbyme && mMemberList.get(i).followingme) {
							map.put("addicon", R.drawable.fans_hxgz_btn);
						} else if (mMemberList.get(i).followedbyme) {
							map.put("addicon", R.drawable.fans_ygz_btn);
						} else {
							map.put("addicon", R.drawable.fans_gz_btn);
						}
					} else {
						map.put("addicon", 0);
					}
					if (mMemberList.get(i).v) {
						map.put("v", R.drawable.v);
					} else {
						map.put("v", 0);
					}
					map.put("id", mMemberList.get(i).id);
					map.put("followedbyme", mMemberList.get(i).followedbyme);
					map.put("followingme", mMemberList.get(i).followingme);
					map.put("username", mMemberList.get(i).username);
					map.put("city", mMemberList.get(i).city);
					adapterlist.add(map);
				}
				mMemberAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Looks up the views, builds the two settings menus and the two adapters over the shared
	 * adapterlist, and installs the refresh, follow-icon and row-click handlers. It starts no
	 * request itself; loading starts in onResume.
	 */
	@Override
	public void initPages() {
		mContext = this;
		initTitle();
		// item (edit, delete, cancel) is the creator's menu and item2 (exit, cancel) is the
		// member's menu. AlertListener relies on this index order.
		item = new String[] { getString(R.string.edit_calendar), getString(R.string.del_calendar),
				getString(R.string.cancel) };
		item2 = new String[] { getString(R.string.exit_calendar), getString(R.string.cancel) };
		mCover = (ImageView) findViewById(R.id.cover_img);
		mCover.setOnClickListener(this);
		XcbTitle = (TextView) findViewById(R.id.xcb_title);
		mLocation = (TextView) findViewById(R.id.location);
		mBianhao = (TextView) findViewById(R.id.bianhao);
		mMembers = (TextView) findViewById(R.id.member);
		mThirdTab = (ThirdChooseTab) findViewById(R.id.third_choose_tab);
		mThirdTab.init(mCurCheckPosition);
		mThirdTab.setTabText(getString(R.string.route), getString(R.string.members), getString(R.string.about));
		mThirdTab.setTabClick(tabclick);
		mAboutUs = (ImageView) findViewById(R.id.abount_us_btn);
		mAboutUs.setOnClickListener(this);

		mSettingBtn = (ImageView) findViewById(R.id.setting_btn);
		mSettingBtn.setOnClickListener(this);
		mAddRount = (RelativeLayout) findViewById(R.id.add_rount);
		mAddRount.setOnClickListener(this);
		mShareBtn = (ImageView) findViewById(R.id.share_btn);
		mShareBtn.setOnClickListener(this);
		hotImg = (ImageView) findViewById(R.id.hot_img);
		privateImg = (ImageView) findViewById(R.id.private_img);
		Id = getIntent().getStringExtra("id");
		// 当前保存的用户名
		username = GlobaleData.getSavedUsername(mContext);
		pullDownView = (PullDownView) findViewById(R.id.feeds);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		// Pull-to-refresh restarts the current tab at offset 0. Because isRefresh is normally
		// false here, the task's result replaces the list.
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				offset = 0;
				if (mCurCheckPosition == 0) {
					new getCalendarEventTask().execute();
				} else if (mCurCheckPosition == 1) {
					new getCalendarMembersTask().execute();
				}
			}

		});
		mList = pullDownView.getListView();
		pullDownView.showFooterView(false);
		mList.setDividerHeight(0);

		// Both adapters share adapterlist, and each binds its own keys to its own layout's views.
		// That is why the rows must be rebuilt whenever the adapter is swapped.
		mCalendarAdapter = new MyFansOrAttationListAdapter(TimeTableDetailActivity.this, adapterlist,
				R.layout.my_xingchengdan_list,
				new String[] { "date", "month", "name", "time", "applyimg", "undertimeline" },
				new int[] { R.id.date, R.id.month, R.id.name, R.id.time, R.id.apply_img, R.id.under_time_line }, false);
		mMemberAdapter = new MyFansOrAttationListAdapter(TimeTableDetailActivity.this, adapterlist,
				R.layout.my_fans_list, new String[] { "avatar_large", "nick", "signature", "addicon", "v" },
				new int[] { R.id.img, R.id.name, R.id.signature, R.id.add_icon, R.id.v }, true);
		// A tap on a member's follow icon stores that row's state in the fields. An already
		// followed member needs confirmation through followLeft; an unfollowed member is followed
		// at once.
		mMemberAdapter.setOnClickViewLisener(R.id.add_icon, new MyFansOrAttationListAdapter.CallBacks() {

			@Override
			public void onViewClicked(int row, int viewId) {
				follow = (Boolean) adapterlist.get(row).get("followedbyme");
				userid = (String) adapterlist.get(row).get("id");
				position = row;
				if(follow) {
					alertCustomeDialog(mContext, getString(R.string.follow_cancel), getString(R.string.confirm_cancel_follow), getString(R.string.ok), followLeft, getString(R.string.cancel), followRigth);
					
				} else {
					new followOrUnfollowTask(follow, userid, position).execute();
				}
				
			}
		});
		if (mCurCheckPosition == 0) {
			mList.setAdapter(mCalendarAdapter);
		} else if (mCurCheckPosition == 1) {
			mList.setAdapter(mMemberAdapter);
		}
		// Row clicks read the shared row maps. An event row opens its detail by id. A member row
		// opens that member's profile with the stored fields, except the viewer's own row, which
		// does nothing.
		pullDownView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "mCurCheckPosition:" + mCurCheckPosition);
				if (mCurCheckPosition == 0) {
					String ids = (String) adapterlist.get(position).get("id");
					Log.i("aa", "ids---" + ids);
					Intent intent = new Intent(TimeTableDetailActivity.this, XingchengDetailActivity.class);
					intent.putExtra("id", ids);
					startActivity(intent);
				} else if (mCurCheckPosition == 1) {
					String memberid = (String) adapterlist.get(position).get("id");
					String memberUsername = (String) adapterlist.get(position).get("username");
					String savedUsername = GlobaleData.getSavedUsername(mContext);
					if (!memberUsername.equals(savedUsername)) {
						Intent intent = new Intent(TimeTableDetailActivity.this, otherAccountActivity.class);
						intent.putExtra("id", memberid);
						intent.putExtra("followedbyme", (Boolean) adapterlist.get(position).get("followedbyme"));
						intent.putExtra("followingme", (Boolean) adapterlist.get(position).get("followingme"));
						// v was stored as a drawable id or 0, so a non-zero value converts it back
						// to true.
						intent.putExtra("v", (Integer) (adapterlist.get(position).get("v")) != 0);
						intent.putExtra("avatar_large", (String) (adapterlist.get(position).get("avatar_large")));
						intent.putExtra("sex", (String) (adapterlist.get(position).get("sex")));
						intent.putExtra("city", (String) (adapterlist.get(position).get("city")));
						intent.putExtra("signature", (String) (adapterlist.get(position).get("signature")));
						intent.putExtra("nick", (String) (adapterlist.get(position).get("nick")));
						startActivity(intent);
					}

				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both the header and the current tab are reloaded on every resume, including the return
		// from any screen opened here.
		new TimeTableDetailTask().execute();
		// 刷新
		InitFragmentButton(mCurCheckPosition);
	}

	private ThirdChooseTab.Tabcliked tabclick = new ThirdChooseTab.Tabcliked() {

		@Override
		public void firstTabclicked() {
			mCurCheckPosition = 0;
			InitFragmentButton(0);
		}

		@Override
		public void secondTabclicked() {
			mCurCheckPosition = 1;
			InitFragmentButton(1);
		}

		@Override
		public void thirdTabclicked() {
			// The about tab opens a separate screen instead of a list. The selection goes back to
			// events and the arrow is redrawn, but the list is not reloaded.
			mCurCheckPosition = 0;
			mThirdTab.InitArrowImage(mCurCheckPosition);
			Intent intent = new Intent(TimeTableDetailActivity.this, AboutUsActivity.class);
			intent.putExtra("id", "" + Id);
			startActivity(intent);
		}
	};

	/** 根据选中的标签切换列表并加载数据 */
	private void InitFragmentButton(int position) {
		// Paging is reset and the other tab's rows are dropped before the adapters are swapped, so
		// the new adapter never sees maps with the wrong keys. The scroll listener stays off until
		// a load returns a full page.
		offset = 0;
		adapterlist.clear();
		mList.setOnScrollListener(null);
		if (position == 1) {
			mList.setAdapter(mMemberAdapter);
			mMemberAdapter.notifyDataSetChanged();
			new getCalendarMembersTask().execute();
		} else if (position == 0) {
			mList.setAdapter(mCalendarAdapter);
			mCalendarAdapter.notifyDataSetChanged();
			new getCalendarEventTask().execute();
		}

		// Checked again because the add-event button depends on the tab as well as on the creator.
		InitAddRount();
	}

	@Override
	protected void onClickListener(int viewId) {
		switch (viewId) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.share_btn:
			// Share, settings and the cover need the calendar, which a failed load leaves null.
			if (mCalendarDetail == null)
				break;
			Intent intent = new Intent(TimeTableDetailActivity.this, ShareLaifuActivity.class);
			String weiboContent = "";
			String productUrl = "";
			String weixinname = "";
			String weixincontent = "";
			String bitmapPath = "";
			Bitmap shareBitmap2 = null;
			// This local username is a fresh read of the saved name and hides the field of the
			// same name.
			String username = GlobaleData.getSavedUsername(mContext);
			// The share text differs for the creator and for other viewers.
			if (username.equals(mCalendarDetail.mTimeTable.mUserInfo.username)) {

				weiboContent = "我建了个活动日历“" + mCalendarDetail.mTimeTable.name + "”," + "用来发布最新的活动安排，来看看呗";
			} else {

				weiboContent = "我发现了个活动日历“" + mCalendarDetail.mTimeTable.name + "”," + "里面有最新的活动安排，来看看呗";
			}
			productUrl = mCalendarDetail.mTimeTable.share_url;
			weixinname = "我在用LiveStore！";
			weixincontent = mCalendarDetail.mTimeTable.name;
			// imagePath and shareBitmap come from the cover loader. If the cover has not finished
			// loading, they still hold "" and null.
			bitmapPath = imagePath;
			shareBitmap2 = WXEntryActivity.imageZoom(shareBitmap);
			intent.putExtra("weiboContent", weiboContent);// 微博的文字内容
			intent.putExtra("productUrl", productUrl);// 分享的链接
			intent.putExtra("weixinname", weixinname);// 微信的title
			intent.putExtra("weixincontent", weixincontent);// 微信的content
			intent.putExtra("bitmapPath", bitmapPath);// 本地保存的封面图片路径
			intent.putExtra("shareBitmap2", shareBitmap2);// 缩放后的封面图片
			intent.putExtra("httpimageurl", mCalendarDetail.mTimeTable.coverurl);
			startActivity(intent);
			break;
		case R.id.setting_btn:
			if (mCalendarDetail == null)
				break;
			String savedUsername = GlobaleData.getSavedUsername(mContext);
			// The creator gets the edit/delete menu (type 1); anyone else gets the exit menu (type
			// 2).
			if (savedUsername.equals(mCalendarDetail.mTimeTable.mUserInfo.username)) {
				type = 1;
				new AlertDialog.Builder(this).setItems(item, new AlertListener()).show();
			} else {
				type = 2;
				new AlertDialog.Builder(this).setItems(item2, new AlertListener()).show();
			}
			break;
		case R.id.cover_img:
			if (mCalendarDetail == null)
				break;
			Intent imageIntent = new Intent(TimeTableDetailActivity.this, DisplayImageActivity.class);
			imageIntent.putExtra("image", mCalendarDetail.mTimeTable.coverurl);
			startActivity(imageIntent);
			break;
		case R.id.abount_us_btn:
			Intent aboutIntent = new Intent(TimeTableDetailActivity.this, AboutUsActivity.class);
			aboutIntent.putExtra("id", "" + Id);
			startActivity(aboutIntent);
			break;
		case R.id.add_rount:
			Intent addEventIntent = new Intent(this, EditXingchengActivity.class);
			// The calendar's place fields are passed on only when latitude is neither empty nor
			// the literal "null".
			addEventIntent.putExtra("calendar_id", mCalendarDetail.mTimeTable.serverid);
			if (!(mCalendarDetail.mTimeTable.latitude.equals("") || mCalendarDetail.mTimeTable.latitude.equals("null"))) {
				addEventIntent.putExtra("place", mCalendarDetail.mTimeTable.placename);
				addEventIntent.putExtra("address", mCalendarDetail.mTimeTable.addressname);
				addEventIntent.putExtra("latitude", mCalendarDetail.mTimeTable.latitude);
				addEventIntent.putExtra("longitude", mCalendarDetail.mTimeTable.longitude);
				addEventIntent.putExtra("access", mCalendarDetail.mTimeTable.access);
			}
			startActivity(addEventIntent);
			break;
		}
	}

	/**
	 * Menu entries built in initPages; AlertListener maps their indexes to actions.
	 */
	String[] item;
	String[] item2;

	/**
	 * Maps the chosen index to an action using type. For the creator, 0 opens the edit screen and
	 * 1 shows the delete notice. For others, 0 asks for confirmation and then runs
	 * ExitTimeTableTask. The trailing cancel entry matches no branch and does nothing.
	 */
	class AlertListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (type == 1) {
				if (which == 0) {
					Intent intent = new Intent(mContext, CreatTimeTableActivity.class);
					intent.putExtra("timeTable", mCalendarDetail.mTimeTable);
					startActivity(intent);
				} else if (which == 1) {
					alertDialog(getString(R.string.del_calendar), getString(R.string.del_calendar_notice));
				}
			} else if (type == 2) {
				if (which == 0) {
					alertCustomeDialog(mContext, getString(R.string.exit_calendar_title),
							getString(R.string.exit_calendar_notice), getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new ExitTimeTableTask().execute();
								}
							}, getString(R.string.cancel), listenerRigth);
				}
			}
		}
	}

	/**
	 * Opens the edit screen with the current calendar, as menu index 0 does for the creator.
	 */
	DialogInterface.OnClickListener listeneredit = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(mContext, CreatTimeTableActivity.class);
			intent.putExtra("timeTable", mCalendarDetail.mTimeTable);
			startActivity(intent);
		}
	};

	// 确定退出
	DialogInterface.OnClickListener listenerLeft = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			new ExitTimeTableTask().execute();
		}
	};
	/**
	 * Cancel action for the exit confirmation; it takes no action.
	 */
	DialogInterface.OnClickListener listenerRigth = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	@Override
	public int setModelId() {
		return R.layout.fifth;

	}

	@Override
	public int setLayoutId() {
		return R.layout.time_table_detail;

	}

	// 日历详情接口
	class TimeTableDetailTask extends AsyncTask<String, String, Integer> {

		private String Url = Constant.URL_PREFIX + "calendar/detail";
		private TimeTableDetailJsonData mDetailJsonData = new TimeTableDetailJsonData();
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		private boolean isUseCash = false;
		// 是否使用sd卡缓存
		private boolean isuseSDcash = false;
		// 接口返回消息
		String message = "";
		private HashMap<String, String> map;

		/**
		 * Returns 111 when the server answered with result 0, storing the calendar. Returns 112
		 * when it answered with another result, with the server's message. Returns 113 when no
		 * data came back, with the message from getPromptMsg. Only a return value of 1 from
		 * getServiceHttpData is treated as data received.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			int result = LaifuConnective.getServiceHttpData(mContext, Url, map, mDetailJsonData, list, isUseCash,
					isuseSDcash, "get");
			// 若没获取到数据，就改用sd卡缓存再请求一次
			if (result != 1) {
				isuseSDcash = true;
				result = LaifuConnective.getServiceHttpData(mContext, Url, map, mDetailJsonData, list, isUseCash,
						isuseSDcash, "get");
			}
			if (result == 1) {
				// The parsed reply is read as the first element of list.
				mDetailJsonData = (TimeTableDetailJsonData) list.get(0);
				if (mDetailJsonData.result == 0) {
					// Assigned on the background thread; InitUIElements reads it after
					// onPostExecute runs on the UI thread.
					mCalendarDetail = mDetailJsonData.mCalendarDetail;
					return 111;

				} else {
					message = mDetailJsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}

		}

		/**
		 * Request parameters are built on the UI thread before the request: the token (the second
		 * element of the stored token array, left out when none is stored) and the calendar id.
		 */
		@Override
		protected void onPreExecute() {
			showProgressDialog();
			map = new HashMap<String, String>();
			// 加载Token
			String[] tokens = AccessTokenKeeper.getLaifuToken(mContext);
			if (tokens != null) {
				map.put("token", tokens[1]);
			}
			map.put("id", Id);
		}

		@Override
		protected void onPostExecute(Integer flag) {

			cancelProgressDialog();
			switch (flag) {
			case 111:
				InitUIElements();
				break;
			case 112:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", message);
				break;
			}
		}
	}

	// 日历行程
	class getCalendarEventTask extends AsyncTask<String, String, Integer> {

		private String Url = Constant.URL_PREFIX + "calendar/events";
		private XingchengListJsonData mXingchengJsonData = new XingchengListJsonData();
		/**
		 * list is created in onPreExecute, so each run starts with an empty reply list.
		 */
		private ArrayList<DefaultJSONData> list;
		private boolean isUseCash = false;
		// 是否使用sd卡缓存
		private boolean isuseSDcash = false;
		// 接口返回消息
		String message = "";
		private HashMap<String, String> map;

		@Override
		protected Integer doInBackground(String... params) {
			// Same two-step fetch and 111/112/113 codes as TimeTableDetailTask, except the reply
			// is kept in mXingchengJsonData and read in onPostExecute.
			int result = LaifuConnective.getServiceHttpData(mContext, Url, map, mXingchengJsonData, list, isUseCash,
					isuseSDcash, "get");
			// 若没获取到数据，就改用sd卡缓存再请求一次
			if (result != 1) {
				isuseSDcash = true;
				result = LaifuConnective.getServiceHttpData(mContext, Url, map, mXingchengJsonData, list, isUseCash,
						isuseSDcash, "get");
			}
			if (result == 1) {
				mXingchengJsonData = (XingchengListJsonData) list.get(0);
				if (mXingchengJsonData.result == 0) {
					return 111;

				} else {
					message = mXingchengJsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}

		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			// 构建请求参数
			map = new HashMap<String, String>();
			String[] tokens = AccessTokenKeeper.getLaifuToken(mContext);

			if (tokens != null) {
				map.put("token", tokens[1]);
			}

			// 当前日历的ID
			map.put("id", Id);
			// 构建请求参数
			map.put("offset", "" + offset);
			// offset and limit select the page. With PAGESIZE 20, the third page is requested as
			// offset 40, limit 20.
			map.put("limit", "" + PAGESIZE);
			list = new ArrayList<DefaultJSONData>();
		}

		@Override
		protected void onPostExecute(Integer flag) {

			cancelProgressDialog();
			// Ends the pull-refresh state whatever the outcome.
			pullDownView.notifyRefreshComplete();
			switch (flag) {
			case 111:

				// 如果是第一次加载或者是下拉刷新时进行的操作
				if (!isRefresh) {
					// A first load or a refresh drops the existing rows. A next page (isRefresh
					// true) keeps them, appends the new ones and clears the flag.
					adapterlist.clear();
					mEventList = mXingchengJsonData.mEventList;
					InitAdapterData();
				} else {
					isRefresh = false;
					mEventList = mXingchengJsonData.mEventList;
					InitAdapterData();
				}
				Log.i(TAG, "dataList.size()-->" + mEventList.size());

				// 根据limit判断是否还有更多内容，有则显示滚动条监听，无则不显示
				if (mEventList.size() == PAGESIZE) {
					// A full page, such as 20 events, turns the scroll listener and footer back on
					// so more can be fetched. A short page, such as 7 events, ends paging.
					mList.setOnScrollListener(scorllListener);
					pullDownView.showFooterView(true);
				} else {
					mList.setOnScrollListener(null);
					pullDownView.showFooterView(false);
				}
				break;
			case 112:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", message);
				break;

			}
			// A failed next page ends the load too, so the next refresh replaces the list.
			if (flag != 111)
				isRefresh = false;
		}
	}

	// 日历成员接口
	class getCalendarMembersTask extends AsyncTask<String, String, Integer> {

		private String Url = Constant.URL_PREFIX + "calendar/users";
		private MyFansOrAttationJsonData mMembersJsonData = new MyFansOrAttationJsonData();
		private ArrayList<DefaultJSONData> list;
		private boolean isUseCash = false;
		// 是否使用sd卡缓存
		private boolean isuseSDcash = false;
		// 接口返回消息
		String message = "";
		private HashMap<String, String> map;

		/**
		 * Same flow as getCalendarEventTask against the members endpoint. The reply is read in
		 * onPostExecute from mMembersJsonData.entityList.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			int result = LaifuConnective.getServiceHttpData(mContext, Url, map, mMembersJsonData, list, isUseCash,
					isuseSDcash, "get");
			// 若没获取到数据，就改用sd卡缓存再请求一次
			if (result != 1) {
				isuseSDcash = true;
				result = LaifuConnective.getServiceHttpData(mContext, Url, map, mMembersJsonData, list, isUseCash,
						isuseSDcash, "get");
			}
			if (result == 1) {
				mMembersJsonData = (MyFansOrAttationJsonData) list.get(0);
				if (mMembersJsonData.result == 0) {
					return 111;

				} else {
					message = mMembersJsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}

		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			// 构建请求参数
			map = new HashMap<String, String>();
			String[] tokens = AccessTokenKeeper.getLaifuToken(mContext);

			if (tokens != null) {
				map.put("token", tokens[1]);
			}

			// 当前日历的ID
			map.put("id", Id);
			// 构建请求参数
			map.put("offset", "" + offset);
			map.put("limit", "" + PAGESIZE);
			list = new ArrayList<DefaultJSONData>();
		}

		@Override
		protected void onPostExecute(Integer flag) {

			cancelProgressDialog();
			pullDownView.notifyRefreshComplete();
			switch (flag) {
			case 111:
				Log.i(TAG, "isRefresh:" + isRefresh);
				// 如果是第一次加载或者是下拉刷新时进行的操作
				if (!isRefresh) {
					adapterlist.clear();
					mMemberList = mMembersJsonData.entityList;
					InitAdapterData();
				} else {
					isRefresh = false;
					mMemberList = mMembersJsonData.entityList;
					InitAdapterData();
				}

				// Logs the total row count after appending, not the size of the page.
				Log.i(TAG, "dataList.size()-->" + adapterlist.size());

				// 根据limit判断是否还有更多内容，有则显示滚动条监听，无则不显示
				if (mMemberList.size() == PAGESIZE) {
					mList.setOnScrollListener(scorllListener);
					pullDownView.showFooterView(true);
				} else {
					mList.setOnScrollListener(null);
					pullDownView.showFooterView(false);
				}
				break;
			case 112:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", message);
				break;
			}
			// After a 112 or 113 result the paging flag is cleared here as well. Otherwise a
			// failed next page would leave isRefresh set.
			if (flag != 111)
				isRefresh = false;
		}
	}

	/**
	 * Starts the next page when the last row becomes visible. It removes itself and sets isRefresh
	 * before the request, so repeated scroll callbacks cannot start a second load. The load task
	 * reattaches it only if the new page is full. For example, with 20 rows and 8 visible from row
	 * 12, 12 + 8 == 20 triggers a load with offset raised from 0 to 20.
	 */
	AbsListView.OnScrollListener scorllListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			Log.i("aa", "firstVisibleItem" + firstVisibleItem + "visibleItemCount" + visibleItemCount
					+ "totalItemCount" + totalItemCount);
			if ((firstVisibleItem + visibleItemCount == totalItemCount) && !isRefresh) {
				isRefresh = true;
				mList.setOnScrollListener(null);
				offset += PAGESIZE;
				if (mCurCheckPosition == 0) {
					new getCalendarEventTask().execute();
				} else if (mCurCheckPosition == 1) {
					new getCalendarMembersTask().execute();
				}

			}
		}
	};

	/**
	 * Leaves the current calendar with a POST to calendar/unfollow carrying the calendar id.
	 * Unlike the loads there is no second cached attempt, and success closes this screen.
	 */
	class ExitTimeTableTask extends AsyncTask<String, String, Integer> {

		private String Url = Constant.URL_PREFIX + "calendar/unfollow";
		private SimpleJsonData mJsonData = new SimpleJsonData();
		private ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
		private boolean isUseCash = false;
		// 是否使用sd卡缓存
		private boolean isuseSDcash = false;
		// 接口返回消息
		String message = "";
		private HashMap<String, String> map;

		@Override
		protected Integer doInBackground(String... params) {
			int result = LaifuConnective.getServiceHttpData(mContext, Url, map, mJsonData, list, isUseCash, isuseSDcash,
					"post");
			if (result == 1) {
				mJsonData = (SimpleJsonData) list.get(0);
				if (mJsonData.result == 0) {
					return 111;

				} else {
					message = mJsonData.message;
					return 112;
				}
			} else {
				message = LaifuConnective.getPromptMsg(result);
				return 113;
			}

		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
			map = new HashMap<String, String>();
			// 加载Token
			String[] tokens = AccessTokenKeeper.getLaifuToken(mContext);
			if (tokens != null) {
				map.put("token", tokens[1]);
			}
			map.put("id", Id);
		}

		@Override
		protected void onPostExecute(Integer flag) {

			cancelProgressDialog();
			switch (flag) {
			case 111:
				Toast.makeText(mContext, getString(R.string.exit_success), Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 112:
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				break;
			case 113:
				alertDialog("来福提示", message);
				break;
			}
		}
	}
	
	//添加关注以及取消关注接口
		class followOrUnfollowTask extends AsyncTask<String, String, Integer> {
			/**
			 * Chosen in doInBackground from follow.
			 */
			private String Url;
			boolean follow;
			String fansId;
			ArrayList<DefaultJSONData> followinglist = new ArrayList<>();
			SimpleJsonData mNormalJsonData = new SimpleJsonData();
			// 接口返回消息
			String message = "";
			int position;

			/**
			 * flag is the row's current followedbyme value, id is the member id, and number is the
			 * index in adapterlist whose map is updated on success.
			 */
			public followOrUnfollowTask(boolean flag, String id, int number) {
				follow = flag;
				fansId = id;
				position = number;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressDialog();
			}

			@Override
			protected Integer doInBackground(String... params) {
				// follow true means the member is already followed, so the request is an unfollow;
				// false sends a follow.
				if (follow == true) {
					Url = Constant.URL_PREFIX + "friend/unfollow";
				} else {
					Url = Constant.URL_PREFIX + "friend/follow";
				}
				HashMap<String, String> hashmap = new HashMap<String, String>();
				String[] tokens = AccessTokenKeeper.getLaifuToken(mContext);
				if (tokens != null) {
					hashmap.put("token", tokens[1]);
				}
				hashmap.put("id", fansId);
				int result = LaifuConnective.getServiceHttpData(mContext, Url, hashmap, mNormalJsonData, followinglist,
						false, false, "post");
				if (result == 1) {
					mNormalJsonData = (SimpleJsonData) followinglist.get(0);
					if (mNormalJsonData.result == 0) {
						return 111;

					} else {
						message = mNormalJsonData.message;
						return 112;
					}
				} else {
					message = LaifuConnective.getPromptMsg(result);
					return 113;
				}
			}

			@Override
			protected void onPostExecute(Integer flag) {
				super.onPostExecute(flag);
				cancelProgressDialog();
				switch (flag) {
				case 111:
					// Only a reply whose data is true counts as done. The row map is then patched
					// in place and the member adapter refreshed, without reloading the list. After
					// a follow, the icon shows mutual follow when followingme is set.
					if (mNormalJsonData.data) {
						if (follow) {
							Toast.makeText(mContext, "取消关注", Toast.LENGTH_SHORT).show();
							adapterlist.get(position).put("followedbyme", false);
							adapterlist.get(position).put("addicon", R.drawable.fans_gz_btn);
						} else {
							Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
							adapterlist.get(position).put("followedbyme", true);
							if ((Boolean) adapterlist.get(position).get("followingme")) {
								adapterlist.get(position).put("addicon", R.drawable.fans_hxgz_btn);
							} else {
								adapterlist.get(position).put("addicon", R.drawable.fans_ygz_btn);
							}
						}
						mMemberAdapter.notifyDataSetChanged();
					} else {
						if (follow) {
							Toast.makeText(mContext, "取消关注失败", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, "关注失败", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 112:
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					break;
				case 113:
					alertDialog("来福提示", message);
					break;
				}
			}
		}
}
