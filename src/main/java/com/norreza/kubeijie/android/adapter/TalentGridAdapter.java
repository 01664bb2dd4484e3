/*
 * Shows each url as a full-width image row, loaded through the shared cache manager and recycling
 * the ImageView it created earlier.
 */
package com.norreza.kubeijie.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;

import java.util.ArrayList;

/**
 * Pictures by url, one full-width image per row.
 */
public class TalentGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> urls;

    public TalentGridAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // urls must be non-null; unlike other adapters here, there is no null check.
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Assumes every recycled view is an ImageView made below.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // AbsListView.LayoutParams, because the parent is a list view.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // With WRAP_CONTENT height and full width, adjustViewBounds lets the row height follow
            // the picture's aspect ratio.
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        WKApplication.cacheManager.displayImage(urls.get(position), imageView, R.drawable.loading1);
        return imageView;
    }
}
