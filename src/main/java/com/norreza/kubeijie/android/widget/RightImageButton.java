/*
 * Horizontal button built in code: a single-line centred label on the left takes whatever width is
 * left by an image on the right. onMeasure resizes the image from the button's height before the
 * normal LinearLayout measuring runs. setPressed swaps the image between the pressed and normal
 * resources, and performClick hides the soft keyboard before the usual click dispatch.
 */
package com.norreza.kubeijie.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;

/**
 * 自定义按钮控件，左侧显示文本，右侧显示图片
 */
public class RightImageButton extends LinearLayout {
    private Context context;
    private InputMethodManager inputMethodManager;
    // 文本
    private TextView textView;
    // 右侧图片
    private ImageView imageView;
    // 图片布局参数
    private LinearLayout.LayoutParams imageParams;
    // 文本布局参数
    private LayoutParams textParams;

    // 按下的图片
    private int pressedImageRes = 0;
    // 常规的图片
    private int normalImageRes = 0;

    public RightImageButton(Context context) {
        this(context, null);
    }

    public RightImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public RightImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5 = 8.
     */
    private int dpToPx(float dpValue) {
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns the offered size when the parent sets a bound (AT_MOST or EXACTLY) and 0 when the
     * spec is UNSPECIFIED.
     */
    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        }
        return 0;
    }

    private void init(Context context) {
        inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        this.context = context;
        this.setOrientation(HORIZONTAL);
        this.setFocusable(true);
        this.setClickable(true);

        textView = new TextView(context);
        // Adding the text before the image puts it on the left. addView also gives it default
        // LinearLayout params, which is why getLayoutParams below is non-null and can be cast.
        this.addView(textView);

        textParams = (LayoutParams) textView
                .getLayoutParams();
        // Weight 1 with zero width makes the text fill the width that the image and its margins
        // leave.
        textParams.weight = 1;
        textParams.width = 0;
        textParams.leftMargin = dpToPx(10);
        textParams.height = LayoutParams.MATCH_PARENT;
        textView.setLayoutParams(textParams);
        textView.setTextSize(15);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(0, 0, dpToPx(5), 0);
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(imageView);

        imageParams = (LinearLayout.LayoutParams) imageView
                .getLayoutParams();
        // Starting size in pixels only; onMeasure replaces both values on every measure pass.
        imageParams.height = 50;
        imageParams.width = 50;
        imageParams.rightMargin = dpToPx(10);
        imageParams.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(imageParams);

        pressedImageRes = R.drawable.spinner_press;
        normalImageRes = R.drawable.spinner_press;

        imageView.setImageResource(normalImageRes);
    }

    public void alignTextLeft() {
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public String getText() {
        return textView.getText().toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = measureSize(heightMeasureSpec);
        // The image side is three fifths of the height, with the division done first. A 100 px
        // height gives 100/5*3 = 60, a 99 px height gives 19*3 = 57, and an UNSPECIFIED height
        // gives 0. The params must change before super.onMeasure so the children are measured with
        // the new size.
        imageParams.height = height / 5 * 3;
        imageParams.width = height / 5 * 3;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean performClick() {
        // Any exception here is swallowed, so the click still goes through. Examples are a context
        // that is not an Activity or no focused view.
        try {
            // 隐藏键盘
            inputMethodManager.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception ex) {
        }
        return super.performClick();
    }

    @Override
    public void setPressed(boolean pressed) {
        // A resource id of 0 means none is set, so the current image is kept.
        if (pressed) {
            if (pressedImageRes != 0) {
                imageView.setImageResource(pressedImageRes);
            }
        } else {
            if (normalImageRes != 0) {
                imageView.setImageResource(normalImageRes);
            }
        }
        super.setPressed(pressed);
    }

    public void setRightImageResource(int resid) {
        try {
            imageView.setImageResource(resid);
            imageView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int colorResId) {
        // Reads the value as a color resource id first. If no such resource exists, the same int
        // is used directly as an ARGB color, so both resource ids and Color constants are
        // accepted.
        try {
            textView.setTextColor(getResources().getColorStateList(colorResId));
        } catch (Resources.NotFoundException ex) {
            textView.setTextColor(colorResId);
        }
    }
}
