package com.norreza.kubeijie.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import com.norreza.kubeijie.android.callback.StateListener;

public class FileUtils2 {

	/**
	 * 文件拷贝
	 * @param from 欲拷贝的文件
	 * @param to 拷贝生成后的地址
	 * @param listener 回调不一定是<strong>主线程</strong>中回调
	 */
	public static void copyFile(File from, File to, StateListener listener) {
		// Runs on the calling thread.
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		FileChannel inFileChannel = null;
		FileChannel outFileChannel = null;
		try {
			fileInputStream = new FileInputStream(from);
			fileOutputStream = new FileOutputStream(to);
			inFileChannel = fileInputStream.getChannel();
			outFileChannel = fileOutputStream.getChannel();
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
}
