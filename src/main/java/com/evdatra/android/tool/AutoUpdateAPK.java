/*
 * Downloads an APK from a URL on a worker thread, reports progress and errors to the UI through a
 * Handler, and starts the package installer when done. doAutoUpdate checks connectivity first,
 * then downloadTheFile takes the file name and tries external storage, falling back to the app's
 * files directory if that attempt throws. The download methods share totalLength, currentLength
 * and currentTempFilePath with the handler, which reads them to draw progress and to open the
 * finished file. Each error message shows a dialog whose button finishes the activity.
 */
package com.evdatra.android.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AutoUpdateAPK
{
	private final String TAG = "AutoUpdateAPK";
	public Activity activity = null;
	private String sFileName = "";
	private String cacheFilePath;
	private String currentTempFilePath = "";

	private final int DOWN_Progress = 1;
	private final int FAILURE = 2;
	private final int NET_NotAvailable = 4;
	private final int NET_NotWorkUrl = 5;
	private final int FILE_LengthInvalid = 6;
	private final int Activity_Finish = 7;
	private final int DOWN_Complete = 8;

	private ProgressBar pbProgressBar;
	private TextView tvProgressNum;
	public String strAPKURL;
	private long totalLength;
	private long currentLength;

	public AutoUpdateAPK(Activity activity, ProgressBar pb, TextView tv,
			String strURL)
	{
		this.activity = activity;
		pbProgressBar = pb;
		tvProgressNum = tv;
		strAPKURL = strURL;
		cacheFilePath = Environment.getExternalStorageDirectory() + "/laifu/apk/";
	}

	public void doAutoUpdate()
	{
		if (!isNetworkAvailable(activity))
			handler.sendEmptyMessage(NET_NotAvailable);
		else
			downloadTheFile(strAPKURL);
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * this object; create it on the UI thread so handleMessage can touch views while the worker
	 * thread only posts messages.
	 */
	final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == DOWN_Progress)
			{// 文件读取还未完
				// Progress is posted only after totalLength was checked to be at least 1, so the
				// divisor is never zero; e.g. 512000 of 1024000 bytes gives 50 and the text 50%
				// 500.00KB/1000.00KB.
				pbProgressBar.setProgress((int) (currentLength * 100L / totalLength));
				tvProgressNum.setText((currentLength * 100L / totalLength) + "%"
						+ "  " + String.format("%1$04.2f", (float) currentLength / 1024f) + "KB"
						+ "/"+ String.format("%1$04.2f", (float) totalLength / 1024f) + "KB");
			}
			else if (msg.what == FILE_LengthInvalid)
			{
				// Each dialog is skipped once the activity is finishing, so none is shown on a
				// window that is going away.
				if (!activity.isFinishing())
					showTipsDialog("服 务器回应的apk文件长度小于或等于0不合法!");
			}
			else if (msg.what == FAILURE)
			{
				if (!activity.isFinishing())
					showTipsDialog("下载安装包异常？");
			}
			else if (msg.what == NET_NotAvailable)
			{
				if (!activity.isFinishing())
					showTipsDialog("网络不可用,请检查网络连接!");
			}
			else if (msg.what == NET_NotWorkUrl)
			{
				if (!activity.isFinishing())
					showTipsDialog("非合法有效的apk下载地址!");
			}
			else if (msg.what == Activity_Finish)
			{
				activity.finish();
			}
			else if (msg.what == DOWN_Complete)
			{
				// 安装文件
				File myTempFile = new File(currentTempFilePath);
				// The installer is started in its own task by FLAG_ACTIVITY_NEW_TASK, so this
				// activity can finish right after.
				openFile(myTempFile);
				activity.finish();
			}
		}
	};

	private void downloadTheFile(final String sApkUrl)
	{

		// Takes the text after the last slash, e.g. .../dl/app.apk gives app.apk; with no slash
		// lastIndexOf is -1 and the whole string is used.
		sFileName = sApkUrl.substring(sApkUrl.lastIndexOf("/") + 1, sApkUrl.length());
		// Covers only creating and starting the thread; exceptions inside run are handled there.
		try
		{// 系统出现异常时也不会崩溃
			new Thread(new Runnable()
			{
				public void run()
				{
					boolean bOK = false;

					try
					{// sd
						cacheFilePath = Environment.getExternalStorageDirectory() + "/jumei/apk/";
						currentTempFilePath = cacheFilePath + sFileName;
						// Removes a file left from an earlier run so the download starts from an
						// empty file.
						delFile(currentTempFilePath);
						// down file to catch
						doDownloadTheFileToSD(sApkUrl);
						// Also reached when the SD method returns early for a non-network URL or
						// invalid length, so those cases post their own message and skip the
						// fallback.
						bOK = true;
					}
					catch (Exception e)
					{
					}

					// Any exception from the external-storage attempt, network errors included,
					// triggers a second full download into internal storage; only its failure
					// posts FAILURE.
					if (!bOK)
					{
						try
						{// rom
							cacheFilePath = activity.getFilesDir()
									.getAbsolutePath() + "/";
							currentTempFilePath = cacheFilePath + sFileName;
							delFile(currentTempFilePath);
							// down file to catch
							doDownloadTheFileToROM(sApkUrl);
						}
						catch (Exception ee)
						{
							if (!activity.isFinishing())
								handler.sendEmptyMessage(FAILURE);
						}
					}
				}
			}).start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void doDownloadTheFileToROM(final String sApkUrl) throws Exception{
		if (!URLUtil.isNetworkUrl(sApkUrl))//检查URL是否网络资源链接   
		{
			// 进行消息提示,不合法的下载地址
			handler.sendEmptyMessage(NET_NotWorkUrl);
		} else
		{
			URL myURL = new URL(sApkUrl);
			URLConnection conn = myURL.openConnection();
			conn.setDoInput(true);//是否从HttpUrlConnection读入，默认情况是true；   
			conn.connect();
			InputStream is = conn.getInputStream();
			// getContentLength returns -1 when the server sends no length, which this check treats
			// like a zero length.
			this.totalLength = conn.getContentLength();
			if (this.totalLength < 1)
			{
				// 进行消息提示
				handler.sendEmptyMessage(FILE_LengthInvalid);
				return;
			}
				
			
			if (is == null)
				throw new RuntimeException("stream is null");
			// openFileOutput writes into the app's files directory, the same place cacheFilePath
			// points to here, so currentTempFilePath names the written file.
			File path = new File(cacheFilePath);
			if (!path.exists())
				path.mkdirs();
			// 创建临时文件
			FileOutputStream fos = activity.openFileOutput(sFileName, Context.MODE_WORLD_READABLE);
			// 把数据存入路径+文件名
			currentLength = 0;
			byte buf[] = new byte[1024];
			// Reads 1 KB chunks until read returns -1, adds each count to currentLength and posts
			// one progress message per chunk.
			do
			{
				// 循环读取数据
				int numread = is.read(buf);
				if (numread <= 0)
					break;
				fos.write(buf, 0, numread);
				this.currentLength += numread;

				handler.sendMessage(handler.obtainMessage(DOWN_Progress));
			} while (true);

			// Close errors are ignored and the completion message is still sent.
			try
			{
				is.close();
				fos.close();
			}
			catch (Exception ex)
			{
			}

			// 安装下载得来的客户端
			handler.sendEmptyMessage(DOWN_Complete);
		}
	}
	
	/**
	 * Same flow as the internal-storage download but writes to currentTempFilePath directly;
	 * exceptions propagate so the caller can fall back.
	 */
	private void doDownloadTheFileToSD(final String sApkUrl) throws Exception{
		if (!URLUtil.isNetworkUrl(sApkUrl))//检查URL是否网络资源链接   
		{
			// 进行消息提示,不合法的下载地址
			handler.sendEmptyMessage(NET_NotWorkUrl);
		} else
		{
			URL myURL = new URL(sApkUrl);
			URLConnection conn = myURL.openConnection();
			conn.setDoInput(true);//是否从HttpUrlConnection读入，默认情况是true；   
			conn.connect();
			InputStream is = conn.getInputStream();
			this.totalLength = conn.getContentLength();
			if (this.totalLength < 1)
			{
				// 进行消息提示
				handler.sendEmptyMessage(FILE_LengthInvalid);
				return;
			}
				
			
			if (is == null)
				throw new RuntimeException("stream is null");
			File path = new File(cacheFilePath);
			if (!path.exists())
				path.mkdirs();
			// 创建临时文件
			File myTempFile = new File(currentTempFilePath);
			FileOutputStream fos = new FileOutputStream(myTempFile);
			// 把数据存入路径+文件名
			byte buf[] = new byte[1024];
			do
			{
				// 循环读取数据
				int numread = is.read(buf);
				if (numread <= 0)
					break;
				fos.write(buf, 0, numread);
				// Progress here is the file's size on disk after each write, not a running sum.
				this.currentLength = myTempFile.length();

				handler.sendMessage(handler.obtainMessage(DOWN_Progress));
			} while (true);

			try
			{
				is.close();
				fos.close();
			}
			catch (Exception ex)
			{
			}

			// 安装下载得来的客户端
			handler.sendEmptyMessage(DOWN_Complete);
		}
	}

	private void openFile(File f)
	{
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = getAPKMIMEType(f);
		intent.putExtra("loadapk", "loadapk");
		intent.setDataAndType(Uri.fromFile(f), type);
		activity.startActivity(intent);
	}

	public void delFile(String sFileFullPath)
	{
		File myFile = new File(sFileFullPath);
		if (myFile.exists())
		{
			myFile.delete();
		}
	}

	private String getAPKMIMEType(File f)
	{
		return "application/vnd.android.package-archive";
	}

	/**
	 * 监测当前网络状况
	 * 
	 * @return boolean
	 */
	public boolean isNetworkAvailable(Context ctx)
	{
		try
		{
			// 获得网络连接服务
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// No active network gives null and therefore false.
			return info != null && info.isConnected();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	// 显示提示信息
	public void showTipsDialog(String sMessage)
	{
		new AlertDialog.Builder(activity).setTitle("来福提示").setMessage(sMessage)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Every tip dialog ends the activity when confirmed, so each error path
						// closes the screen.
						activity.finish();
					}
				}).show();
	}
}
