/*
 * Shows one event's details and lets its organiser edit or delete it. Each onResume calls operate,
 * which fetches "event/detail" for the id taken from the launching intent on a worker thread,
 * retries once on a transport failure, and posts codes 111, 112 or 113 to handle. On the main
 * thread, handle copies the parsed entity and runs initData and setBannerView to fill the text,
 * map, fee, phone and picture sections. The settings menu either loads "event/detail2" and opens
 * the edit screen, or runs deleteEvent, whose outcome reaches deleteHandler. operate and
 * deleteEvent share the url, map, list and t fields, and each overwrites them before it starts its
 * thread.
 */
package com.evdatra.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.evdatra.android.adapter.MyPagerAdapter;
import com.evdatra.android.entity.XingchengDetailEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.EventDetailJsonData;
import com.evdatra.android.parser.RibaoReadJsonData;
import com.evdatra.android.parser.XingchengDetailJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.ImageTools;
import com.evdatra.android.tool.Tools;
import com.evdatra.android.view.MyScrollViewOfMapview;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.android.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 活动管理的详情界面
 */
public class XingchengDetailActivity extends LiveBaseActivity {
    TextView title_text, time_text, description_text, openDes_text,
            map_title_text, map_address_text, notify_text, baoming_max_text,
            start_time_text, end_time_text, max_text, sex_text, btn_text,
            totalfee_no, phone1_text, phone2_text;
    /**
     * The *_nullView sections are hidden by initData when their data is empty, so each stands for
     * a whole block of the layout rather than a single widget.
     */
    View image_view_view, fzlj_nullView, descript_nullView, map_nullView,
            map_view_linear, notify_view, fee_view, phone_view, phone1_view,
            phone2_view, baoming_view, maxpeople_view, sex_view, btn_view = null;
    Button left_btn, copyurl_btn;
    ImageButton setting_btn, share_btn;
    ImageView btn_icon;
    LinearLayout member_linear, fee_add_view;
    /**
     * id comes from the intent extra "id" in initPages and is the only parameter sent by the
     * detail, detail2 and delete requests.
     */
    String id, startTime, endTime;
    /**
     * operate creates jsonData as the parser, and the worker then replaces it with the parsed
     * object from list; handle reads its entity only after receiving code 111.
     */
    XingchengDetailJsonData jsonData;
    RibaoReadJsonData deleteJsonData;
    /**
     * entity is assigned only on the main thread, from handle; it stays null until the first
     * successful load, which the share case checks before building its intent.
     */
    public XingchengDetailEntity entity;
    Context context;
    /**
     * list, url and map are read by the worker threads through these fields at run time, so a
     * second request started before the first thread reads them changes what the first one sends.
     */
    ArrayList<DefaultJSONData> list;
    String url;
    HashMap<String, String> map;
    /**
     * Receives deleteEvent's outcome on the main thread: 111 means the delete succeeded, 112
     * carries the message returned with a non-zero result, and 113 carries the connection prompt
     * for a failed request.
     */
    Handler deleteHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Any open progress dialog is dismissed first, whichever outcome arrives.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            switch (msg.what) {
                case 111:
                    Toast.makeText(context, R.string.delete_success,
                            Toast.LENGTH_SHORT).show();
                    // Finishing here returns to the previous screen, so the deleted event is no
                    // longer shown.
                    finish(); // 删除活动后，退出详情界面
                    break;
                case 112:
                    Toast.makeText(context, (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 113:
                    alertDialog(
                            getString(R.string.laifu_notify),
                            (String) msg.obj);
                default:
                    break;
            }
        }

        ;
    };
    /** 主线程数据填充 */
    Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            switch (msg.what) {
                case 111:

                    // Order matters: entity must be set before initData and setBannerView run,
                    // because both read it.
                    entity = jsonData.entity;
                    initData();
                    setBannerView();

                    break;
                case 112:
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    break;

                case 113:
                    alertDialog("来福提示", (String) msg.obj);
                    break;
            }

        }
    };
    /**
     * imagePath and shareBitmap are filled only when the cover image finishes loading; until then
     * a share passes an empty path and no thumbnail.
     */
    String imagePath = "";
    Bitmap shareBitmap = null;

    /**
     * @category 将请求返回来的数据填充到界面
     */
    public void initData() {
        title_text.setText(entity.name);
        time_text.setText(entity.time);
        description_text.setText(entity.content);
        // The expand link is hidden on every load, which affects the collapse test in the
        // description toggle of onClickListener.
        openDes_text.setVisibility(View.GONE);

        if (TextUtils.isEmpty(entity.url) || "http://".equals(entity.url)) {
            fzlj_nullView.setVisibility(View.GONE);
        } else {
            fzlj_nullView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(entity.content)) {
            descript_nullView.setVisibility(View.GONE);
        } else {
            descript_nullView.setVisibility(View.VISIBLE);
        }

        Log.i("aa", "detail--" + entity.address + entity.place + entity.lat
                + entity.lng);

        // 显示地图
        if (TextUtils.isEmpty(entity.place)) {
            map_nullView.setVisibility(View.GONE);
        } else {
            map_nullView.setVisibility(View.VISIBLE);
            // The coordinates must parse as whole numbers; a value such as "31.2" throws, the
            // catch hides the map image, and latitude keeps its earlier value (it is updated
            // first, so it changes if only lng fails).
            try {
                latitude = Integer.parseInt(entity.lat);
                longitude = Integer.parseInt(entity.lng);
                showBaiduMap();
            }catch (Exception e){
                mMapView.setVisibility(View.GONE);
            }
            map_title_text.setText(entity.place);
            // An address that is empty or the literal text "null" hides both the address line and
            // the map image, even when the coordinates parsed.
            if (!entity.address.equals("") && !entity.address.equals("null")) {
                map_address_text.setText(entity.address);
                map_address_text.setVisibility(View.VISIBLE);
                mMapView.setVisibility(View.VISIBLE);
            } else {
                map_address_text.setVisibility(View.GONE);
                mMapView.setVisibility(View.GONE);
            }
        }
        Log.i("aa", "entity.images--" + entity.images);

        // Clearing the fee rows first stops each reload on onResume from appending a second copy
        // of every row.
        if (fee_add_view != null) {
            fee_add_view.removeAllViews();
        }

        Log.i("aa", "xingchengdetail--entity.fees" + entity.fees);
        // fees holds comma-separated "name|amount" entries. For example, "Entry|50,Lunch|0" adds a
        // row "Entry" with 50 and a row "Lunch" with the free label. The "0" amount also hides
        // fee_view, whatever the other entries hold.
        if (!TextUtils.isEmpty(entity.fees)) {
            fee_view.setVisibility(View.VISIBLE);
            totalfee_no.setText(R.string.money);
            String[] fees;
            if (!entity.fees.contains(",")) {
                fees = new String[1];
                fees[0] = entity.fees;
            } else {
                fees = entity.fees.split(",");
            }
            for (int i = 0; i < fees.length; i++) {
                if (!TextUtils.isEmpty(fees[i])) {
                    Log.i("aa", "fees[i]" + fees[i]);
                    // The bar sits in a character class because split takes a regular expression,
                    // and a bare | would split between every character.
                    String[] feeParts = fees[i].split("[|]");
                    Log.i("aa", "fees2[0]" + feeParts[0]);
                    Log.i("aa", "fees2[1]" + feeParts[1]);
                    View view = getLayoutInflater().inflate(
                            R.layout.show_money_view, null);
                    TextView fee_name = (TextView) view
                            .findViewById(R.id.fee_name);
                    TextView fee_money = (TextView) view
                            .findViewById(R.id.fee_money);
                    fee_name.setText(feeParts[0]);
                    if ("0".equals(feeParts[1])) {
                        fee_money.setText(R.string.fee_free);
                        fee_view.setVisibility(View.GONE);
                    } else {
                        fee_money.setText(feeParts[1]);
                    }
                    fee_add_view.addView(view);
                }
            }

        } else {
            fee_view.setVisibility(View.GONE);
            totalfee_no.setText(R.string.fee_free);
        }

        // consult_tel holds one number, or several separated by commas, of which only the first
        // two are shown. For example, "111,222,333" fills phone1 with 111 and phone2 with 222.
        if (!TextUtils.isEmpty(entity.consult_tel)) {
            phone_view.setVisibility(View.VISIBLE);
            if (entity.consult_tel.contains(",")) {
                String[] phones = entity.consult_tel.split(",");
                phone1_view.setVisibility(View.VISIBLE);
                phone2_view.setVisibility(View.VISIBLE);
                phone1_text.setText(phones[0]);
                phone2_text.setText(phones[1]);
            } else {
                phone1_view.setVisibility(View.VISIBLE);
                phone2_view.setVisibility(View.GONE);
                phone1_text.setText(entity.consult_tel);
            }
        } else {
            phone_view.setVisibility(View.GONE);
        }

        // 只有活动发起人才显示编辑图标
        String[] laifuToken = AccessTokenKeeper.getLaifuToken(context);
        // Without a saved login no one is the organiser here.
        String uid = laifuToken == null ? "" : laifuToken[0];
        // Only the user whose saved id matches entity.userid keeps the settings button. Nothing in
        // this class makes the button visible again once it is hidden, and the share text tests
        // this visibility.
        if (!uid.equals(entity.userid)) { // 编辑按钮的显示，限定了管理员的权限
            setting_btn.setVisibility(View.GONE);

        }
        calendar_cover = entity.calendar_cover;
        // The ImageView only serves as a load target and is never added to the layout; the
        // listener below captures the decoded cover image.
        ImageView imageView=new ImageView(this);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
		imageLoader.displayImage(calendar_cover, imageView, options,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap photoBitmap) {
				// 保存海报，供分享使用
				shareBitmap = photoBitmap;
				// The file name includes the event id, so each event's cover is saved separately;
				// the returned path becomes bitmapPath in the share intent.
				imagePath = ImageTools.savePhotoToSDCard(photoBitmap,
						"/sdcard/laifu/xingcheng", "xingcheng"+entity.id);
				Log.i("aa", "保存的imagepath"+imagePath);
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});

    }



    String TAG = "aa";
    /**
     * latitude and longitude start at 0, and onResume treats 0 as "no coordinates yet".
     */
    private int latitude = 0;
    private int longitude = 0;
    private MapController mMapController;
    public ItemizedOverlay ItemOverLay;
    private ImageView mMapView;

    /**
     * Passes the current coordinates and a 320 by 100 size to Tools.getStaticMapImageUrl and loads
     * the resulting image into mMapView, so the map is a static picture that opens
     * SearchInMapActivity when tapped.
     */
    void showBaiduMap() {
        Log.i(TAG, "showBaiduMap -------->");
        imageLoader.displayImage(Tools.getStaticMapImageUrl(latitude, longitude,320, 100), mMapView);
    }
    MyScrollViewOfMapview scrollView;
    @Override
    public void initPages() {
        InitTitle();
        initView();
        initBannerView();
        Bundle bundle = getIntent().getExtras();
        id = bundle.getString("id");
        if (TextUtils.isEmpty(id)) {
            Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
        } else {
            mMapView = (ImageView) findViewById(R.id.bmapView);
            mMapView.setOnClickListener(this);

        }
    }

    String edit, delete;

    /**
     * Binds every widget that initData and the click handler use, and registers this activity as
     * the listener for the clickable ones. It also caches the edit and delete labels for the
     * settings menu.
     */
    public void initView() {
        image_view_view = findViewById(R.id.image_view_view);
        title_text = (TextView) this.findViewById(R.id.title_text);
        time_text = (TextView) this.findViewById(R.id.time_text);
        description_text = (TextView) this.findViewById(R.id.description_text);
        openDes_text = (TextView) this.findViewById(R.id.opendesc_text);
        copyurl_btn = (Button) this.findViewById(R.id.fzlj_btn);
        // The link starts with the collapsed-state text, which matches openDescFlag starting as
        // false.
        openDes_text.setText(Html.fromHtml("<u>显示全部</u>"));

        openDes_text.setOnClickListener(this);
        copyurl_btn.setOnClickListener(this);
        map_title_text = (TextView) this.findViewById(R.id.map_title_text);
        map_address_text = (TextView) this
                .findViewById(R.id.map_address_text);
        map_view_linear = findViewById(R.id.map_view_linear);
        member_linear = (LinearLayout) findViewById(R.id.member_linear);
        notify_view = findViewById(R.id.notify_view);
        notify_text = (TextView) this.findViewById(R.id.notify_text);

        fee_view = findViewById(R.id.fee_view);
        baoming_view = findViewById(R.id.baoming_view);
        baoming_max_text = (TextView) this.findViewById(R.id.baoming_max_text);
        start_time_text = (TextView) this.findViewById(R.id.start_time_text);
        end_time_text = (TextView) this.findViewById(R.id.end_time_text);
        maxpeople_view = findViewById(R.id.maxpeople_view);
        max_text = (TextView) this.findViewById(R.id.max_text);
        sex_view = findViewById(R.id.sex_view);
        sex_text = (TextView) this.findViewById(R.id.sex_text);
        btn_view = findViewById(R.id.btn_view);
        btn_icon = (ImageView) this.findViewById(R.id.btn_icon);
        btn_text = (TextView) this.findViewById(R.id.btn_text);
        fee_add_view = (LinearLayout) findViewById(R.id.fee_add_view);
        btn_view.setOnClickListener(this);
        edit = getString(R.string.edit_xingcheng);
        delete = getString(R.string.delete_xingcheng);
        map_nullView = findViewById(R.id.map_nullView);
        descript_nullView = findViewById(R.id.descript_nullView);
        fzlj_nullView = findViewById(R.id.fzlj_nullView);
        totalfee_no = (TextView) findViewById(R.id.money_danwei);
        phone_view = findViewById(R.id.phone_view);
        phone1_view = findViewById(R.id.phone1_view);
        phone2_view = findViewById(R.id.phone2_view);
        phone1_text = (TextView) findViewById(R.id.phone1_text);
        phone2_text = (TextView) findViewById(R.id.phone2_text);
        phone1_view.setOnClickListener(this);
        phone2_view.setOnClickListener(this);
        scrollView=(MyScrollViewOfMapview)findViewById(R.id.scrollview);

    }

    /**
     * openDescFlag records whether the last tap expanded the description; each tap on the link or
     * the text flips it.
     */
    boolean openDescFlag = false;
    String[] item;

    @Override
    protected void onClickListener(int viewId) {
        switch (viewId) {
            case R.id.bmapView:
                Intent intent = new Intent(XingchengDetailActivity.this,
                        SearchInMapActivity.class);
                intent.putExtra("fromMap", true);
                intent.putExtra("Latitude", latitude);
                intent.putExtra("Longitude", longitude);
                intent.putExtra("needMark",false);
                // Sends the current coordinates with "needMark" false under request code 111.
                startActivityForResult(intent, 111);
                break;
            case R.id.left_btn:
                this.finish();
                break;

            case R.id.share_btn:
                // Before the detail has loaded there is nothing to share. A reload under way has
                // already replaced jsonData, so the shown event is read from entity.
                if (entity == null)
                    break;
                Intent shareIntent = new Intent(this, ShareLaifuActivity.class);
                String weiboContent = "";
                // A hidden settings button means the viewer is not the organiser, so the text
                // invites others to look; otherwise it speaks as the organiser.
                if (setting_btn.getVisibility() == View.GONE) {
                    weiboContent = "我发现了一个活动“" + entity.name + "”,来看看呗";
                } else {
                    weiboContent = "我发起了“" + entity.name
                            + "”,想看更多我组织发起的活动，就来看看呗";
                }
                String productUrl = entity.share_url;
                String weixinname = "我在用LiveStore！";
                String weixincontent = entity.name;
                String bitmapPath = imagePath;
                Bitmap thumbBitmap = null;
                // A thumbnail is made only after the cover has loaded; otherwise the extra carries
                // null.
                if(shareBitmap!=null){
                    thumbBitmap = WXEntryActivity.imageZoom(shareBitmap);
                }
                Log.i("aa", "xingchengdetail--"+(thumbBitmap==null));
                shareIntent.putExtra("weiboContent", weiboContent);
                shareIntent.putExtra("productUrl", productUrl);
                shareIntent.putExtra("weixinname", weixinname);
                shareIntent.putExtra("weixincontent", weixincontent);
                shareIntent.putExtra("bitmapPath", bitmapPath);
                shareIntent.putExtra("shareBitmap2", thumbBitmap);
                shareIntent.putExtra("httpimageurl", entity.calendar_cover);

                startActivity(shareIntent);
                break;
            case R.id.setting_btn:
                // The order of the items matters: AlertListener treats index 0 as edit and index 1
                // as delete.
                item = new String[]{edit, delete};
                new AlertDialog.Builder(this).setItems(item,
                        new AlertListener()).show();

                break;

            case R.id.opendesc_text:
            case R.id.description_text:
                // Collapsing to four lines needs both the flag and a visible link. While initData
                // leaves the link hidden, every tap takes the else branch and only the flag
                // changes.
                if (openDescFlag && openDes_text.getVisibility() == View.VISIBLE) {
                    description_text.setMaxLines(4);
                    openDes_text.setText(Html.fromHtml("<u>显示全部</u>"));
                } else {
                    description_text.setMaxLines(Integer.MAX_VALUE);
                    openDes_text.setText(Html.fromHtml("<u>显示简介</u>"));
                }
                openDescFlag = !openDescFlag;
                break;

            case R.id.fzlj_btn:

                String link = entity.url;
                // A missing, blank or "null" link falls back to a fixed home page, so the browser
                // always receives some URL.
                if (link == null || link.trim().equals("") || link.equals("null")) {
                    link = "http://home.example";
                }
                openBrowser(link);
                break;
            case R.id.phone1_view:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call; any exception, such as no app to handle the intent, is only printed.
                try {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phone1_text.getText().toString()));
                    startActivity(dialIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.phone2_view:
                try {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phone2_text.getText().toString()));
                    startActivity(dialIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    // 打开浏览器，并显示http网页
    private void openBrowser(String url) {
        // Opens the URL in whichever app handles ACTION_VIEW for that URI, normally a browser.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    @Override
    public int setModelId() {
        return R.layout.index;
    }

    @Override
    public int setLayoutId() {
        return R.layout.xingcheng_detail_activity;
    }

    private void InitTitle() {
        // Binds the three title-bar buttons and routes their clicks to onClickListener.
        left_btn = (Button) findViewById(R.id.left_btn);
        left_btn.setOnClickListener(this);
        setting_btn = (ImageButton) findViewById(R.id.setting_btn);
        setting_btn.setOnClickListener(this);
        share_btn = (ImageButton) findViewById(R.id.share_btn);
        share_btn.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context is set before super.onCreate, so any code run from the base onCreate that reads
        // context already finds it set.
        context = this;
        super.onCreate(savedInstanceState);

    }

    /**
     * Starts the detail request. It is called on every onResume, so the screen reloads each time
     * it comes back, for example from the edit screen.
     */
    public void operate() {
        // When there is no network, the back handler is called, but the request is still built and
        // started afterwards.
        if (!DefaultTools.isAccessNetwork(this)) {
            DefaultTools.netErrorToBack(this);
        }
        jsonData = new XingchengDetailJsonData();
        url = Constant.URL_PREFIX + "event/detail";
        map = new HashMap<String, String>();
        map.put("id", id);
        list = new ArrayList<DefaultJSONData>();
        showProgressDialog("正在请求数据，请稍候...");
        t = new Thread(new Runnable() {

            @Override
            public void run() {
                // The result 1 means the request and parsing succeeded; the second attempt differs
                // only in its sixth argument, which is true.
                int result = LaifuConnective.getServiceHttpData(context, url,
                        map, jsonData, list, false, false, "get");
                // 第一次请求失败时再请求一次
                if (result != 1) {
                    result = LaifuConnective.getServiceHttpData(context, url,
                            map, jsonData, list, false, true, "get");
                }
                if (result == 1) {
                    jsonData = (XingchengDetailJsonData) list.get(0);
                    Log.i("aa", "jsonData.result:" + jsonData.result);

                    // Inside a good response, result 0 means success; any other value is shown to
                    // the user with its message.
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
        t.start();
    }

    /**
     * t holds the most recently started worker thread; operate and deleteEvent both overwrite it.
     */
    Thread t;

    /**
     * 删除
     */
    public void deleteEvent() {
        // Unlike operate, this method returns without sending anything when there is no network.
        if (!DefaultTools.isAccessNetwork(this)) {
            DefaultTools.netErrorToBack(this);
        } else {
            deleteJsonData = new RibaoReadJsonData();
            url = Constant.URL_PREFIX + "event/delete";
            map = new HashMap<String, String>();
            // The id sent is the one the screen was opened with, so a delete chosen before the
            // detail has loaded (or after it failed) still names the event.
            map.put("id", id);

            list = new ArrayList<DefaultJSONData>();
            // No progress dialog is opened here; deleteHandler cancels one only if an earlier
            // request left it open.
            t = new Thread(new Runnable() {
                public void run() {
                    int result = LaifuConnective.getServiceHttpData(
                            XingchengDetailActivity.this, url, map, deleteJsonData,
                            list, false, false, "post");
                    Log.i("aa", "result-->" + result);
                    if (result == 1) {
                        deleteJsonData = (RibaoReadJsonData) list.get(0);
                        Log.i("aa", "jsonData.result:" + deleteJsonData.result);
                        if (deleteJsonData.result == 0) {
                            deleteHandler.sendEmptyMessage(111);

                        } else {
                            Message msg = new Message();
                            msg.what = 112;
                            msg.obj = deleteJsonData.message;
                            deleteHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 113;
                        msg.obj = LaifuConnective.getPromptMsg(result);
                        deleteHandler.sendMessage(msg);
                    }
                }
            });
            t.start();
        }
    }

	class AlertListener implements DialogInterface.OnClickListener {
		/**
		 * Handles the settings menu. If the detail2 request fails or returns a non-zero result,
		 * the edit choice silently does nothing, and only a success opens EditXingchengActivity on
		 * the UI thread.
		 */
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) { // 编辑活动
				// The edit screen reads the event/detail2 form of the event (EventInfoEntity), so
				// that is loaded for it first.
				new Thread(new Runnable() {
					public void run() {
						final ArrayList<DefaultJSONData> detailList = new ArrayList<DefaultJSONData>();
						HashMap<String, String> detailMap = new HashMap<String, String>();
						detailMap.put("id", id);
						if (LaifuConnective.getServiceHttpData(context, Constant.URL_PREFIX + "event/detail2",
								detailMap, new EventDetailJsonData(), detailList, false, false, "get") == 1
								&& ((EventDetailJsonData) detailList.get(0)).result == 0) {
							runOnUiThread(new Runnable() {
								public void run() {
									Intent intent = new Intent(context, EditXingchengActivity.class);
									intent.putExtra("entity", ((EventDetailJsonData) detailList.get(0)).entity);
									startActivity(intent);
								}
							});
						}
					}
				}).start();

			} else if (which == 1) {
				// The delete starts as soon as the item is chosen, with no confirmation step in
				// this class.
				deleteEvent();
			} 
		}
	}


    /*--------Banner图片控件-------*/
    String calendar_cover = "";
    /**
     * ViewPager and dot strip for the event pictures. picList and imageList are rebuilt on each
     * load, and currentItem holds the last selected page.
     */
    ViewPager banner_gallery;
    View banner_layout;
    LinearLayout flagLinearLayout;
    ArrayList<View> imageList;
    List<String> picList;
    int currentItem;

    /**
     * Binds the banner views and keeps the outer scroll view from taking over horizontal swipes.
     */
    public void initBannerView() {
        banner_layout = findViewById(R.id.banner_layout);
        banner_gallery = (ViewPager) findViewById(R.id.big_gallery);
        // 滑动图片时阻止外层ScrollView拦截触摸事件
        banner_gallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action=event.getAction();
                switch(action){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Down and move set isIntercept and up clears it; returning false still
                        // lets the pager handle the touch itself.
                        scrollView.isIntercept=true;
                        break;
                    case MotionEvent.ACTION_UP:
                        scrollView.isIntercept=false;
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Re-reads entity from jsonData and builds the banner from the large URL of each picture. The
     * banner's height is set to the screen width, so it is square.
     */
    public void setBannerView() {
        entity = jsonData.entity;
        if (entity.images2 == null || entity.images2.size() == 0) {
            banner_layout.setVisibility(View.GONE);
        } else {
            banner_layout.setVisibility(View.VISIBLE);
            picList = new ArrayList<String>();
            for (int i = 0; i < entity.images2.size(); i++) {
                picList.add(entity.images2.get(i).large);
            }
            if (picList == null || picList.size() == 0) {
                banner_layout.setVisibility(View.GONE);
            } else {
                banner_layout.setVisibility(View.VISIBLE);
                banner_layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, outMetrics.widthPixels));
                // Setting flagLinearLayout to null makes showCurrentFlag rebuild the dots for the
                // new list instead of recolouring the old ones, and initimageList must run before
                // initUI so the adapter gets the new pages.
                flagLinearLayout = null;
                initimageList();
                initUI();
            }
        }


    }


    /**
     * Inflates one square page per URL in picList, in order, and starts loading each image
     * asynchronously; the pages are ready before any image finishes.
     */
    public void initimageList() {
        imageList = new ArrayList<View>();
        for (int i = 0; i < picList.size(); i++) {
            View view = getLayoutInflater().inflate(
                    R.layout.image_xingcheng_detail_item, null);

            View view_linear = view.findViewById(R.id.view_linear);
            view_linear.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, outMetrics.widthPixels));
            ImageView imageview = (ImageView) view.findViewById(R.id.imagView);
            imageLoader.displayImage(picList.get(i), imageview, options,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap photoBitmap) {
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
            imageList.add(view);
        }

    }





    /**
     * 初始化图片显示和状态表
     */
    private void initUI() {
        // The dots are built before the adapter is set, so the first dot is highlighted from the
        // start.
        showCurrentFlag(0);
        banner_gallery.setAdapter(new MyPagerAdapter(imageList));

        banner_gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentItem = position;
                // The modulo keeps the index within the dot count; for example, position 5 with
                // three pictures highlights dot 2.
                showCurrentFlag(position % picList.size());
            }
        });

    }

    /**
     * 显示状态
     *
     * @param index 图片index
     */
    private void showCurrentFlag(int index) {
        // The first call after a reset creates one dot per picture. The padding is density * 3
        // pixels truncated to an int, so 9 at density 3.0 and 4 at density 1.5. Later calls only
        // recolour the existing children.
        if (flagLinearLayout == null) {
            flagLinearLayout = (LinearLayout) findViewById(R.id.bannerIndexLayout);
            flagLinearLayout.removeAllViews();
            for (int j = 0; j < picList.size(); j++) {
                ImageView imageView = new ImageView(this);
                if (j == index) {
                    imageView.setImageResource(R.drawable.dot_highlight);
                } else {
                    imageView.setImageResource(R.drawable.dot);
                }
                int padding = (int) (outMetrics.density * 3);
                imageView.setPadding(padding, 0, padding, 0);
                flagLinearLayout.addView(imageView);
            }
            Log.i("aa", "start");
        } else {
            for (int j = 0; j < picList.size(); j++) {
                if (j == index) {
                    ((ImageView) flagLinearLayout.getChildAt(j))
                            .setImageResource(R.drawable.dot_highlight);
                } else {
                    ((ImageView) flagLinearLayout.getChildAt(j))
                            .setImageResource(R.drawable.dot);
                }
            }

        }
    }






	/**
	 * A list adapter over picList. Each getView inflates a fresh square page instead of reusing
	 * convertView.
	 */
	class MyGalleryAdapter extends BaseAdapter{

		public int getCount() {
			return picList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view=getLayoutInflater().inflate(R.layout.image_xingcheng_detail_item, null);
			
			View view_linear= view.findViewById(R.id.view_linear);
			view_linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, outMetrics.widthPixels));
			ImageView imageview=(ImageView)view.findViewById(R.id.imagView);
			imageview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, outMetrics.widthPixels));
			imageLoader.displayImage(picList.get(position), imageview, options,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap photoBitmap) {
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			return view;
		}
}
	
    @Override
    protected void onResume() {

        // operate runs before the map check, and its result arrives later through handle.
        operate();
        Log.i(TAG, "onResume --------->");
        // latitude and longitude start at 0 and are set only after a detail response with a place
        // whose coordinates parse as integers, so on the first resume this is skipped and the map
        // is drawn from initData instead.
        if (latitude!=0&&longitude!=0) {
            showBaiduMap();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy --------->");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause --------->");
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState --------->");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onRestoreInstanceState --------->");
        super.onRestoreInstanceState(savedInstanceState);

    }

}
