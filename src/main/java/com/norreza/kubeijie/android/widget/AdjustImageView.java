package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that keeps the aspect ratio of a known image size: in Mode.WIDTH the width comes
 * from the layout and the height follows, in Mode.HEIGHT the other way round.
 */
public class AdjustImageView extends ImageView {

    public enum Mode {
        WIDTH, HEIGHT
    }

    private Mode mode = Mode.WIDTH;
    private int imageWidth;
    private int imageHeight;
    private int recycledResId;

    public AdjustImageView(Context context) {
        this(context, null);
    }

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setType(Mode mode) {
        this.mode = mode;
    }

    public void setImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
        requestLayout();
    }

    /** Measures again with the current image size. */
    public void adjustSize() {
        requestLayout();
    }

    /** The drawable shown instead when the displayed bitmap has been recycled. */
    public void setIsRecycledDrawable(int resId) {
        this.recycledResId = resId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        if (mode == Mode.WIDTH) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width * imageHeight / imageWidth);
        } else {
            int height = getMeasuredHeight();
            setMeasuredDimension(height * imageWidth / imageHeight, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (recycledResId != 0 && d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
                && ((BitmapDrawable) d).getBitmap().isRecycled()) {
            setImageResource(recycledResId);
            return;
        }
        super.onDraw(canvas);
    }
}
