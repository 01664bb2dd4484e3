/*
 * Fetches the image for one URL off the main thread, from the disk cache when it has an entry,
 * otherwise by HTTP GET, and decodes it to a bitmap. loadInBackground tries the download with two
 * different request headers and stops at the first non-null bitmap. Downloaded bytes go either
 * into the disk cache and are decoded back from it, or into a memory buffer when the disk cache is
 * off. Progress percentages and the final bitmap, null on any failure, reach the NetLoadListener
 * through AsyncTask's main-thread callbacks.
 */
package com.lantemex;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.norreza.kubeijie.android.util.FileUtils;
import com.norreza.kubeijie.android.util.LogUtils;

import b.a.a_2;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 加载网络图片，可以缓存图片
 */
public class NetLoadTask extends AsyncTask {
	private ImageView view;
	/**
	 * Decides only where downloaded bytes go; a disk-cache entry is read whatever this is set to.
	 */
	private boolean useDiskCache;
	private String url; // 网络地址
	/**
	 * Takes effect only when the download is buffered in memory; the disk-cache decodes always use
	 * the view's size.
	 */
	private int reqSize; // 指定解码尺寸, 小于等于0时按控件尺寸解码
	private NetLoadListener listener;
	private a_2 diskCache; // 硬盘缓存

	public NetLoadTask(ImageView view, a_2 diskCache,
			boolean useDiskCache, int reqSize, NetLoadListener listener) {
		this.view = view;
		this.useDiskCache = useDiskCache;
		this.reqSize = reqSize;

		// 本地硬盘缓存对象
		this.diskCache = diskCache;
		this.listener = listener;
	}

	/**
	 * 使用不同的Header类型下载获取图片
	 */
	private Bitmap downloadWithHeader(String key, String value) {
		Bitmap bitmap = null;
		FileInputStream fs = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream os = null;
		try {
			// Checked before any network access, whatever useDiskCache is, keyed by the
			// URL-encoded address.
			a_2.c snapshot = diskCache.a(encodeUrl(url));

			// 本地有缓存，读取本地
			if (snapshot != null) {
				fs = (FileInputStream) snapshot.a(0);
				bitmap = BitmapDecoder.decodeStream(fs, view.getWidth(),
								view.getHeight());
				diskCache.b();

			} else {
				Log.d("LoadNetTask", "开始网络下载");
				URL u = new URL(url);
				conn = (HttpURLConnection) u.openConnection();
				conn.setRequestProperty( key, value);
				conn.setConnectTimeout(20000);
				conn.setRequestMethod("GET");

				int code = conn.getResponseCode();
				Log.e("LoadNetTask", "请求返回码：" + code);
				// Any other status leaves bitmap null, which makes loadInBackground retry with the
				// other header.
				if (code == HttpURLConnection.HTTP_OK) {// 请求返回码为200，
					int loaded = 0; // 已下载字节数
					int percent = 0; // 百分制 100

					int contentLength = conn.getContentLength(); // 获得文件总长度
					// 将获取到的文件数据进行本地缓存处理
					a_2.a_3 editor = null;

					ByteArrayOutputStream baos = null;

					if (useDiskCache) {
						editor = diskCache.b(encodeUrl(url));
						os = editor.a(0);// 向本地磁盘写入本地缓存文件
					} else {
						LogUtils.logError("不做本地缓存");
						baos = new ByteArrayOutputStream();
					}

					in = conn.getInputStream();// 获取网络输入流

					byte[] buf = new byte[1024];
					int len = -1;
					while ((len = in.read(buf)) != -1) {
						loaded += len;
						// With contentLength 2048, the first 1024-byte read gives 50 and the
						// second gives 100, so progress is published only when the whole percent
						// rises. If the server sends no length, getContentLength returns -1, temp
						// stays negative and nothing is published. The product stays in int range
						// only while loaded is under 21474836 bytes.
						int temp = loaded * 100 / contentLength;
						if (percent < temp) {
							percent = temp;
							publishProgress(new Integer[] { percent });
						}

						if (useDiskCache) {
							os.write(buf, 0, len);
						} else {
							baos.write(buf, 0, len);
						}

					}

					// The disk copy is committed here because the bitmap is read back from the
					// cache just below.
					if (editor != null) {
						os.flush();
						editor.a();// 保存到本地硬盘缓存
						diskCache.b();
					} else {
						baos.flush();
					}

					in.close();
					conn.disconnect();

					// 再用文件系统流转成图片
					if (useDiskCache) {
						fs = (FileInputStream) diskCache.a( encodeUrl(url)).a(0);
						// Both branches decode at the view's size, so reqSize has no effect on
						// this path.
						if (reqSize <= 0) {
							bitmap = BitmapDecoder.decodeStream(fs,
									view.getWidth(), view.getHeight());
						} else {
							bitmap = BitmapDecoder.decodeStream(fs,
									view.getWidth(), view.getHeight());
						}
					} else {
						byte[] imgs = baos.toByteArray();
						if (reqSize <= 0) {
							bitmap = BitmapDecoder.decodeBytes(imgs,
									view.getWidth(), view.getHeight());
						} else {
							bitmap = BitmapDecoder.decodeBytes(imgs,
									reqSize);
						}
					}

				}
			}
		} catch (Exception exc) {
			// Any exception lands here with bitmap still null, which counts as a failed attempt.
			exc.printStackTrace();
		} finally {
			FileUtils.closeQuietly(fs);
			FileUtils.closeQuietly(os);
			FileUtils.closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bitmap;
	}

	private String encodeUrl(String url) {
		return URLEncoder.encode(url);
	}

	protected Bitmap loadInBackground(String... params) {
		url = params[0];
		Bitmap result = null;
		String typeDirect = "Content-Type";// 第一个请求头类型
		String formerType = "application/x-www-form-urlencoded";

		String typeIndirect = "User-agent";// 第二个请求头类型
		String latterType = "effen-ImageLoader";

		// Attempt 0 sends a form Content-Type and attempt 1 a custom User-agent. The result is
		// null only if both attempts fail.
		int i = 0;
		while (i < 2) {
			switch (i) {
			case 0:
				result = downloadWithHeader(typeDirect, formerType);
				break;
			case 1:
				result = downloadWithHeader(typeIndirect, latterType);
				break;
			}
			if (result != null) {
				break;
			}
			i++;
		}
		return result;
	}

	protected void deliverResult(Bitmap result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onNetworkComplete(view, url, result);
		}
	}

	protected void deliverProgress(Integer... values) {
		super.onProgressUpdate(values);
		if (listener != null) {
			listener.onNetworkProgress(view, url, values[0]);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The String array handed to execute by ImageLoader arrives here unchanged, so the cast
		// holds.
		return loadInBackground((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Bitmap) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d("LoadNetTask", "开始执行网络下载线程");
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		// publishProgress above is always given an Integer array, so this cast holds.
		deliverProgress((Integer[]) values);
	}

	public interface NetLoadListener{
	    public void onNetworkProgress(ImageView view, String url,int offset);
	    public void onNetworkComplete(ImageView view, String url, Bitmap bitmap);
	}
}
