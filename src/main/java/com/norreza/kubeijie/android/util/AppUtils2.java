package com.norreza.kubeijie.android.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.norreza.kubeijie.android.widget.ConfirmDialog;

import java.io.File;

public class AppUtils2 {
    /** 获得App版本号 */
    public static String getVersionName(Context context) {
        String versionName = null;

        try {

            String pkName = context.getPackageName();

            versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /** 安装App */
    public static void installApk(Context context, File file) {
        // Does nothing if the file is missing. FLAG_ACTIVITY_NEW_TASK allows starting from a
        // context that is not an Activity.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + file.toString()),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /** 卸载App */
    public static void uninstallApp(Context context, String packageName) {
        // ACTION_DELETE with a "package:" URI asks the system to uninstall that package.
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);

        context.startActivity(intent);
    }

    /**
     * Returns null if the label cannot be read.
     */
    public static String getAppName(Context context) {
        String name = null;

        try {
            PackageManager pm = context.getPackageManager();

            name = (String) pm.getApplicationLabel(pm.getApplicationInfo(
                    context.getPackageName(), 0));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }
    
    /**
     * If the package is installed, asks whether to open it and then launches it. Otherwise, asks
     * whether to go to the app store.
     */
    public static void promptOpenApp(final Context context, final String packageName) {
        if (isAppInstalled(context, packageName)) {
            new ConfirmDialog(context, "是否打开拓课app？", new ConfirmDialog.ConfirmListener() {

                @Override
                public void onOk() {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                            packageName);

                    context.startActivity(intent);
                }

                @Override
                public void onCancel() {
                }
            }).show();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(context, "您未下载拓课App，是否跳转到应用商城？",
                    new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void onOk() {
                            openAppStore(context, packageName);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            dialog.show();
        }
    }
    
    /**
     * A NameNotFoundException means the package is not installed.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    /**
     * Always opens the same store page, whatever packageName is. If nothing can handle the URI, it
     * silently does nothing.
     */
    private static void openAppStore(Context context, String packageName) {
        Uri uri = Uri.parse("http://app.hicloud.com/app/C100121533");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }
}
