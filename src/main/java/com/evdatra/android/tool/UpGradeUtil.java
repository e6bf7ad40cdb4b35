/*
 * Asks the server's app/version endpoint on a background thread whether an upgrade is offered and,
 * if so, shows an upgrade dialog. The public static fields hold the shared state. upGrade fills
 * them, the worker thread replaces jsonData with the parsed reply, and the dialogs read
 * jsonData.entity and contextThis. On a successful reply with result 0, the worker posts message
 * 100 to handle, which picks the forced or optional dialog.
 */
package com.evdatra.android.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evdatra.android.CheckUpgradeActivity;
import com.evdatra.android.net.DefaultTools;
import com.evdatra.android.net.LaifuConnective;
import com.evdatra.android.parser.DefaultJSONData;
import com.evdatra.android.parser.UpgradeJsonData;
import com.evdatra.android.tools.ActivityManagerTool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 升级工具类UpGradeUtil
 */
public class UpGradeUtil {
	public static ArrayList<DefaultJSONData> list;
	public static HashMap<String, String> map;
	public static UpgradeJsonData jsonData;
	public static String url;
	public static Thread t ;
	public static Context contextThis;
	
	/**
	 * Each call overwrites every static field and starts a fresh thread. With no network it only
	 * reports the error.
	 */
	public static void upGrade(Context context){
		contextThis = context;
	    if (!DefaultTools.isAccessNetwork(contextThis)) {
	        DefaultTools.netErrorToBack(contextThis);
	    } else {
	    	jsonData = new UpgradeJsonData();
	    	url =Constant.URL_PREFIX  + "app/version";
	    	map = new HashMap<String, String>();
		    list = new ArrayList<DefaultJSONData>();
		    t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Only a return of 1 counts as success. The map is empty, so the GET request
					// carries no parameters, and parsed entries land in list.
					int result = LaifuConnective.getServiceHttpData(contextThis, url, map,jsonData, list, false,false, "get");
					Log.i("aa", "result-->"+result);
					if(result==1){
						if(list.size()>0){
							// Swaps the empty parser object for the first parsed entry, so the
							// handler and dialogs read the server's data.
							jsonData = (UpgradeJsonData) list.get(0);
							Log.i("aa", "jsonData.result:"+jsonData.result);
							if(jsonData.result==0){
								// handleMessage never checks the message code, so the 100 only
								// signals that a reply arrived.
								handle.sendEmptyMessage(100);
							}
						}
					}
				}
			});
		    t.start();
	    }
	}

	/**
	 * 强制更新
	 */
	private static void showUpgradeDlgForce(){
		AlertDialog.Builder adbuilder = new AlertDialog.Builder(contextThis);
    	adbuilder.setTitle("来福提示：");
    	adbuilder.setMessage(jsonData.entity.description); 
    	adbuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// Cancelling a forced update exits the app through ActivityManagerTool instead of
    			// just closing the dialog.
    			ActivityManagerTool.getActivityManager().exit();   			
    		}
    	});
    	adbuilder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			Intent intent = new Intent();
    			if(jsonData.entity.url!=null){
    				intent.putExtra("url", jsonData.entity.url);
    			}
    			intent.setClass(contextThis, CheckUpgradeActivity.class);
    			// The context may not be an Activity, so the new-task flag is needed to start the
    			// activity from it.
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			contextThis.startActivity(intent);
    			
    		}
    	});
    	
    	// With cancelling disabled, the back key cannot close the dialog, so the user must choose
    	// a button.
    	adbuilder.setCancelable(false);
    	AlertDialog d = adbuilder.create();
    	d.show();
	}

	/**
	 * 非强制更新
	 */
	private static void showUpgradeDlgNOForce() {
		
    	AlertDialog.Builder adbuilder = new AlertDialog.Builder(contextThis);
    	adbuilder.setTitle("来福提示：");
    	adbuilder.setMessage(jsonData.entity.description); 
    	// The listener is empty, so this button only closes the dialog.
    	adbuilder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    		}
    	});
    	adbuilder.setPositiveButton("立即升级 ", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			Intent intent = new Intent();
    			if(jsonData.entity.url!=null){
    				intent.putExtra("url", jsonData.entity.url);
    			}
    			intent.setClass(contextThis, CheckUpgradeActivity.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			contextThis.startActivity(intent);
    			
    		}
    	});
    	
    	adbuilder.setCancelable(false);
    	AlertDialog d = adbuilder.create();
    	d.show();
	}
	
	/**
	 * Created without a Looper argument, this Handler runs on the thread whose class
	 * initialization creates it.
	 */
	public static Handler handle = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("aa", "请求升级");
		// force_update is checked first, so should_update is ignored when an update is forced. If
		// neither flag is set, nothing is shown.
		if(jsonData.entity.force_update){
			
			showUpgradeDlgForce();
		}else{
			if(jsonData.entity.should_update){
				
				showUpgradeDlgNOForce();
			}
		
		}
			
		};
	
	};

}
