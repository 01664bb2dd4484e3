/*
 * An ImageButton with a framed background and thin padding, measured as a square whose side is its
 * height.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.norreza.kubeijie.android.R;

public class PaddedImageButton extends ImageButton {

    public PaddedImageButton(Context context) {
        this(context,null);
    }

    public PaddedImageButton(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PaddedImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context);
    }

    /**
     * Converts the argument from dp to pixels using the screen's display metrics. The int cast
     * drops any fraction, rounding down to whole pixels.
     */
    private int dpToPx(float density) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, density, getResources().getDisplayMetrics());
    }

    private void initStyle(Context context) {
        setBackgroundResource(R.drawable.imagecontainer_frame_shape);
        // The same converted value is used on all four sides.
        setPadding(dpToPx(0.33f),dpToPx(0.33f),dpToPx(0.33f),dpToPx(0.33f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Settles this view's own size from the incoming specs first, so its height can be read.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childHeightSize = getMeasuredHeight();

        //重新指定子view的大小
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
        // The exact height spec is passed for both width and height, so the final size is height
        // by height.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
