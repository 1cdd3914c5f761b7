/*
 * onStartCommand picks the target file, goes to the foreground and queues the download with itself
 * as listener. It then records the file in files under the returned download id. The progress,
 * completion and failure callbacks find the file by that id, and completion and failure remove it.
 * The service stops only when stopIfIdle finds the map empty, so parallel downloads keep it alive
 * until the last one ends, and they share one progress notification.
 */
package com.fenrevel.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.util.XBFileUtil;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.download.DownLoadManger1;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the "url" extra in the foreground, with a progress notification, so it goes on after
 * every activity has closed (forced update). With a "name" extra it is a notice attachment, saved
 * as ATTACHMENT/name and opened; without one it is the update APK, saved in TEMP and handed to
 * the installer. A finished download also leaves a notification that opens the file.
 */
public class DownLoadService extends Service implements DownloadStatusListenerV1 {

    /**
     * One channel carries both the progress and the completion notifications; onStartCommand
     * creates it on Android O and later before the first notify.
     */
    private static final String CHANNEL = "download";
    /**
     * All downloads post progress under this single id, so the newest update replaces the
     * notification.
     */
    private static final int PROGRESS_ID = 1;

    /**
     * The file of each running download, by download id.
     */
    private final Map<Integer, File> files = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra("url");
        // A start with no intent or no url ends the service unless a download is still running.
        if (TextUtils.isEmpty(url)) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        String name = intent.getStringExtra("name");
        File file;
        if (name != null) {
            // The name is used as given for the file name inside ATTACHMENT.
            file = new File(SDCardConstant.ATTACHMENT, name);
        } else {
            String last = Uri.parse(url).getLastPathSegment();
            // A url ending in /app-v2.apk saves to TEMP/app-v2.apk, while /download?id=3 has the
            // last segment "download" and falls back to update.apk.
            file = new File(SDCardConstant.TEMP, last != null && last.endsWith(".apk") ? last : "update.apk");
        }
        // Missing folders are created so the downloader can write the file.
        file.getParentFile().mkdirs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        // The service becomes foreground with a 0% notification before anything is queued.
        startForeground(PROGRESS_ID, progress(file.getName(), 0));
        try {
            // The returned id is the key every callback uses to find this file.
            files.put(DownLoadManger1.getInstance().addDownloadTask(url, file.getAbsolutePath(), this), file);
        } catch (IllegalArgumentException e) {
            XBToastUtil.showToast(this, "下载地址无效");
            // Nothing was added to files, so the service stops unless another download is still
            // running.
            stopIfIdle();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
        File file = files.get(request.getDownloadId());
        // Only downloads this service queued are shown; progress runs from 0 to 100.
        if (file != null) {
            notificationManager().notify(PROGRESS_ID, progress(file.getName(), progress));
        }
    }

    @Override
    public void onDownloadComplete(DownloadRequest request) {
        // Removed before stopIfIdle, so a finished download no longer keeps the service alive.
        File file = files.remove(request.getDownloadId());
        if (file != null) {
            Intent open = openIntent(file);
            // The completion id is the download id plus 1, so download 5 posts as 6. The
            // PendingIntent request code is the download id, so each file keeps its own intent.
            notificationManager().notify(request.getDownloadId() + PROGRESS_ID, new NotificationCompat.Builder(this, CHANNEL)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(file.getName())
                    .setContentText("下载完成，点击打开").setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(this, request.getDownloadId(), open,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build());
            try {
                // The file also opens at once; if no app can handle it, only the toast shows, and
                // the notification stays for a later try.
                startActivity(open);
            } catch (Exception e) {
                XBToastUtil.showToast(this, "没有可以打开此文件的应用");
            }
        }
        stopIfIdle();
    }

    @Override
    public void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage) {
        File file = files.remove(request.getDownloadId());
        if (file != null) {
            // The partial file is deleted, so a later attempt starts fresh.
            file.delete();
            XBToastUtil.showToast(this, file.getName() + " 下载失败");
        }
        stopIfIdle();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private android.app.Notification progress(String name, int progress) {
        // Ongoing, so it cannot be swiped away while running; the bar is determinate out of 100.
        return new NotificationCompat.Builder(this, CHANNEL).setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(name).setContentText("正在下载 " + progress + "%")
                .setProgress(100, progress, false).setOngoing(true).build();
    }

    /**
     * Views the file through the FileProvider; an APK goes to the installer.
     */
    private Intent openIntent(File file) {
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider", and the file must lie under its configured paths, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        String type = file.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : XBFileUtil.getMimeType(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // NEW_TASK is needed because the start comes from a service, not an activity; the read
        // grant lets the viewer open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private void stopIfIdle() {
        if (files.isEmpty()) {
            // This removes the progress notification; completion notifications use other ids and
            // stay.
            stopForeground(true);
            stopSelf();
        }
    }
}
