/*
 * Decodes a local image file off the main thread, at the target view's size, and hands the bitmap
 * to a LocalLoadListener on the main thread. The raw AsyncTask overrides cast their Object arrays
 * and pass them to typed helpers.
 */
package com.lantemex;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

/**
 * 从本地文件加载图片
 */
public class LocalLoadTask extends AsyncTask {
	private ImageView view;
	private LocalLoadListener listener;
	private String path;

	public LocalLoadTask(ImageView view, LocalLoadListener listener) {
		this.view = view;
		this.listener = listener;
	}

	/**
	 * 按控件尺寸解码本地图片文件
	 * 
	 * @param params
	 *            第一个元素为图片文件路径
	 * @return 解码的bitmap
	 */
	protected Bitmap decodeFile(String... params) {
		Bitmap bitmap = null;
		// Kept in a field because onPostExecute receives only the bitmap, yet the listener also
		// needs the path; AsyncTask runs this before onPostExecute.
		path = params[0];
		bitmap = BitmapDecoder.decodeFile(path, view.getWidth(), view.getHeight());
		return bitmap;
	}

	protected void deliverResult(Bitmap result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onDiskComplete(view, path, result);
		}
	}

	protected void deliverProgress(Integer... values) {
		super.onProgressUpdate(values);
		if (listener != null) {
			listener.onDiskProgress(view, path, values[0]);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast holds because ImageLoader calls execute with a String array, which arrives here
		// unchanged.
		return decodeFile((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Bitmap) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d("LoadFileTask", "开始执行本地读取线程");
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		deliverProgress((Integer[]) values);
	}

	public interface LocalLoadListener{
	    public void onDiskProgress(ImageView view, String url,int offset);
	    public void onDiskComplete(ImageView view, String url,Bitmap bitmap);
	}
}
