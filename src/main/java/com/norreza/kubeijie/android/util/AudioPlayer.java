/*
 * Plays audio from a local file path or a URL through one lazily created MediaPlayer, normally
 * reached through the shared instance from getInstance. A URL maps to a file named after its last
 * path segment in the directory FileUtils.getDir gives for PathConfig.mediaRecorderPath. If that
 * file exists it is played instead of the URL; if not, the URL is handed to RequestManager and the
 * URL itself is played. Completion and playback errors both end in the PlayCompletionListener,
 * errors with a null player.
 */
package com.norreza.kubeijie.android.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.constant.PathConfig;
import com.norreza.kubeijie.android.net.RequestManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, RequestManager.UploadCallback {
	private static AudioPlayer instance;
	private MediaPlayer player;
	private File cacheFile;
	private PlayCompletionListener completionListener;
	private RequestManager downloader;

	public AudioPlayer(Context context) {
		downloader = new RequestManager(context);
		if (FileUtils.isSdCardMounted()) {
			cacheFile = FileUtils.getDir(WKApplication.getInstance(),
					PathConfig.mediaRecorderPath, true);
		}
	}

	/**
	 * Lazy singleton with no synchronization; only the first call's context reaches the
	 * constructor and RequestManager.
	 */
	public static AudioPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new AudioPlayer(context);
		}
		return instance;
	}

	/**
	 * A string counts as a URL when java.net.URL accepts it, so a plain file path gives false
	 * while any scheme with a registered handler, such as http or file, gives true.
	 */
	private boolean isUrl(String source) {
		boolean isUrl = false;
		try {
			@SuppressWarnings("unused")
			URL url = new URL(source);
			isUrl = true;
		} catch (MalformedURLException e) {
			
		}
		return isUrl;
	}

	private String fileNameOf(String url) {
		String name = "";
		try {
			String[] tokens = url.split("/");
			name = tokens[tokens.length - 1];
		} catch (Exception e) {
			
		}
		return name;
	}

	public void stop() {
		if (player != null) {
			player.stop();
		}
	}

	@Override
	public void onUploadSuccess(int reflashStatus, String refleshKey,
			String url, String account) {
		
	}

	public void setCompletionListener(PlayCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	@Override
	public void onUploadFailure(String account, String description, String url) {
		
	}

	/**
	 * Returns false only when a local path does not exist; a URL, or a playback that fails, still
	 * returns true.
	 */
	public boolean play(String source) {
		File cache = null;
		if (isUrl(source)) {
			cache = cacheFile == null ? null : new File(cacheFile.getPath() + "/" + fileNameOf(source));
			if (cache == null) {
				// No cache directory available, so the URL is played directly.
			} else if (!cache.exists()) {
				// source is left as the URL here, so this call plays the remote stream while the
				// file is requested into the cache directory.
				downloader.upload(source, cacheFile.getPath(),
						fileNameOf(source), source, this);
			} else {
				source = cache.getPath();
			}
		} else {
			if (!FileUtils.fileExists(source)) {
				return false;
			}
			cache = new File(source);
		}

		if (player == null) {
			player = new MediaPlayer();
			player.setOnCompletionListener(this);
		}
		try {
			// reset returns a reused player to the idle state that setDataSource requires; prepare
			// blocks until the source is ready.
			player.reset();
			player.setDataSource(source);
			player.prepare();
			player.start();
		} catch (Exception e) {
			// On any failure the file held in cache is deleted, which for a local source is the
			// source file itself, and the listener gets null in place of the player.
			if (cache != null) {
				cache.delete();
			}
			if (completionListener != null) {
				completionListener.onComplete(null);
			}
		}
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		if (completionListener != null) {
			completionListener.onComplete(player);
		}
	}

	public interface PlayCompletionListener {
		void onComplete(MediaPlayer mp);
	}
}
