/*
 * Shows a list of image URLs in a swipeable full-screen pager and can save the current image to a
 * folder on external storage. The list and start page come from intent extras, or after recreation
 * from saved state, under "imgurls" and "position". Saving copies the image loader's cached file,
 * named from the URL-encoded URL plus ".0", into saveDir. If that file is absent nothing is copied
 * until a loader onSuccess arrives for the same URL. The copy reports back through onSucceed or
 * onFailed.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norreza.kubeijie.android.adapter.PhotoUrlPagerAdapter;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.callback.StateListener;
import com.norreza.kubeijie.android.constant.PathConfig;
import com.norreza.kubeijie.android.util.FileUtils;
import com.norreza.kubeijie.android.widget.ToastUtil;
import com.norreza.kubeijie.android.widget.WKViewPager;
import com.lantemex.ImageLoadCallback;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PhotowallActivity extends BaseActivity implements View.OnClickListener,
		ImageLoadCallback, StateListener {

	private WKViewPager viewPager;

	private PhotoUrlPagerAdapter pagerAdapter;
	
	private ArrayList<String> imageUrls;
	
	private int startPosition; 
	
	/**
	 * Stays null when no SD card is mounted, and onClick then refuses to save.
	 */
	private String saveDir;
	
	private int currentIndex;
	
	/**
	 * The URL-encoded address of the image being saved. It is empty until the first save click,
	 * and it serves both to match loader callbacks and as the saved file's name.
	 */
	private String encodedUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_photowall);
		initArgs(savedInstanceState);
		initViews();

	}

	private void initArgs(Bundle savedInstanceState) {
		pagerAdapter = new PhotoUrlPagerAdapter(this, this);
		if (FileUtils.isSdCardMounted()) {
			saveDir = FileUtils.getSdDir(PathConfig.appFolder).getPath();
		}
		// Saved state is preferred over the intent, so recreation returns to the page stored by
		// onSaveInstanceState.
		if (savedInstanceState == null) {
			imageUrls = getIntent().getStringArrayListExtra("imgurls");
			startPosition = getIntent().getIntExtra("position", 0);
		} else {
			imageUrls = savedInstanceState.getStringArrayList("imgurls");
			startPosition = savedInstanceState.getInt("position", 0);
		}
	}

	private void initViews() {
		viewPager = (WKViewPager) findViewById(R.id.vp_pager);
		findViewById(R.id.save_pic).setOnClickListener(this);
		if (imageUrls != null) {
			viewPager.setOffscreenPageLimit(3);
			viewPager.setAdapter(pagerAdapter);
			pagerAdapter.setPhotoUrls(imageUrls);
			viewPager.setCurrentItem(startPosition);
			pagerAdapter.setOnPhotoTapListener(new PhotoUrlPagerAdapter.OnPhotoTapListener() {

				@Override
				public void onBackgroundTap() {
					onBackPressed();
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("imgurls", imageUrls);
		// Stores the page showing now, not the original start position.
		outState.putInt("position", viewPager.getCurrentItem());
		
	}

	/** Copies the cached image of the current page into the save folder. */
	private void savePicture() {
		File srcFile = new File(WKApplication.cacheManager.getCachePath() + "/"
				+ encodedUrl + ".0");
		if (srcFile.exists()) {
			// The saved file reuses the encoded URL as its name, so saving the same image twice
			// finds it and reports success without copying.
			File destFile = new File(saveDir, encodedUrl);
			if (destFile.exists()) {
				hideLoading();
				ToastUtil.show(PhotowallActivity.this,
						getString(R.string.save_success, saveDir));
			} else {
				FileUtils.copyFile(srcFile, destFile, this);
			}

		}
	}

	@Override
	public void onSuccess(ImageView imageView, String url) {
		// Callbacks for other pages are ignored; only the image chosen for saving triggers the
		// copy.
		if (encodedUrl.equals(URLEncoder.encode(url))) {
			savePicture();
		}
		
	}

	@Override
	public void onProgress(ImageView imageView, String url, int progress) {
		
	}

	@Override
	public void onFailure(ImageView imageView, String url, String error) {
		// A failed load of the image being saved ends the save with an error toast.
		if (encodedUrl.equals(URLEncoder.encode(url))) {
			hideLoading();
			ToastUtil.show(this, getString(R.string.save_error));
		}
	}

	@Override
	public void onSucceed() {
		hideLoading();
		ToastUtil.show(PhotowallActivity.this,
				getString(R.string.save_success, saveDir));
		
	}

	@Override
	public void onFailed() {
		hideLoading();
		ToastUtil.show(PhotowallActivity.this,
				getString(R.string.save_error));
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.save_pic:
			currentIndex = viewPager.getCurrentItem();
			if (saveDir == null) {
				ToastUtil.show(this,
						getString(R.string.sdcard_unkonw));
			} else {
				showLoadingWithMessage(getString(R.string.save_pic));
				// The encoded URL must be set before savePicture, which builds both file paths
				// from it.
				encodedUrl = URLEncoder.encode(imageUrls.get(currentIndex));
				savePicture();
			}
			break;
		default:
			break;
		}

	}
	
	

}
