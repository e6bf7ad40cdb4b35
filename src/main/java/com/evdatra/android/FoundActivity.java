/*
 * Shows a pull-to-refresh list headed by an advertising banner. getAdviseOperate() fetches the ads
 * on a worker thread, and only on success does the handle Handler build the banner through
 * initBannerData() and then call operate() to fetch the top categories into a FoundAdapter, so a
 * failed ad request leaves the list unloaded. Worker threads only post codes 111, 112, 113 or
 * ADVISESUCCESS to handle, which switches the content and no-data views, closes the progress
 * dialog and ends the refresh. Banner pages auto-advance through two chained Handlers, started by
 * startGo() and stopped by stopGo() while the pager is touched and on pause.
 */
package com.evdatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evdatra.android.adapter.FoundAdapter;
import com.evdatra.android.adapter.MyPagerAdapter;
import com.evdatra.android.entity.AdviseEntity;
import com.evdatra.android.entity.FoundTopEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.FoundAdviseJsonData;
import com.evdatra.android.parser.FoundListTopJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.view.MyListView;
import com.evdatra.android.view.PullDownView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: FoundActivity
 * @Description: 发现
 */

public class FoundActivity extends MyFragment {

    /**
     * 广告数据请求成功的消息
     */
    public static final int ADVISESUCCESS = 114;
    /**
     * Host activity captured in onCreate(); inflation, toasts, requests and the analytics calls
     * all use it, so none of them may run before onCreate().
     */
    private Activity mActivity;
    /**
     * Banner slides from the latest ad response; both timer handlers also read it, and a list of
     * exactly one slide stops auto-advance.
     */
    public ArrayList<AdviseEntity> slideList;
    int i = 0;
    String accesstoken;
    ArrayList<FoundTopEntity> listData;
    String TAG = "FoundActivity";
    /**
     * Replaced at the start of each operate() call and again by the parsed object the request
     * leaves in its list; case 111 reads dataList from it.
     */
    FoundListTopJsonData jsonData;
    SharedPreferences mPre;

    FoundAdapter laifuAdapter;
    /**
     * Replaced at the start of each getAdviseOperate() call and then by the parsed response;
     * setBannerView() and setSpanAdvise() read its slide and span lists.
     */
    FoundAdviseJsonData foundAdviseJsonData;

    /**
     * List header holding the pager, dots and span container; inflated in initBannerView() and
     * added to listView at most once.
     */
    View banner_view;
    ViewPager banner_gallery;
    View banner_layout;
    LinearLayout new_banner_view;
    public ArrayList<AdviseEntity> spanList;
    LinearLayout flagLinearLayout;
    ArrayList<View> imageList;
    /**
     * Image URLs in slide order; its size is also the number of indicator dots.
     */
    List<String> picList;
    ImageView adviseImage;
    public BannerListener bannerListener;
    //无内容和无网络
    View haveDataView;
    View noDataView;
    public ListView listView;
    private ImageView mLogoImg;

    /**
     * operate() and getAdviseOperate() declare local url, map and list that shadow these three
     * fields.
     */
    String url = Constant.URL_PREFIX + "calendar/categories";
    HashMap<String, String> map;
    ArrayList<DefaultJSONData> list;

