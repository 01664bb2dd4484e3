/*
 * Starts the gallery picker or the camera and turns their results into Bitmaps or file paths. A
 * camera result is read from the Intent's "data" extra when present; otherwise it comes from a
 * fixed takePhoto.jpg under external storage that takePhoto asked the camera to write. Gallery
 * results are resolved to file paths through a ContentResolver query on the returned Uri.
 */
package com.norreza.kubeijie.android.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class PhotoUtils {

	/** 照片保存路径 */
	private static String photoPath = "/sdcard/takePhoto.jpg";

	/**
	 * 打开相册选择一张图片
	 */
	public static void pickImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 打开照相机拍照
	 */
	public static void takePhoto(Activity activity, int requestCode) {
		// The same path is rebuilt in getCameraBitmap, so both must stay in step.
		photoPath = FileUtils.getExternalStorageDir().getPath()
				+ "/takePhoto.jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without a mounted card no output file is set, and the camera returns only its small
		// "data" bitmap.
		if (FileUtils.isSdCardMounted()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(photoPath)));
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 从相册返回的Intent获取Bitmap
	 * 
	 * @param targetWidth
	 *            目标宽度
	 * @param targetHeight
	 *            目标高度
	 * @return 按指定大小压缩过的Bitmap
	 */
	public static Bitmap getBitmapFromPick(Context context, Intent data,
			int targetWidth, int targetHeight) {
		Bitmap bitmap = null;
		if (data != null) {
			Uri uri = data.getData();

			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			cursor.moveToFirst();
			// Reads the path from column index 1 of the provider's row, unlike getBitmapFromUri
			// and getPathFromPick, which look up the DATA column by name.
			String str = cursor.getString(1);
			cursor.close();
			// 获取角度
			int angle = BitmapUtils.getBitmapRotation(str);
			// 将原图压缩到指定大小
			bitmap = BitmapUtils.getScaledBitmapFromFile(str, targetWidth,
					targetHeight);
			if (bitmap.hashCode() != bitmap.hashCode()) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}

		return bitmap;
	}

	/**
	 * 从相机返回的Intent获取Bitmap
	 * 
	 * @return Intent中带回的图片, 否则为按角度旋转后的拍摄原图
	 */
	public static Bitmap getCameraBitmap(Intent data) {
		Bitmap bitmap = null;
		photoPath = FileUtils.getExternalStorageDir().getPath()
				+ "/takePhoto.jpg";
		if (data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
			bitmap = (Bitmap) data.getExtras().get("data");
		}else{
			// The saved photo is rotated by the angle read for that path. The unrotated copy is
			// recycled when rotation returned a new bitmap, and the file is then deleted, so it
			// serves one call only.
			Bitmap bitmap_normal = BitmapUtils.getBitmapFromFile(photoPath);
			bitmap = BitmapUtils.rotateBitmap(bitmap_normal,
					BitmapUtils.getBitmapRotation(photoPath));
			if (bitmap_normal.hashCode() != bitmap.hashCode()) {
				if (!bitmap_normal.isRecycled()) {
					bitmap_normal.recycle();
				}
			}
			File photoFile = new File(photoPath);
			//删除拍的照片
			photoFile.delete();
		}

		return bitmap;
	}
	
	public static Bitmap getBitmapFromUri(Context context, Intent data){
		Bitmap bitmap = null;
		if(data != null){
			Uri uri = data.getData();
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			cursor.moveToFirst();
			String str = cursor.getString(cursor
                       .getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
			bitmap = BitmapUtils.getBitmapFromFile(str);
			if(bitmap.hashCode() != bitmap.hashCode()){
				if(!bitmap.isRecycled()){
					bitmap.recycle();
				}
			}	
		}
		return bitmap;
	}

	/**
	 * 从相册返回的Intent获取图片地址
	 */
	public static String getPathFromPick(Context context, Intent data) {
		// Returns an empty string when data is null; the Uri must resolve to a row whose DATA
		// column holds the file path.
		String photoPath = "";
		
		if (data != null) {
			Uri uri = data.getData();
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			cursor.moveToFirst();
			photoPath = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
		}
		return photoPath;
	}
}
