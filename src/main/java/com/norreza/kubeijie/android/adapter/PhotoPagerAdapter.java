/*
 * Turns a shop's NameValue cases into picture URLs for PhotoUrlPagerAdapter and forwards a
 * background tap as onTap.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;

import com.norreza.kubeijie.android.model.NameValue;

import java.util.ArrayList;

/**
 * PhotoUrlPagerAdapter over a shop's portfolio cases: one zoomable page per case picture.
 */
public class PhotoPagerAdapter extends PhotoUrlPagerAdapter {

    public interface PhotoTapListener {
        void onTap();
    }

    public PhotoPagerAdapter(Context context) {
        // With null options, the base class passes null to displayImage for every page.
        super(context, null);
    }

    public void setItems(ArrayList<NameValue> items) {
        ArrayList<String> urls = new ArrayList<String>();
        // A null list gives an empty pager.
        if (items != null) {
            for (NameValue item : items) {
                urls.add(item.getPic());
            }
        }
        setPhotoUrls(urls);
    }

    /**
     * The listener must be non-null; it is called on every tap.
     */
    public void setListener(final PhotoTapListener listener) {
        setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onBackgroundTap() {
                listener.onTap();
            }
        });
    }
}
