/*
 * Drives one status-bar notification through a download. startNotification builds it with a custom
 * progress layout and posts it, and updateProgress redraws the bar and text. When the download
 * ends, the doc, APK or error method replaces the content. All of these share the notification and
 * manager created in startNotification, so it must run first on each instance. Later calls must
 * pass the same notifyId to update that entry rather than post a new one.
 */
package com.norreza.kubeijie.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.norreza.kubeijie.android.R;

import java.io.File;

public class DownloadNotifier {

	private NotificationManager notificationManager;

	private Notification notification;
	private Context context;
	

	public DownloadNotifier(Context context) {
		this.context = context;
	}


	/**
	 * 更新通知栏的进度
	 * @param rate 下载进度百分比
	 * @param fileName 文件名
	 * @param notifyId 通知唯一标示
	 */
	public void updateProgress(int rate, String fileName, int notifyId) {
			// The bar's maximum is 100, so rate is a percentage. The title repeats it, e.g. the
			// file name, the downing string, then "40%".
			notification.contentView.setProgressBar(R.id.progressBar, 100, rate,
					false);
			notification.contentView.setTextViewText(R.id.title,
					fileName + context.getString(R.string.downing) + rate + "%");
			notification.contentView.setImageViewResource(R.id.icon, R.drawable.app_icon);
			notificationManager.notify(notifyId, notification);
	}


	/**
	 * 显示下载成功之后的Doc通知
	 * @param file 下载的文件
	 * @param fileName 格式如 666.doc 的文件名
	 */
	public void showDocNotification(File file, String fileName, int notifyId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The extension match ignores case. Only doc and docx get a Word MIME type; anything else
		// gets a wildcard type so the system offers any viewer.
		String docType = StringUtils.getFileExtension(fileName).toLowerCase();
		if (docType.equals("doc")) {
			intent.setDataAndType(Uri.fromFile(file), "application/msword");
		} else if (docType.equals("docx")) {
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		} else {
			// unknown file
			intent.setDataAndType(Uri.fromFile(file), "*/*");
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notification.icon = R.drawable.app_icon;
		// Sound plays when the finished notification is posted.
		notification.defaults = Notification.DEFAULT_SOUND;
		// setLatestEventInfo replaces the custom progress view with the standard title-and-text
		// layout; tapping opens the file with ACTION_VIEW.
		notification.setLatestEventInfo(context, fileName,
				context.getString(R.string.downend), pendingIntent);
		notificationManager.notify(notifyId, notification);
	}


	/**
	 * 初始化并显示下载进度通知
	 * 
	 * @param title
	 */
	public void startNotification(String title, int notifyId) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		// Auto-cancel removes the entry once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 设置Notification的显示图标
		notification.icon = R.drawable.app_icon;
		notification.tickerText = title + context.getString(R.string.start_down);
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.layout_notification);
		notification.contentView.setProgressBar(R.id.progressBar, 100, 0, false);
		notification.contentView.setTextViewText(R.id.title,
				title + context.getString(R.string.downing) + "0%");
		// 设置Notification的显示图标
		notification.contentView.setImageViewResource(R.id.icon, R.drawable.app_icon);
		notificationManager.notify(notifyId, notification);
	}

	
	/**
	 * 显示下载OK通知，并且安装APK
	 * @param file 下载的APK文件
	 * @param fileName 文件名
	 * @param notifyId 通知唯一标示
	 */
	public void showApkInstallNotification(File file, String fileName, int notifyId) {
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		notification.icon = R.drawable.app_icon;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(context, fileName,
				context.getString(R.string.downend), pendingIntent);
		notificationManager.notify(notifyId, notification);
		// Besides offering the tap action, this hands the file to AppUtils.installApk right away.
		AppUtils.installApk(context, file);
	}

	
	/**
	 * 下载出错时更改通知栏状态
	 * @param fileName 文件名
	 * @param notifyId 通知唯一标示
	 */
	public void showErrorNotification(String fileName, int notifyId) {
		notification.icon = R.drawable.app_icon;
		// A null intent means tapping the error notification opens nothing.
		notification.setLatestEventInfo(context, fileName,
				context.getString(R.string.downerror), null);
		notificationManager.notify(notifyId, notification);
	}
}
