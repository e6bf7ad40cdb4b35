/*
 * Measures how much memory a background-process sweep frees and reports it through a callback. run
 * samples free plus cached RAM and waits 550 ms. killBackgroundProcess then asks the system to
 * kill each listed running process outside an exclusion list. Finally it samples memory again and
 * passes the formatted gain and the kill count to SetClearResult.
 */
package com.evdatra.android;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.evdatra.android.tool.MemInfoReader;

import java.util.List;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ClearCacheTask extends TimerTask{
	Context mContext;
	private long mMemSizestart;
	private int  processCount = 0;
	private SetClearResult mResult;
	private String TAG = "ClearCacheTask";
	
	/**
	 * 定义一个接口，设置内存清理结果
	 */
	interface SetClearResult{
		public void setClearText(String freedMemory, int processCount);
	}
	
	public ClearCacheTask(Context context ,SetClearResult result){
		mContext = context;
		mResult = result;
	}
	private long getRamFreeMemSize(){
	    MemInfoReader miReader = new MemInfoReader();
	    miReader.readMemInfo();
	    return miReader.getFreeSize()+miReader.getCachedSize();
	}
	
	/**
	 * Scales a byte count to the largest unit it reaches, with one decimal up to 100 and none
	 * above. For example, 1536 gives 1.5 KB and 150 MiB gives 150 M. Anything under 1024,
	 * including a negative difference, prints as whole bytes.
	 */
	public static String convertStorage(long size) {
		long kb = 1024;
		long mb = (kb * 1024);
		long gb = (mb * 1024);

		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			return String.format(f > 100 ? "%.0f M" : "%.1f M", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else
			return String.format("%d B", size);
	}
	
	/**
	 * 清除后台正在运行的进场包名
	 */
	private void killBackgroundProcess() {
		// Reset on every sweep so the reported count covers only this one.
		processCount = 0;
		ActivityManager am = (ActivityManager)mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : processes) { 
			if(info != null && info.processName != null && info.processName.length() > 0){
				String pkgName = info.processName;
				// Core system processes and names with the listed prefix are neither killed nor
				// counted.
				if(!"system".equals(pkgName) && !"android.process.media".equals(pkgName)
						&& !"android.process.acore".equals(pkgName)
						&& !"com.android.phone".equals(pkgName)
						&& !(pkgName.startsWith("com.lefter"))
						){
					am.killBackgroundProcesses(pkgName);
					processCount++;
				}
			}
		}
		Log.i(TAG, "killBackgroundProcess ----------->");
		// 清理后释放的内存
		long freedSize = getRamFreeMemSize() - mMemSizestart;
		String freedMemory = convertStorage(freedSize);
		// Runs on whatever thread executes this TimerTask, not necessarily the UI thread.
		mResult.setClearText(freedMemory, processCount);
	}
	
	@Override
	public void run() {
		Log.i(TAG, "run ----------->");
		mMemSizestart = getRamFreeMemSize();
		try {
			Thread.currentThread().sleep(550);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		killBackgroundProcess();
	}
}
