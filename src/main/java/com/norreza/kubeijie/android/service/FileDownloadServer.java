/*
 * Downloads files described by the "url", "name" and "paths" intent extras, with one notification
 * per url. taskIds maps each url to its notification id. The url is also passed as the callback
 * uri, so progress, success and failure callbacks find their notification through that same key. A
 * start request for a url already in the map is ignored. Each finished or failed download removes
 * its entry, and the service stops itself once the map is empty.
 */
package com.norreza.kubeijie.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norreza.kubeijie.android.net.RequestManager;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.util.DownloadNotifier;
import com.norreza.kubeijie.android.util.FileUtils;

import java.io.File;
import java.util.HashMap;

public class FileDownloadServer extends BaseDownloadService implements RequestManager.UploadCallback {

    /**
     * Holds only downloads in flight; an entry is removed on success or failure.
     */
    private HashMap<String, Integer> taskIds;

    private DownloadNotifier notifier;

    private int newNotificationId() {
        // Keeps the last five digits of the clock, so a time ending in ...23456 gives id 23456 and
        // every id falls in 0..99999.
        return (int) (System.currentTimeMillis() % 100000);
    }

    private void startDownload(String downLoadUrl, String savePath, String fileName) {
        // The map entry must already exist here, because the notification id is read from it.
        notifier.startNotification(fileName, taskIds.get(downLoadUrl));
        download(downLoadUrl, savePath, fileName, downLoadUrl, this);
    }

    @Override
    public void onResponse(RequestTask result) {

    }

    @Override
    public void onUploadSuccess(int progress, String path, String apkName, String uri) {
        // Only whole multiples of ten below 100 refresh the notification, which limits
        // notification updates to at most ten per download.
        if (progress < 100 && progress % 10 == 0) {
            notifier.updateProgress(progress, apkName, taskIds.get(uri));
        } else if (progress >= 100) {
            try {
                notifier.showDocNotification(new File(path), apkName, taskIds.get(uri));
                taskIds.remove(uri);
                if (taskIds.isEmpty())
                    stopSelf();
            } catch (Exception e) {
                return;
            }
        }
    }

    @Override
    public void onUploadFailure(String path, String apkName, String uri) {
        notifier.showErrorNotification(apkName, taskIds.get(uri));
        taskIds.remove(uri);
        if (taskIds.isEmpty())
            stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        taskIds = new HashMap<String, Integer>();
        notifier = new DownloadNotifier(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a mounted SD card, or on a restart with a null intent, nothing is downloaded.
        if (!FileUtils.isSdCardMounted() || intent == null)
            return Service.START_NOT_STICKY;

        String downLoadUrl = intent.getStringExtra("url");
        String fileName = intent.getStringExtra("name");
        String savePath = intent.getStringExtra("paths");

        // Prevents a second notification and download for a url that is already being fetched.
        if (!taskIds.containsKey(downLoadUrl)) {
            taskIds.put(downLoadUrl, newNotificationId());
            startDownload(downLoadUrl, savePath, fileName);
        }

        return Service.START_NOT_STICKY;
    }
}
