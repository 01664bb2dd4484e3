/*
 * Overrides only createMask, which draws an opaque anti-aliased circle on a transparent ARGB
 * bitmap of the view's size.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Round avatar: a MaskedImageView whose mask is the largest circle centred in the view.
 */
public class CircularImage extends MaskedImageView {

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Bitmap createMask(int width, int height) {
        // Each side is at least 1 px, because Bitmap.createBitmap rejects a zero size. E.g. 120x80
        // gives a circle of radius 40 centred at (60, 40).
        Bitmap mask = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        new Canvas(mask).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        return mask;
    }
}
