/*
 * Decodes, rotates and saves images while trying to keep memory use down. There are two decoding
 * paths. getBitmapFromFile picks a sample size from the file's byte length compared with the heap
 * limit. getScaledBitmapFromFile first reads only the image bounds, then samples so the result
 * fits a target width and height. getBitmapRotation turns the EXIF orientation into degrees that
 * rotateBitmap can apply, and saveBitmap writes a bitmap to the app's image directory on external
 * storage. Failures are caught and reported as null, 0 or an empty path rather than thrown.
 */
package com.norreza.kubeijie.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.norreza.kubeijie.android.constant.PathConfig;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片相关的工具类
 * 
 */
public class BitmapUtils {

	/**
	 * Divides the file size in KiB by the heap unit, then rounds down to an even number, with 0
	 * and 1 both giving 1. Example: a 128 MiB heap gives a unit of 119, so a 1,000,000-byte file
	 * gives 976 / 119 = 8 and a sample size of 8. A quotient of 5 would become 4.
	 */
	private static int calculateSampleSize(long size) {
		long unit = getMaxMemoryUnit();
		int temp = (int) (size / 1024 / unit);
		int sampleSize = 1;

		if (temp == 0 || temp == 1) {
			sampleSize = 1;
		} else if (temp % 2 == 0) {
			sampleSize = temp;
		} else {
			sampleSize = temp - 1;
		}
		LogUtils.logError("size" + sampleSize);
		return sampleSize;
	}

	private static long getMaxMemoryUnit() {
		// One unit is the maximum heap in KiB divided by 1100, so a larger heap allows a larger
		// file before sampling starts. For example, 134217728 / 1024 / 1100 = 119.
		long unit = Runtime.getRuntime().maxMemory() / 1024 / 1100;
		return unit;
	}

