/*
 * Wraps Android storage locations: the shared external storage root, the app's external files and
 * cache folders, and named subfolders it creates on demand. It also checks mount state and free
 * space, and deletes files on a background thread. Files are copied through NIO channels, with the
 * outcome reported to a StateListener. Streams are closed quietly, a helper AppUtils uses as well.
 */
package com.norreza.kubeijie.android.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.norreza.kubeijie.android.callback.StateListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getExternalFilesDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * When external is true this uses the app's external files folder, otherwise its external
     * cache folder. A non-empty name adds a subfolder made with mkdirs, whose result isn't
     * checked, so the returned folder may not exist. A null or empty name returns the base folder.
     */
    public static File getDir(Context context, String name, boolean external) {
        File file;
        if (external) {
            file = getExternalFilesDir(context);
        } else {
            file = getExternalCacheDir(context);
        }
        if (name != null && !"".equals(name)) {
            file = new File(file + "/" + name);
            file.mkdirs();
        }
        return file;
    }

    public static File getSdDir(String str) {
        File file = new File(getExternalStorageDir() + "/" + str);
        file.mkdirs();
        return file;
    }

    /**
     * Returns at once and gives no completion signal. For a folder, only its direct files are
     * removed before deleting the folder, and File.delete fails on a folder that still holds
     * subfolders.
     */
    public static void deleteAsync(final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (file.exists()) {
                    if (file.isDirectory()) {
                        File[] subFiles = file.listFiles();
                        for (int fileIndex = 0; fileIndex < subFiles.length; fileIndex++) {
                            if (subFiles[fileIndex].isFile()) {
                                subFiles[fileIndex].delete();
                            }
                        }
                        file.delete();
                    } else {
                        file.delete();
                    }
                }
            }
        }).start();
    }

    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * True only for MEDIA_MOUNTED; read-only storage counts as not mounted.
     */
    public static Boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Any exception, such as the one from a null path, yields false.
     */
    public static boolean fileExists(String path) {
        try {
            File file = new File(path);
            if (file.exists())
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static long getAvailableSize() {
        StatFs sf = new StatFs(getExternalStorageDir().getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        // Both counts are widened to long before multiplying, so 4096-byte blocks times 1,000,000
        // free blocks give 4,096,000,000 bytes without int overflow.
        return availCount * blockSize;
    }

	/**
	 * 文件拷贝
	 * @param from 欲拷贝的文件
	 * @param to 拷贝生成后的地址
	 * @param listener 回调不一定是<strong>主线程</strong>中回调
	 */
	public static void copyFile(File from, File to, StateListener listener) {
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		FileChannel inFileChannel = null;
		FileChannel outFileChannel = null;
		try {
			fileInputStream = new FileInputStream(from);
			fileOutputStream = new FileOutputStream(to);
			inFileChannel = fileInputStream.getChannel();
			outFileChannel = fileOutputStream.getChannel();
			// Copies the whole source, from position 0 for its full size, in one transferTo call.
			inFileChannel.transferTo(0, inFileChannel.size(), outFileChannel);
			if (listener != null) {
				listener.onSucceed();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFailed();
			}
		} finally {
			// A close failure also calls onFailed, so one copy can report onSucceed and then
			// onFailed.
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
				if (inFileChannel != null) {
					inFileChannel.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (outFileChannel != null) {
					outFileChannel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onFailed();
				}
			}
		}
	}

	/**
	 * Closes c when it is set. A failure to close is only printed.
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
