/*
 * Downloads an APK into an app directory in one of two modes. Normally it shows progress and then
 * an install prompt in notifications. For a forced update it shows a system-alert progress dialog
 * instead, starts the install when the download completes and exits the app. forceUpdate belongs
 * to the service and is overwritten by each start command, so the latest intent decides how every
 * pending callback behaves. taskIds maps each apk url to its notification id, and the url doubles
 * as the callback key.
 */
package com.norreza.kubeijie.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.net.RequestManager;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.util.AppUtils;
import com.norreza.kubeijie.android.util.DownloadNotifier;
import com.norreza.kubeijie.android.util.FileUtils;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.widget.UpdateProgressDialog;

import java.io.File;
import java.util.HashMap;

public class UpdateService extends BaseDownloadService implements RequestManager.UploadCallback {

    private HashMap<String, Integer> taskIds;
    private DownloadNotifier notifier;

    /**
     * Zero means no id has been handed out yet.
     */
    private int idCounter = 0;
    private int forceUpdate;//标志位是否是强制更新

    //更新进度弹框
    private UpdateProgressDialog progressDialog;

    private int newNotificationId() {
        return (int) (System.currentTimeMillis() % 100000);
    }

    private String getApkPath(String dirName) {
        return FileUtils.getDir(this, dirName, true)
                .getPath();
    }

    @Override
    public void onResponse(RequestTask result) {

    }

    @Override
    public void onUploadSuccess(int progress, String path, String apkName, String url) {
        // As in plain downloads, only multiples of ten below 100 are shown, either in the dialog
        // or in the notification.
        if (progress < 100 && progress % 10 == 0) {
            if (forceUpdate > 0)
                progressDialog.setProgress(progress);
            else
                notifier.updateProgress(progress, apkName, taskIds.get(url));
        } else if (progress >= 100) {
            // Order matters: the installer is started before the dialog is closed and the app is
            // exited.
            if (forceUpdate > 0) {
                AppUtils.installApk(this, new File(path));
                progressDialog.cancel();
                WKApplication.getInstance().exitApp();
            } else
                notifier.showApkInstallNotification(new File(path), apkName,
                        taskIds.get(url));
            // Runs in both modes, so a url can be downloaded again afterwards.
            taskIds.remove(url);
        }
    }

    @Override
    public void onUploadFailure(String path, String apkName, String url) {
        // A forced update that fails exits the app without showing an error or removing the map
        // entry.
        if (forceUpdate > 0) {
            WKApplication.getInstance().exitApp();
        } else {
            LogUtils.logError(this.getClass().getName(), path);
            // remove returns the id it dropped, so lookup and cleanup happen in one step.
            notifier.showErrorNotification(apkName, taskIds.remove(url));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        progressDialog = new UpdateProgressDialog(this);
        // A system-alert window type lets the dialog appear from a service that has no activity
        // window; this needs the system alert window permission.
        progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        notifier = new DownloadNotifier(this);
        taskIds = new HashMap<String, Integer>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an SD card or with a null redelivered intent, the command does nothing.
        if (FileUtils.isSdCardMounted() && intent != null) {
            String apkName = intent.getStringExtra("appname");
            String apkUrl = intent.getStringExtra("appurl");
            String dirName = intent.getStringExtra("dirname");
            forceUpdate = intent.getIntExtra("force_update", 0);
            // Only the first command takes an id from the clock; later ones count up from it. For
            // example, 4321 is followed by 4322, and the counter advances even when the url turns
            // out to be a duplicate.
            if (idCounter == 0)
                idCounter = newNotificationId();
            else
                idCounter += 1;
            // A url that is already downloading is skipped, so it gets no second dialog or
            // notification.
            if (!taskIds.containsKey(apkUrl)) {
                taskIds.put(apkUrl, idCounter);
                if (forceUpdate > 0) {//强制更新,弹出更新框
                    progressDialog.show();
                } else
                    notifier.startNotification(apkName, idCounter);
                download(apkUrl, getApkPath(dirName), apkName, apkUrl, this);
            }
        }
        return Service.START_NOT_STICKY;
    }
}
