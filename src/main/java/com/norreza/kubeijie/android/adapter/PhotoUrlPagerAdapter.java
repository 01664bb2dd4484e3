/*
 * Pages through a list of photo URLs with one zoomable PhotoView per page, loading each photo
 * through the shared cache manager with the caller's load callback. instantiateItem creates a
 * page, adds it to the container and returns the view itself as its key; destroyItem removes it
 * again. A tap on any page is forwarded as a background tap.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.photoview.PhotoView;
import com.norreza.kubeijie.android.photoview.PhotoViewAttacher;

import java.util.ArrayList;

public class PhotoUrlPagerAdapter extends PagerAdapter implements
		PhotoViewAttacher.OnViewTapListener {

	private OnPhotoTapListener tapListener;
	private ArrayList<String> photoUrls = new ArrayList<String>();

	private com.lantemex.ImageLoadCallback options;

	public PhotoUrlPagerAdapter(Context context, com.lantemex.ImageLoadCallback options) {

		this.options = options;

	}

	public interface OnPhotoTapListener {

		public void onBackgroundTap();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener tapListener) {
		this.tapListener = tapListener;
	}

	/**
	 * Copies the URLs into the adapter's own list, replacing any earlier ones, then asks the pager
	 * to refresh.
	 */
	public void setPhotoUrls(ArrayList<String> urls) {
		this.photoUrls.clear();
		this.photoUrls.addAll(urls);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return photoUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Page keys are the page views themselves, so an identity comparison matches each view to
		// its page.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPhotoView(container, position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		if (tapListener != null) {
			tapListener.onBackgroundTap();
		}
	}

	/**
	 * Registers the view for taps before loading, and adds it to the container at full size,
	 * because a pager expects instantiateItem to attach the page itself.
	 */
	public View createPhotoView(ViewGroup container, int position) {

		PhotoView view = new PhotoView(container.getContext());
		view.setOnViewTapListener(this);

		WKApplication.cacheManager.displayImage(photoUrls.get(position), view,
				R.drawable.bg_load, options);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		return view;
	}
}
