/*
 * Receives push-bind results as started-service intents and stores the outcome for the rest of the
 * app through GlobaleData. onStartCommand acts only on the response action whose method extra is
 * method_bind. On success it copies three ids from the JSON content into a Bundle marked bound; on
 * failure it stores empty ids marked unbound.
 */
package com.evdatra.android;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.baidu.android.common.logging.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveDialyService extends Service{
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes this a start-only service, so clients that try to bind get no
		// interface.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("aa", "LiveDialyService onCreate --------->");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system can pass when it restarts the service, leaves action
        // empty, so no branch below runs.
        String action ="";
		if(intent!=null){
		    action = intent.getAction();
		    Log.i("aa", "action:"+action);
		}
		
		if ("bccsclient.action.RESPONSE".equals(action)) {
            String method = intent.getStringExtra("method");
            if ("method_bind".equals(method)) {
                // A missing errcode extra defaults to 0 and is treated as success.
                int errorCode = intent.getIntExtra("errcode", 0);
                if (errorCode == 0) {
                    String content = intent.getStringExtra("content");
                    String appid = "";
                    String channelid = "";
                    String userid = "";

                    // A parse failure is only logged. Ids read before the failure keep their
                    // values, the rest stay empty, and the status is still stored as bound.
                    try {
                        JSONObject jsonContent = new JSONObject(content);
                        JSONObject params = jsonContent.getJSONObject("response_params");
                        appid = params.getString("appid");
                        channelid = params.getString("channel_id");
                        userid = params.getString("user_id");
                    } catch (JSONException e) {
                        Log.e("PushDemoActivity", "Parse bind json infos error: " + e);
                    }
                    Bundle bundle = new Bundle();
            		bundle.putString("appid", appid);
            		bundle.putString("channel_id", channelid);
            		bundle.putString("user_id", userid);
            		bundle.putBoolean("bind_baidu_status", true);
            		GlobaleData.setBindBaiduApiStatus(getApplicationContext(), bundle);
                    Log.i("aa", "bind baidu api success");
                } else {
                    String failMessage = "Bind Fail, Error Code: " + errorCode;
                    
                    // This code only adds a debug log; the shared failure path below still runs
                    // for it.
                    if(errorCode == 30607){
                        Log.d("aa", "update channel token-----!");
                    }
                    
                    Log.i("aa", failMessage);
                    // Failure clears all three ids and stores the status as false, overwriting an
                    // earlier successful bind.
                    Bundle bundle = new Bundle();
            		bundle.putString("appid", "");
            		bundle.putString("channel_id", "");
            		bundle.putString("user_id", "");
            		bundle.putBoolean("bind_baidu_status", false);
            		GlobaleData.setBindBaiduApiStatus(getApplicationContext(), bundle);
                }
            }
        } 

		// The superclass result keeps Service's default restart mode.
		return super.onStartCommand(intent, flags, startId);
	}
}
