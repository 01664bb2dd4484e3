/*
 * Records microphone audio into timestamped .3gp files in the recorder directory on external
 * storage, through a singleton holding at most one MediaRecorder. startRecording reports success
 * as a flag, and stopRecording returns the path of the last file started.
 */
package com.norreza.kubeijie.android.util;

import android.content.Context;
import android.media.MediaRecorder;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.constant.PathConfig;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.io.File;

public class AudioRecorder {
	private MediaRecorder recorder;
	private File storageDir;
	private Context context;
	private String outputPath;
	private static AudioRecorder instance;

	private AudioRecorder(Context context) {
		this.context = context.getApplicationContext();
		if (FileUtils.isSdCardMounted()) {
			storageDir = FileUtils.getDir(context,
					PathConfig.mediaRecorderPath, true);
			// Under 1 MiB (1048576 bytes) of free space the whole recording directory is removed
			// in the background.
			if (FileUtils.getAvailableSize() < 1024 * 1024) {
				FileUtils.deleteAsync(storageDir);
			}
		}
	}

	public static AudioRecorder getInstance(Context context) {
		if (instance == null) {
			instance = new AudioRecorder(context);
		}
		return instance;
	}

	public boolean startRecording() {

		if (storageDir != null) {
			try {
				if (recorder != null) {
					recorder.release();
					recorder = null;
				}
				recorder = new MediaRecorder();
				// MediaRecorder needs this order: audio source, then output format, then encoder
				// and output file, then prepare and start.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				outputPath = storageDir.getPath() + "/"
						+ TimeUtil.getTimestamp() + ".3gp";
				recorder.setOutputFile(outputPath);
				recorder.prepare();
				recorder.start();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				if (recorder != null) {
					recorder.release();
					recorder = null;
				}
				if (context != null) {
					ToastUtil.show(context,
							context.getString(R.string.unknow_error));
				}
				return false;
			}

		} else {
			ToastUtil.show(context,
					context.getString(R.string.add_attachment_sd_error));
			return false;
		}
	}

	public String stopRecording() {
		
		// With no started recorder, stop throws and the catch path still returns the previous
		// outputPath, or null if none was ever set.
		try {
			recorder.stop();
			recorder.release();
			recorder = null;
		} catch (RuntimeException ex) {
			if (recorder != null) {
				recorder.reset();
				recorder.release();
				recorder = null;
			}
			ex.printStackTrace();
		}

		return outputPath;
	}
}
