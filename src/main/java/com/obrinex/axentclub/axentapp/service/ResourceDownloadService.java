/*
 * Downloads a resource file through the system DownloadManager, following the same flow as
 * AppUpdateService. onStartCommand reads the URL and enqueues a download unless the one recorded
 * under resource_download_id is still running. The receiver registered in onCreate matches
 * completion broadcasts against that id. onDownloadComplete then clears the id, logs the file's
 * path and stops the service. Nothing is verified or opened.
 */
package com.obrinex.axentclub.axentapp.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import app.util.AppPreferences;
import app.util.LogUtil;

public class ResourceDownloadService extends Service {
    private DownloadManager downloadManager;
    private String downloadUrl;

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                final String action = intent.getAction();
                LogUtil.logInfo("ResourceDownloadService", "action:" + action);
                if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
                {
                    final long downLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    // Completions whose id differs from the one startDownload stored are logged
                    // and ignored.
                    final long mydownLoadId = AppPreferences.getInstance().getLong("resource_download_id");
                    LogUtil.logInfo("ResourceDownloadService", "downLoadId=" + downLoadId + ", mydownLoadId=" + mydownLoadId);
                    if(downLoadId == mydownLoadId) {
                        onDownloadComplete(downLoadId);
                    }
                }
            }catch(Exception e){e.printStackTrace();}
        }
    };
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void onDownloadComplete(long downloadId){
        // Clearing the id first keeps isDownloading from blocking later starts, whether or not a
        // file URI is found.
        AppPreferences.getInstance().putLong("resource_download_id", 0);
        final Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
        if(uri == null){
            stopSelf();
            return;
        }
        // The path is only logged. The file stays wherever DownloadManager placed it.
        final String path = uri.getPath();
        LogUtil.logInfo("ResourceDownloadService", "path=" + path);
        stopSelf();
	}
	
	private boolean isDownloading(){
		final long downLoadId = AppPreferences.getInstance().getLong("resource_download_id");
		// Only a stored positive id in STATUS_RUNNING counts as busy. Pending or paused downloads
		// do not block a new start.
		if(downLoadId > 0){
			final DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downLoadId);
			query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
			final Cursor cursor = downloadManager.query(query);
			try{
				if(cursor != null && cursor.getCount() > 0){
					if(cursor.moveToFirst()){
						LogUtil.logInfo("ResourceDownloadService", "正在下载...");
						return true;
					}
				}
			}finally{
				// The cursor is closed on every path out of the try block.
				if(cursor != null){
					cursor.close();
				}
			}
		}
		return false;
	}
	
	private void startDownload(){
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
        // 允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
        request.allowScanningByMediaScanner();
        // 设置通知的显示类型，下载进行时和完成后显示通知
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 设置通知栏的标题，如果不设置，默认使用文件名
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        fileName = "AXENT_" + fileName;
        request.setTitle(fileName);
        // 设置通知栏的描述
        request.setDescription(getResources().getString(2131493199));
        // 设置下载文件保存的路径和文件名
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // 添加一个下载任务
        final long downLoadId = downloadManager.enqueue(request);
        //记录当前下载ID
        AppPreferences.getInstance().putLong("resource_download_id", downLoadId);
        LogUtil.logInfo("ResourceDownloadService", "start download, downLoadId=" + downLoadId);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.logInfo("ResourceDownloadService", "onCreate");
		downloadManager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
		final IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // The receiver is registered for the service's lifetime and unregistered in onDestroy.
        // Notification clicks are only logged.
        registerReceiver(downloadReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.logInfo("ResourceDownloadService", "onDestroy");
		unregisterReceiver(downloadReceiver);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.logInfo("ResourceDownloadService", "onStartCommand");
		// A running download makes the new request be ignored while the service stays alive for
		// that download's completion.
		if(isDownloading()){
			return START_NOT_STICKY;
		}
		if(intent == null){
            stopSelf();
            return START_NOT_STICKY;
		}
        // A null intent or an empty "resource_download_url" stops the service without enqueueing
        // anything.
        downloadUrl = intent.getStringExtra("resource_download_url");
        if(TextUtils.isEmpty(downloadUrl)){
        	stopSelf();
        	return START_NOT_STICKY;
        }
        startDownload();
		return START_NOT_STICKY;
	}
    
}
