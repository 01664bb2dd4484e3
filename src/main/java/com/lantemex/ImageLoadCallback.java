package com.lantemex;

import android.widget.ImageView;

/**
 * 图片加载监听处理器
 */
public interface ImageLoadCallback {
	/**
	 * 下载成功
	 * 
	 * @param view
	 * @param url
	 */
	public void onSuccess(ImageView view, String url);

	/**
	 * 下载失败
	 * 
	 * @param view
	 * @param url
	 * @param msg
	 *            错误提示
	 */
	public void onFailure(ImageView view, String url, String msg);

	/**
	 * 
	 * @param view
	 * @param url
	 * @param offset
	 *            读取百分比
	 */
	public void onProgress(ImageView view, String url, int offset);

}
