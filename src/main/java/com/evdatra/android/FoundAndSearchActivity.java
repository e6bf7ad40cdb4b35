/*
 * Hosts a three-tab screen that keeps one fragment at a time in R.id.details: tab 0 shows
 * FoundFragment to anyone, while tabs 1 and 2, search and ewm_btn require login. Login state is
 * the visibility of mJoinEvdaTra, visible when there is no token, its second element is empty or
 * the stored user name is empty; the gates here and the banner clicks in FoundActivity consult
 * only that visibility. onResume() recomputes it, and the first logged-out resume also installs a
 * launcher shortcut. The chosen tab survives recreation under "curChoice".
 */
package com.evdatra.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdatra.android.tool.UpGradeUtil;
import com.evdatra.android.view.ThirdChooseTab;
import com.evdatra.android.wxapi.AccessTokenKeeper;
import com.evdatra.android.zxing.CaptureActivity;

/**
 * @ClassName: FoundAndSearchActivity
 * @Description: 好去处
 */
public class FoundAndSearchActivity extends LiveBaseActivity {

    private ThirdChooseTab mThirdTab;
    /**
     * Public so fragments can read mJoinEvdaTra's visibility as the login flag.
     */
    public RelativeLayout mJoinEvdaTra, mSearch;
    private ImageView mEwmBtn;
    /**
     * 0, 1 or 2, set by the tab callbacks and saved under "curChoice".
     */
    private int currentTab = 0;
    private TextView loginBtn;
    private TextView registerBtn;

    /**
     * Each callback stores the tab index, then rebuilds the content through showDetails().
     */
    private ThirdChooseTab.Tabcliked tabclick = new ThirdChooseTab.Tabcliked() {

        @Override
        public void thirdTabclicked() {
            currentTab = 2;
            showDetails();
        }

        @Override
        public void secondTabclicked() {
            currentTab = 1;
            showDetails();
        }

        @Override
        public void firstTabclicked() {
            currentTab = 0;
            showDetails();
        }
    };


    @Override
    public void initPages() {
        mThirdTab = (ThirdChooseTab) findViewById(R.id.third_choose_tab);
        mThirdTab.init(currentTab);
        mThirdTab.setTabText(getString(R.string.classifica_search),getString(R.string.newsfeeds),getString(R.string.city_master));
        mThirdTab.setTabClick(tabclick);

        mSearch = (RelativeLayout) findViewById(R.id.search_layout);
        mSearch.setOnClickListener(this);

        mEwmBtn = (ImageView) findViewById(R.id.ewm_btn);
        mEwmBtn.setOnClickListener(this);

        //检测更新
        UpGradeUtil.upGrade(this);

    }


    public void addShortcut() {
        // Broadcast with the install-shortcut action that launchers listen for; the shortcut opens
        // WelcomeActivity.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        //快捷名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        //是否允许重复创建
        shortcut.putExtra("duplicate", true);
        //指定快捷方式启动的Activity，setClassName的第二个参数为完整的类名（包名+类名）
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN).setClassName(this, WelcomeActivity.class.getName());
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
        //快捷图片
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        sendBroadcast(shortcut);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // False means the shortcut has not been added; it becomes true only on the logged-out
        // paths, right after addShortcut().
        boolean switchAccount = mPre.getBoolean("switch_account", false);
        String[] token = AccessTokenKeeper.getLaifuToken(this);
        if (token == null) {
            mJoinEvdaTra.setVisibility(View.VISIBLE);

            if (!switchAccount) {
                addShortcut();
                mPre.edit().putBoolean("switch_account", true).commit();
            }
        } else {
            // An empty token[1] or an empty user name counts as logged out, exactly like a null
            // token.
            if (token[1].equals("") || GlobaleData.IsUsernameEmpty(FoundAndSearchActivity.this)) {
                mJoinEvdaTra.setVisibility(View.VISIBLE);

                if (!switchAccount) {
                    addShortcut();
                    mPre.edit().putBoolean("switch_account", true).commit();
                }
            } else {
                mJoinEvdaTra.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("curChoice", 0);
        }

        // This view must be found, and shown when logged out as onResume() does, before
        // showDetails(), which reads its visibility to decide whether login is required.
        mJoinEvdaTra = (RelativeLayout) findViewById(R.id.join_evdatra);
        String[] token = AccessTokenKeeper.getLaifuToken(this);
        mJoinEvdaTra.setVisibility(token == null || token[1].equals("") || GlobaleData.IsUsernameEmpty(this) ? View.VISIBLE : View.GONE);
        loginBtn = (TextView) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);

        registerBtn = (TextView) findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(this);

        showDetails();
    }

    /**
     * Each call builds a new fragment and replaces the current one with a fade. For tabs 1 and 2
     * while logged out, the prompt shows and the old fragment stays, though currentTab already
     * holds the new index.
     */
    private void showDetails() {
        if (currentTab == 0) {
            FoundFragment details = new FoundFragment();
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.replace(R.id.details, details);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        } else {
            if (mJoinEvdaTra.getVisibility() == View.VISIBLE) {
                alertDialog(getString(R.string.login_laifu), getString(R.string.login_laifu_notice));
            } else {
                ThirdActivity feedFragment = ThirdActivity.newInstance(currentTab);
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.details, feedFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", currentTab);
    }

    @Override
    protected void onClickListener(int which) {
        // Register and login always proceed; search and ewm_btn show the login prompt while
        // mJoinEvdaTra is visible.
        switch (which) {
            case R.id.register_btn:
                //注册
                Intent intent = new Intent(this, EmailRegisterActivity.class);
                intent.putExtra("type", "email");//邮箱注册
                startActivity(intent);
                break;

            case R.id.search_layout:

                if (mJoinEvdaTra.getVisibility() == View.VISIBLE) {
                    alertDialog(getString(R.string.login_laifu), getString(R.string.login_laifu_notice));
                } else {
                    intent = new Intent(this, ForthActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.login_btn:
                //进入登录
                intent = new Intent(this, EntryLaifuLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.ewm_btn:
                if (mJoinEvdaTra.getVisibility() == View.VISIBLE) {
                    alertDialog(getString(R.string.login_laifu), getString(R.string.login_laifu_notice));
                } else {
                    intent = new Intent(this, CaptureActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * Layout resources handed to the base activity.
     */
    @Override
    public int setModelId() {
        return R.layout.second;
    }

    @Override
    public int setLayoutId() {
        return R.layout.found_and_search;
    }
}
