/*
 * Thumbnails go into a horizontal LinearLayout inside the scroll view. Every addPhoto overload
 * builds a thumb with createThumb, gives it a click handler that holds its record or path, and
 * adds it through addThumb. addThumb reports onContainerShow when the row goes from empty to one
 * child, and removePhoto reports onContainerHide when the row becomes empty.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.model.AddressInfo;
import com.norreza.kubeijie.android.util.AppUtils;
import com.norreza.kubeijie.android.util.StringUtils;

/**
 * A scrollable row of attachment thumbnails. A tap on a thumbnail is reported with the record
 * (attachments of a stored task) or the local path it was added with. The listener also hears when
 * the row gets its first thumbnail and when its last one is removed.
 */
public class ImageContainer extends HorizontalScrollView {
    private LinearLayout row;
    /**
     * Read when a thumb is created, so setScaleType affects only thumbs added later.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private OnImageContainerItemClickListener listener;

    public ImageContainer(Context context) {
        this(context, null);
    }

    public ImageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setOnImageContainerItemClickListener(OnImageContainerItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A stored attachment: url is its image or file path. Audio shows the microphone icon, http
     * paths load through the image cache and other paths are decoded from disk.
     */
    public void addPhoto(String url, final AddressInfo record) {
        ImageView view = createThumb();
        // Checked before the http test, so a media url is never loaded as an image.
        if (StringUtils.isMediaFile(url)) {
            view.setImageResource(R.drawable.microphone_press);
        } else if (url != null && url.startsWith("http")) {
            WKApplication.cacheManager.loadImage(url, view, R.drawable.bg_load);
        } else {
            // If BitmapFactory cannot decode the path it returns null, and the thumb shows only
            // its background.
            view.setImageBitmap(BitmapFactory.decodeFile(url));
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, record);
                }
            }
        });
        addThumb(view);
    }

    /**
     * For images added locally: a tap reports path through the String overload of onItemClick.
     */
    public void addPhoto(Drawable drawable, String path) {
        ImageView view = createThumb();
        view.setImageDrawable(drawable);
        addLocal(view, path);
    }

    public void addPhoto(Bitmap bitmap, String path) {
        ImageView view = createThumb();
        view.setImageBitmap(bitmap);
        addLocal(view, path);
    }

    /**
     * The view is expected to be a thumb passed to the listener's onItemClick. A view that is not
     * in the row changes nothing, but onContainerHide still fires if the row is already empty.
     */
    public void removePhoto(View view) {
        row.removeView(view);
        if (row.getChildCount() == 0 && listener != null) {
            listener.onContainerHide();
        }
    }

    private void addLocal(ImageView view, final String path) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, path);
                }
            }
        });
        addThumb(view);
    }

    private ImageView createThumb() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(scaleType);
        view.setBackgroundResource(R.color.edit_bg);
        return view;
    }

    private void addThumb(ImageView view) {
        // Each thumb is a 70dp square with an 8dp gap on its right, the last one included.
        int size = AppUtils.dpToPx(getContext(), 70);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = AppUtils.dpToPx(getContext(), 8);
        row.addView(view, params);
        // Only a first child fires onContainerShow; it fires again after removePhoto has emptied
        // the row.
        if (row.getChildCount() == 1 && listener != null) {
            listener.onContainerShow();
        }
    }

    public interface OnImageContainerItemClickListener {
        void onItemClick(View view, AddressInfo record);

        void onItemClick(View view, String path);

        void onContainerShow();

        void onContainerHide();
    }
}