	/**
	 * 图片旋转
	 * 
	 * @param bitmap
	 *            原图
	 * @param rotate
	 *            旋转角度
	 * @return 旋转后的图片，失败返回null
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, float rotate) {
		Bitmap mBitmap = null;
		try {
			// 获得Bitmap的高和宽
			int bitmap_w = bitmap.getWidth();
			int bitmap_h = bitmap.getHeight();
			// 产生旋转后的Bitmap对象
			Matrix matrix = new Matrix();
			matrix.postScale(1, 1);// 长和宽放大缩小的比例
			// createBitmap sizes the result to the rotated bounds, so a 90-degree turn of a
			// 400x300 image gives a 300x400 bitmap.
			matrix.postRotate(rotate);
			mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap_w, bitmap_h,
					matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				System.gc();
			}
			System.out.println("bitmapRotate error=" + e.toString());
			return null;
		}
		return mBitmap;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree 旋转的角度
	 */
	public static int getBitmapRotation(String path) {
		try {
			ExifInterface exifInterface = new ExifInterface(path);

			// 读取图片中相机方向信息
			int ori = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			int degree = 0;
			// Only the three plain rotations map to degrees. Normal, undefined and mirrored
			// orientations all fall through to 0, as does any read error below.
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}

			return degree;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("getBitmapRotate errorLog=" + e.toString());
		}
		return 0;
	}

	@SuppressLint("NewApi")
	public static Bitmap getBitmapFromFile(String path) {
		Bitmap bitmap = null;
		try {
			File imageFile = new File(path);
			if (imageFile.exists()) {
				// The sample size comes from the file's byte length, not its pixel size, so a
				// small, highly compressed file still decodes at full resolution.
				BitmapFactory.Options opt = createDecodeOptions(calculateSampleSize(imageFile
						.length()));
				bitmap = BitmapFactory.decodeFile(path, opt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			System.out.println("使用getBitmapFromFile()方法内存溢出");
		}
		return bitmap;
	}

	/**
	 * 使用最大的宽度和高度计算出inSampleSize大小并解码图片
	 * 
	 * @param path
	 *            图片路径
	 * @param showMaxWidth
	 *            最大宽度
	 * @param showMaxHeight
	 *            最大高度
	 * @return 解码后的图片，失败返回null
	 */
	public static Bitmap getScaledBitmapFromFile(String path,
			int showMaxWidth, int showMaxHeight) {
		try {
			// The file is decoded twice: computeDecodeOptions reads only the bounds, then this
			// call decodes the pixels with the chosen sample size.
			BitmapFactory.Options opt = computeDecodeOptions(path, showMaxWidth,
					showMaxHeight);
			return BitmapFactory.decodeFile(path, opt);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			System.out.println("使用getBitmapFromFile()方法内存溢出带宽高");
			return null;
		}
		return null;
	}

	private static BitmapFactory.Options createDecodeOptions(int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options(); // 实例化opts
		// Gives the decoder a fixed scratch buffer of 100 * 2048 = 204800 bytes.
		options.inTempStorage = new byte[100 * 2048];
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 设置图片可以被回收，创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收
		options.inPurgeable = true;
		options.inSampleSize = sampleSize;// 设置缩放比例
		// 设置inInputShareable
		// 为true，则内存存储照片一次，如果是false，改变Bitmap引用超过一次，那么照片将一次加载多次
		options.inInputShareable = true;
		options.inJustDecodeBounds = false;// 如果该值设为true那么将不返回实际的bitmap对象,不给其分配内存空间但是可以得到一些解码边界信息即图片大小等信息
		return options;
	}

	/**
	 * 使用最大的宽度和高度计算出inSampleSize大小
	 * 
	 * @param path
	 *            图片路径
	 * @param showMaxWidth
	 *            最大宽度
	 * @param showMaxHeigt
	 *            最大高度
	 * @return 解码参数
	 */
	private static BitmapFactory.Options computeDecodeOptions(String path,
			int showMaxWidth, int showMaxHeigt) {
		BitmapFactory.Options options = new BitmapFactory.Options(); // 实例化opts
		options.inTempStorage = new byte[100 * 2048];
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 设置图片可以被回收，创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收
		options.inPurgeable = true;
		options.inJustDecodeBounds = true;// 如果该值设为true那么将不返回实际的bitmap对象,不给其分配内存空间但是可以得到一些解码边界信息即图片大小等信息
		// With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
		// outHeight. On a decode error outWidth is -1, which is never above the limit, so scale
		// stays 1.
		BitmapFactory.decodeFile(path, options);// 使用BitmapFactory的decodeFile解码图片获取options.outwidth和options.outheight宽高
		int height = options.outHeight;
		int width = options.outWidth;
		int scale = 1;
		// Each ratio is rounded and the smaller one is kept, so the result may still exceed one of
		// the limits. Example: 4000x3000 into 1080x1920 gives ratios 3.70 and 1.56, rounded to 4
		// and 2, so scale is 2. A ratio below 0.5 rounds to 0, which the decoder treats as 1.
		if (width > showMaxWidth || height > showMaxHeigt) {
			float wScale = (float) width / showMaxWidth;
			float hScale = (float) height / showMaxHeigt;
			scale = Math.round(wScale);
			// 取宽高两个缩放比例中较小的一个
			if (scale >= Math.round(hScale)) {
				scale = Math.round(hScale);
			}
		}
		options.inSampleSize = scale;// 设置缩放比例
		// 设置inInputShareable
		// 为true，则内存存储照片一次，如果是false，改变Bitmap引用超过一次，那么照片将一次加载多次
		options.inInputShareable = true;
		// Reset so the same options produce real pixels in the second decode.
		options.inJustDecodeBounds = false;
		return options;
	}

	/**
	 * 保存图片到SD卡
	 * 
	 * @param context
	 *            上下文环境
	 * @param photo
	 *            图片
	 * @param photoName
	 *            图片名
	 * @return 保存后的图片路径，失败返回空字符串
	 */
	public static String saveBitmap(Context context, Bitmap photo,
			String photoName) {
		String photoPath = "";
		// Without mounted external storage nothing is written and the empty path is returned.
		if (FileUtils.isSdCardMounted()) {
			FileOutputStream fos = null;
			try {
				photoPath = FileUtils.getDir(context, PathConfig.imagePath, true)
						+ "/" + photoName;
				fos = new FileOutputStream(photoPath);
				// PNG keeps the alpha channel; opaque images are written as JPEG at quality 100.
				if (photo.hasAlpha()) {
					photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
				} else {
					photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}
				fos.flush();
				fos.close();
			} catch (Exception e) {
				LogUtils.logError("saveBitmap", e.toString());
				photoPath = "";
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				photoPath = "";
				e.printStackTrace();
			} finally {
				// Closes the stream on the failure paths too; on success it was already closed
				// above.
				FileUtils.closeQuietly(fos);
			}
		}
		return photoPath;
	}
	
	public static Bitmap loadBitmap(String path) {
		Bitmap bitmap = null;
		try {
			// Decodes at full size with no sampling options. Only Exceptions are caught, so an
			// OutOfMemoryError reaches the caller.
			bitmap = BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