    Thread thread;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the fragment; workers post here so every view change happens there. 111 means the
     * list loaded, 112 carries a server message in obj, 113 carries a connection prompt in obj.
     */
    Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 111:
                    closeDialog();
                    haveDataView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);

                    // A new adapter is built on each success, so a refresh replaces the rows
                    // rather than appending to them.
                    listData = jsonData.dataList;

                    laifuAdapter = new FoundAdapter(mActivity, listData);
                    listView.setAdapter(laifuAdapter);
                    break;

                case 112:

                    haveDataView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);

                    closeDialog();
                    Toast.makeText(mActivity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 113:

                    haveDataView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);

                    closeDialog();

                    alertDialog(getResources().getString(R.string.laifu_notify), (String) msg.obj);
                    break;

                case ADVISESUCCESS:
                    // The banner header is added here, ahead of the setAdapter call that operate()
                    // triggers through case 111; operate() then runs on every successful ad load,
                    // including refreshes.
                    initBannerData();
                    operate();

                    break;
                default:
                    break;
            }
        }
    };
    public PullDownView pullDownView;


    /**
     * Ends both loading indicators; an exception from either call is printed and swallowed so the
     * handler case continues.
     */
    public void closeDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            pullDownView.notifyRefreshComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports whether any launcher favorites row has this app's label as its title. Below API 8
     * the older launcher authority is queried, otherwise launcher2. If the label lookup throws,
     * title stays null and is still used as the selection argument; a null cursor or no rows gives
     * false.
     */
    public static boolean hasShortcut(Context cx) {
        boolean result = false;
        // 获取当前应用名称
        String title = null;
        try {
            final PackageManager pm = cx.getPackageManager();
            title = pm.getApplicationLabel(
                    pm.getApplicationInfo(cx.getPackageName(),
                            PackageManager.GET_META_DATA)).toString();

        } catch (Exception e) {
        }

        final String uriStr;

        if (Build.VERSION.SDK_INT < 8) {
            uriStr = "content://com.android.launcher.settings/favorites?notify=true";
        } else {
            uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        final Uri CONTENT_URI = Uri.parse(uriStr);
        final Cursor c = cx.getContentResolver().query(CONTENT_URI, null,
                "title=?", new String[]{title}, null);
        if (c != null && c.getCount() > 0) {
            result = true;
        }
        if (c != null) {
            c.close();
        }
        return result;
    }


    public void initPages() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container nothing is inflated, null is returned and no request starts.
        View view = null;
        if (container != null) {
            view = inflater.inflate(R.layout.found_index, null);
            initListView(view);
            initBannerView();

            // Only the ad request starts here; the category list loads later through the
            // ADVISESUCCESS case.
            getAdviseOperate();
        }
        return view;
    }


    public void operate() {
        // After netErrorToBack the method does not return, so the request below still runs.
        if (!DefaultTools.isAccessNetwork(mActivity)) {
            DefaultTools.netErrorToBack(mActivity);
        }

        jsonData = new FoundListTopJsonData();
        final String url = Constant.URL_PREFIX + "category/top";
        final HashMap<String, String> map = new HashMap<String, String>();
        final ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();

        // Closed by closeDialog() in every outcome the handler receives.
        showProgressDialog("正在请求数据，请稍候...");

        thread = new Thread(new Runnable() {

            @Override
            public void run() {

                // A result of 1 means the request succeeded. Any other value triggers one retry
                // with both flags true; if that also fails, getPromptMsg turns the code into text
                // sent as 113.
                int result = LaifuConnective.getServiceHttpData(mActivity, url, map, jsonData, list, false, false, "get");
                Log.i("aa", "result1-->" + result);

                if (result != 1) {
                    result = LaifuConnective.getServiceHttpData(mActivity, url, map, jsonData, list, true, true, "get");
                }
                Log.i("aa", "result2-->" + result);

                if (result == 1) {
                    // Inside a successful response, result 0 means data (code 111); any other
                    // value forwards the server's message as code 112.
                    jsonData = (FoundListTopJsonData) list.get(0);
                    Log.i("aa", "jsonData.result:" + jsonData.result);
                    if (jsonData.result == 0) {
                        Message msg = new Message();
                        msg.what = 111;
                        handle.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 112;
                        msg.obj = jsonData.message;
                        handle.sendMessage(msg);
                    }

                } else {
                    Message msg = new Message();
                    msg.what = 113;
                    msg.obj = LaifuConnective.getPromptMsg(result);
                    handle.sendMessage(msg);
                }

            }
        });
        thread.start();
    }


    /**
     * Binds the content and no-data views and the pull-down container; listView comes from
     * PullDownView, and the banner touch handler later casts it to MyListView.
     */
    public void initListView(View view) {
        haveDataView = view.findViewById(R.id.havedata_view);
        noDataView = view.findViewById(R.id.nodata_view);
        pullDownView = (PullDownView) view.findViewById(R.id.feeds);
        pullDownView.init();

        pullDownView.setFooterView(R.layout.footer_item);

        pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull-down reloads the ads first, which in turn reloads the list.
                getAdviseOperate();
            }
        });

        listView = pullDownView.getListView();

        pullDownView.showFooterView(false);
    }

    /**
     * This method and operate() each hand their thread its own url, map and list; only the thread
     * field is shared.
     */
    public void getAdviseOperate() {
        if (!DefaultTools.isAccessNetwork(mActivity)) {
            DefaultTools.netErrorToBack(mActivity);
        }
        foundAdviseJsonData = new FoundAdviseJsonData();
        final String url = Constant.URL_PREFIX + "ad/index";
        final HashMap<String, String> map = new HashMap<String, String>();
        final ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();

        showProgressDialog("正在请求数据，请稍候...");

        thread = new Thread(new Runnable() {

            @Override
            public void run() {
                int result = LaifuConnective.getServiceHttpData(mActivity, url, map, foundAdviseJsonData, list, false, false, "get");
                Log.i("aa", "result1-->" + result);

                if (result != 1) {
                    // The retry uses flags false and true, unlike operate(), which retries with
                    // both true.
                    result = LaifuConnective.getServiceHttpData(mActivity, url, map, foundAdviseJsonData, list, false, true, "get");
                }

                if (result == 1) {
                    foundAdviseJsonData = (FoundAdviseJsonData) list.get(0);
                    if (foundAdviseJsonData.result == 0) {
                        Message msg = new Message();
                        msg.what = ADVISESUCCESS;

                        handle.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 112;
                        msg.obj = foundAdviseJsonData.message;
                        handle.sendMessage(msg);
                    }

                } else {
                    Message msg = new Message();
                    msg.what = 113;
                    msg.obj = LaifuConnective.getPromptMsg(result);
                    handle.sendMessage(msg);
                }

            }
        });
        thread.start();
    }

    /**
     * A null or empty slide list hides the banner; otherwise URLs are copied in slide order and
     * the pages are rebuilt.
     */
    public void setBannerView() {
        slideList = foundAdviseJsonData.slideList;

        if (slideList != null && slideList.size() != 0) {
            banner_layout.setVisibility(View.VISIBLE);
            picList = new ArrayList<String>();
            for (int i = 0; i < slideList.size(); i++) {
                picList.add(slideList.get(i).image);
            }
            initimageList();
        } else {
            banner_layout.setVisibility(View.GONE);
        }

    }


    public void initimageList() {
        imageList = new ArrayList<View>();
        for (int i = 0; i < picList.size(); i++) {
            final int position = i;
            View view = LayoutInflater.from(mActivity).inflate(
                    R.layout.image_xingcheng_detail_item, null);
            final ImageView imageview = (ImageView) view.findViewById(R.id.imagView);
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            // The slide entity is stored as the tag; BannerListener reads it back to choose the
            // target screen.
            imageview.setTag(slideList.get(i));
            imageview.setOnClickListener(bannerListener);
            imageLoader.displayImage(picList.get(i), imageview, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {


                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap photoBitmap) {
                    // 按第一张图片的宽高比设置轮播区域的高度
                    if (position == 0) {
                        int width = photoBitmap.getWidth();
                        int hight = photoBitmap.getHeight();

                        // With a 1080-pixel-wide screen and a 640×320 first image: 1080*320/640 =
                        // 540, plus 5 gives 545. Multiplying before dividing keeps integer
                        // precision.
                        int showHight = (outMetrics.widthPixels * hight / width) + 5;

                        banner_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, showHight));
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            imageList.add(view);
        }
        // Dots are set up before the adapter is attached; building them for the first time also
        // starts auto-advance.
        showCurrentFlag(0);
        banner_gallery.setAdapter(new MyPagerAdapter(imageList));

        banner_gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the auto-advance counter in step with manual swipes.
                currentItem = position;

                // Modulo maps any page index into the dot range: page 7 with 3 slides highlights
                // dot 1.
                showCurrentFlag(position % picList.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        banner_gallery.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("aa", "banner_gallery_touch");
                // Down and move set vpFlag on the list and pause auto-advance; up clears it and
                // restarts the timers. Returning false leaves the event to the pager.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    ((MyListView) listView).vpFlag = true;
                    stopGo();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((MyListView) listView).vpFlag = false;
                    startGo();
                }


                return false;
            }
        });
    }

    private void showCurrentFlag(int index) {
        // The dots are built on the first call and again when a refresh brings a different number
        // of slides; otherwise they are reused. Building them also starts auto-scroll.
        if (flagLinearLayout == null || flagLinearLayout.getChildCount() != picList.size()) {
            flagLinearLayout = (LinearLayout) banner_view
                    .findViewById(R.id.bannerIndexLayout);
            flagLinearLayout.removeAllViews();
            for (int i = 0; i < picList.size(); i++) {
                ImageView imageView = new ImageView(mActivity);
                if (i == index) {
                    imageView.setImageResource(R.drawable.dot_highlight);
                } else {
                    imageView.setImageResource(R.drawable.dot);
                }
                // Three density-independent pixels on each side: at density 2.0 that is 6 pixels.
                int padding = (int) (3 * outMetrics.density);
                imageView.setPadding(padding, 0, padding, 0);
                flagLinearLayout.addView(imageView);
            }

            startGo();
            return;
        }
        // Same count as before, so only the highlighted dot changes.
        for (int i = 0; i < picList.size(); i++) {
            if (i == index) {
                ((ImageView) flagLinearLayout.getChildAt(i))
                        .setImageResource(R.drawable.dot_highlight);
            } else {
                ((ImageView) flagLinearLayout.getChildAt(i))
                        .setImageResource(R.drawable.dot);
            }
        }
    }

    /**
     * Clears pending ticks first so repeated calls never stack timers. The first advance comes
     * after 10 s (5 s here plus 5 s in timerHandler), later ones every 5 s.
     */
    public void startGo() {
        stopGo();
        delayHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Both handlers are only ever sent what 0, so removing it cancels all pending ticks.
     */
    public void stopGo() {
        delayHandler.removeMessages(0);
        timerHandler.removeMessages(0);
    }

    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A null list passes this check; only a list of exactly one slide skips
                // scheduling.
                if (slideList == null || slideList.size() != 1) {
                    timerHandler.sendEmptyMessageDelayed(0, 5000);
                }
            } catch (Exception e) {

            }
        }
    };

    int currentItem = 0;
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (slideList == null || slideList.size() != 1) {
                    // currentItem is not wrapped; the increased value goes straight to
                    // setCurrentItem.
                    currentItem++;
                    banner_gallery.setCurrentItem(currentItem);
                    // Removed before reposting so at most one tick is pending at a time.
                    this.removeMessages(0);
                    this.sendEmptyMessageDelayed(0, 5000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void initBannerData() {
        // Only the first successful load adds the header; refreshes reuse it.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(banner_view);
        }
        setBannerView();
        setSpanAdvise();
    }


    public void setSpanAdvise() {
        // Cleared on every call so refreshed data starts from an empty container.
        new_banner_view.removeAllViews();
        spanList = foundAdviseJsonData.spanList;

        if (spanList != null && spanList.size() != 0) {
            new_banner_view.setVisibility(View.VISIBLE);
            int size = spanList.size();


            // Number of pairs rounded up: 5 entries give 3 rows, 4 give 2.
            int rows = size % 2 == 0 ? size / 2 : size / 2 + 1;


        } else {
            new_banner_view.setVisibility(View.GONE);
        }
    }

    public void initBannerView() {

        // Relies on mActivity, which onCreate() sets before the framework calls onCreateView().
        banner_view = LayoutInflater.from(mActivity).inflate(R.layout.found_banner_head, null);
        banner_layout = banner_view.findViewById(R.id.banner_layout);
        banner_gallery = (ViewPager) banner_view.findViewById(R.id.big_gallery);
        new_banner_view = (LinearLayout) banner_view
                .findViewById(R.id.new_banner_view);

        bannerListener = new BannerListener();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();

        mPre = mActivity.getSharedPreferences("user_shareprefence", Context.MODE_PRIVATE);
        // Configures the Umeng analytics agent; automatic activity duration tracking is turned
        // off.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(mActivity);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(mActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mActivity);
        // Auto-advance stops here and onResume() does not restart it; it resumes on the next touch
        // release or banner rebuild.
        stopGo();
    }

    /**
     * Assumes the host is FoundAndSearchActivity; while its mJoinEvdaTra is visible (logged out) a
     * login prompt appears instead of navigation.
     */
    class BannerListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (((FoundAndSearchActivity) getActivity()).mJoinEvdaTra.getVisibility() == View.VISIBLE) {
                alertDialog(getString(R.string.login_laifu), getString(R.string.login_laifu_notice));
            } else {
                AdviseEntity entity = (AdviseEntity) v.getTag();
                Intent intent;
                // "url" opens AdviseDetailActivity with the target as "link", "user" opens
                // otherAccountActivity with it as "id"; any other type does nothing.
                if (entity.target_type.equals("url")) {
                    intent = new Intent(getActivity(), AdviseDetailActivity.class);
                    intent.putExtra("link", entity.target);
                    getActivity().startActivity(intent);
                } else if (entity.target_type.equals("user")) {
                    intent = new Intent(getActivity(), otherAccountActivity.class);
                    intent.putExtra("id", entity.target);
                    getActivity().startActivity(intent);
                }
            }
        }
    }

}
