/*
 * Reacts to download-complete broadcasts for the app update. It compares the broadcast's download
 * id with the id stored under "downloadid" in the config preferences. On a match it asks
 * DownloadManager for the local file name and starts a package-install view of that file in a new
 * task. A null query cursor instead shows a toast asking the user to tap to install. Any exception
 * is swallowed.
 */
package com.torritro.shop.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.torritro.shop.WkdApplication;

/**
 * App下载安装
 */
public class AppDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, while a missing stored id gives 0, so a broadcast without an
        // id never matches an unset stored id.
        long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);//获取downloadId
        // Goes through getInstance so the preferences binding exists, then reads the raw
        // SharedPreferences because PrefsStore has no long getter.
        final long appUpdateDownloadId = AppConfig.getInstance().prefs.prefs.getLong("downloadid", 0);//SharePreference的
        try {
            if (appUpdateDownloadId == downloadApkId) {
                //触发Install Intent
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);//获取DownloadManager
                Intent appInstallIntent = new Intent(Intent.ACTION_VIEW);
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadApkId);
                Cursor cursor = downloadManager.query(query);
                if (cursor != null) {
                    // If the cursor has no rows, getString below throws and the catch ends
                    // handling with neither an install screen nor a toast.
                    cursor.moveToFirst();
                    String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    appInstallIntent.setDataAndType(Uri.parse("file://" + uriString), "application/vnd.android.package-archive");//设置data和type
                    // Needed because a receiver's context is not an Activity, and starting an
                    // activity from it requires a new task.
                    appInstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//在新任务中启动
                    context.startActivity(appInstallIntent);//开启activity
                } else {
                    Toast.makeText(WkdApplication.getInstance(), "下载完毕, 请点击应用安装", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {

        }
    }
}
