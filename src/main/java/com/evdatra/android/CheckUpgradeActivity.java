/*
 * Downloads and installs a newer APK whose address arrives in the "url" intent extra, with
 * AutoUpdateAPK showing progress in this screen's bar and number text; analytics sessions are
 * reported on resume and pause.
 */
package com.evdatra.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.tool.AutoUpdateAPK;
import com.umeng.analytics.MobclickAgent;

public class CheckUpgradeActivity extends Activity {
	public static final String GOOGLE_VOICE_TAG = "googlevoice";

	public String voice;

	public String apkUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version);
		
		((TextView)findViewById(R.id.vermsg)).setText("检测到新版本 正在下载安装包...");
		
		// A missing extra leaves apkUrl null, and it is handed to AutoUpdateAPK unchanged.
		apkUrl = getIntent().getStringExtra("url");
		// Without network the download never starts and only the network error handler runs.
		if(!DefaultTools.isAccessNetwork(this)){
			DefaultTools.netErrorToBack(this);
		}else{
			ProgressBar pbProgressBar = (ProgressBar)findViewById(R.id.progress);
			TextView tvProgressNum = (TextView)findViewById(R.id.progressNum);
			
			new AutoUpdateAPK(this, pbProgressBar, tvProgressNum, apkUrl).doAutoUpdate();
		}
		
		
		
	}
	
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
}
