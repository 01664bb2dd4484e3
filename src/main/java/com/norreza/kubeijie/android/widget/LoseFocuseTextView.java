package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that never takes focus, so a list row or title that holds it keeps its own clicks.
 */
public class LoseFocuseTextView extends TextView {

    public LoseFocuseTextView(Context context) {
        this(context, null);
    }

    public LoseFocuseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }
}
