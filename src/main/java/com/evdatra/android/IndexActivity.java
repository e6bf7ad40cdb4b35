/*
 * Shows the news index: setup wires the pull-down list, starts the list request and the ad request
 * on background threads, and starts push work when the stored preference allows it. Each worker
 * thread posts a Message to the handle Handler, which runs on the main thread. There it swaps the
 * adapter data, toggles the have-data and no-data views, or shows the ad image. Pulling down
 * reruns the list request, and closeDialog ends both the progress dialog and the pull-down state.
 * On resume, a launcher start on first login adds a home shortcut and opens the login screen.
 */
package com.evdatra.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.evdatra.android.adapter.IndexLaifuAdapter;
import com.evdatra.android.entity.IndexListTotalEntity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.AdviseJsonData;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.IndexListJsonData;
import com.evdatra.android.tool.Constant;
import com.evdatra.android.tool.UpGradeUtil;
import com.evdatra.android.tool.Utils;
import com.evdatra.android.view.PullDownView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class IndexActivity extends LiveBaseActivity {

    int i = 0;

    public View myAdviseView;

    public final static int ADVISESUCCESS = 110;

    /**
     * Runs on the thread that created the activity, so the worker threads only post codes here and
     * every view change happens on the UI thread. 110 shows or hides the ad, 111 binds the loaded
     * list, 112 shows the server's own message and 113 shows a connection prompt.
     */
    Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case ADVISESUCCESS:
                // A missing image URL hides the whole ad area instead of leaving an empty frame.
                if (adviseJsonData.image == null) {
                    findViewById(R.id.advise_view).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.advise_view).setVisibility(View.VISIBLE);
                    imageLoader.displayImage(adviseJsonData.image, adviseImage, options);
                }
                break;
            case 111:
                closeDialog();
                haveDataView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                listData = jsonData.totalList;
                // The adapter is built once and reused afterwards, so a pull-down refresh only
                // swaps its list and redraws.
                if (laifuAdapter == null) {
                    laifuAdapter = new IndexLaifuAdapter(IndexActivity.this, listData);

                    listView.setAdapter(laifuAdapter);
                } else {
                    laifuAdapter.setListData(listData);
                    laifuAdapter.notifyDataSetChanged();
                }
                break;
            case 112:
                haveDataView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                closeDialog();
                Toast.makeText(IndexActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case 113:
                haveDataView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                closeDialog();
                alertDialog("来福提示", (String) msg.obj);
                break;
            default:
                break;
            }

        }
    };
    /**
     * Both request methods store their worker here, so it holds only the most recently started
     * thread.
     */
    Thread t;

    View haveDataView;

    View noDataView;

    String url = Constant.URL_PREFIX + "news/index";

    String adviseUrl;

    IndexListJsonData jsonData;

    HashMap<String, String> adviseMap;

    AdviseJsonData adviseJsonData;

    ArrayList<DefaultJSONData> adviseList;

    ImageView adviseImage;

    public PullDownView pullDownView;

    public static final int PAGESIZE = 10;

    public static final int TOTALSIZE = 100;

    public ListView listView;

    IndexLaifuAdapter laifuAdapter;

    ArrayList<IndexListTotalEntity> listData;

    HashMap<String, String> map;

    ArrayList<DefaultJSONData> list;

    String accesstoken;

    SharedPreferences mPre;

    /**
     * Also ends the pull-down refresh animation, which is why every list result code calls it; any
     * exception is only printed, so a half-built screen does not crash here.
     */
    public void closeDialog() {
        try {
            if (progressDialog != null)
                progressDialog.cancel();
            pullDownView.notifyRefreshComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 添加快捷方式

    private void addShortcut() {

        // Asks the launcher, by broadcast, for a home-screen icon whose launch intent opens this
        // activity; the duplicate extra set to false asks it not to add a second copy.
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");

        // 快捷方式的标题

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getString(R.string.app_name));

        shortcut.putExtra("duplicate", false); // 不允许重复创建

        // 快捷方式的动作

        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);

        shortcutIntent.setClassName(IndexActivity.this, IndexActivity.this
                .getClass().getName());

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(this, R.drawable.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        sendBroadcast(shortcut);

    }

    /**
     * Looks up the app label and queries the launcher favorites provider for rows with that title;
     * any row means a shortcut exists. If the label lookup throws, title stays null and the query
     * runs with it. A null cursor counts as no shortcut, and a non-null cursor is always closed.
     */
    public static boolean hasShortcut(Context cx) {
        boolean result = false;
        // 获取应用名称
        String title = null;
        try {
            final PackageManager pm = cx.getPackageManager();
            title = pm
                    .getApplicationLabel(
                            pm.getApplicationInfo(cx.getPackageName(),
                                    PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
        }
        String uriStr;
        // API levels below 8 keep favorites under the older launcher authority, later ones under
        // launcher2.
        if (android.os.Build.VERSION.SDK_INT < 8) {
            uriStr = "content://com.android.launcher.settings/favorites?notify=true";
        } else {
            uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        final Uri CONTENT_URI = Uri.parse(uriStr);
        final Cursor c = cx.getContentResolver().query(CONTENT_URI, null,
                "title=?", new String[] { title }, null);
        if (c != null && c.getCount() > 0) {
            result = true;
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    private void goingToLogTestActivity() {
    }

    @Override
    public void initPages() {
        // initListView must run first, because the list request's result path calls closeDialog,
        // which uses pullDownView.
        initListView();
        operate();
        operateGetAdvise();
        // onResume reads mPre, so it relies on this assignment having happened first.
        mPre = getSharedPreferences("user_shareprefence", MODE_PRIVATE);
        boolean openNotification = mPre.getBoolean("open_notification", true);
        adviseImage = (ImageView) findViewById(R.id.advise_image);
        findViewById(R.id.advise_view).setOnClickListener(this);
        // Push work starts only when the stored preference, true by default, allows it and push is
        // not already enabled.
        if (openNotification && !PushManager.isPushEnabled(getApplicationContext())) {
            PushManager.startWork(getApplicationContext(),
                    0, Utils.getMetaValue(this, "api_key"));
        }
        
        adviseImage = (ImageView) findViewById(R.id.advise_image);
        findViewById(R.id.advise_view).setOnClickListener(this);
        
        findViewById(R.id.head_view).setBackgroundResource(R.drawable.dht_btn);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void upDataOperate() {

    }

    public void operate() {
        // Without a network the back-out helper is called, but the method still goes on to start
        // the request.
        if (!DefaultTools.isAccessNetwork(this)) {
            DefaultTools.netErrorToBack(this);
        }
        jsonData = new IndexListJsonData();
        final String url = Constant.URL_PREFIX + "news/index";
        final HashMap<String, String> map = new HashMap<String, String>();
        final ArrayList<DefaultJSONData> list = new ArrayList<DefaultJSONData>();
        showProgressDialog("正在请求数据，请稍候...");
        // The request runs off the main thread; map and list are new on each call, so a refresh
        // never sees a previous result.
        t = new Thread(new Runnable() {

            @Override
            public void run() {
                int result = LaifuConnective.getServiceHttpData(IndexActivity.this, url, map,
                        jsonData, list, false, false, "get");
                Log.i("aa", "result1-->" + result);
                // Result 1 is the only success value; any other value triggers one retry with the
                // last flag set to true, and the second result decides the outcome.
                if (result != 1) {
                    result = LaifuConnective.getServiceHttpData(IndexActivity.this, url, map,
                            jsonData, list, false, true, "get");
                }
                Log.i("aa", "result2-->" + result);
                if (result == 1) {
                    // The parsed object is the first element of list and replaces the empty
                    // jsonData passed in; its result 0 means the server accepted the request,
                    // anything else sends the server's message.
                    jsonData = (IndexListJsonData) list.get(0);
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
        t.start();
    }

    // 获取广告的信息
    public void operateGetAdvise() {
        adviseJsonData = new AdviseJsonData();
        adviseUrl = Constant.URL_PREFIX + "news/ad";
        adviseMap = new HashMap<String, String>();
        adviseList = new ArrayList<DefaultJSONData>();
        // Runs independently of the list request and posts only on full success; otherwise the ad
        // view keeps the visibility the layout gives it.
        t = new Thread(new Runnable() {

            @Override
            public void run() {
                int result = LaifuConnective.getServiceHttpData(IndexActivity.this, adviseUrl, adviseMap,
                        adviseJsonData, adviseList, false, false, "get");
                Log.i("aa", "result-->" + result);
                if (result == 1) {
                    // 成功获取到数据
                    adviseJsonData = (AdviseJsonData) adviseList.get(0);
                    Log.i("aa", "jsonData.result:" + jsonData.result);
                    if (adviseJsonData.result == 0) {
                        handle.sendEmptyMessage(ADVISESUCCESS);
                    }
                }
            }
        });
        t.start();
    }

    public void initListView() {
        haveDataView = findViewById(R.id.havedata_view);
        noDataView = findViewById(R.id.nodata_view);
        pullDownView = (PullDownView) findViewById(R.id.feeds);
        pullDownView.init();
        pullDownView.setFooterView(R.layout.footer_item);
        // Each pull-down reruns operate, whose result path ends the refresh through closeDialog.
        pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                operate();
            }
        });
        listView = pullDownView.getListView();
        pullDownView.showFooterView(false);
    }

    @Override
    protected void onClickListener(int id) {
        switch (id) {
        case R.id.advise_view:
            Intent intent = new Intent(IndexActivity.this, AdviseDetailActivity.class);
            // Reads whatever adviseJsonData holds at click time, which is the freshly created
            // object until the ad request succeeds.
            intent.putExtra("link", adviseJsonData.url);
            startActivity(intent);
            break;
        default:

            break;
        }
    }

    @Override
    public int setModelId() {
        return R.layout.index;
    }

    @Override
    public int setLayoutId() {
        return R.layout.index;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configures the analytics library with debug logging on and automatic activity duration
        // tracking off, since onResume and onPause report to it directly.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("aa", "requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Only a return where both codes are 1234 closes this screen; any other return leaves it
        // open.
        if (requestCode == 1234 && resultCode == 1234) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isFirstLogin = mPre.getBoolean("IsFirstLogin", true);
        String action = getIntent().getAction();
        // Needs both the MAIN action and the IsFirstLogin flag, which reads true when never
        // stored; switch_account set to true skips only the shortcut, not the login screen.
        if (action != null && action.equals("android.intent.action.MAIN")
                && isFirstLogin) {
            boolean switchAccount = getIntent().getBooleanExtra("switch_account", false);
            if (!switchAccount) {
	            addShortcut();
            }
            
            Intent i = new Intent(IndexActivity.this, LoginTestActivity.class);
            startActivity(i);
            // The launcher start is handled once: closing the login screen comes back here.
            getIntent().setAction(null);
        }
	        // The upgrade check runs on every resume, including returns from other screens.
	        UpGradeUtil.upGrade(IndexActivity.this);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
