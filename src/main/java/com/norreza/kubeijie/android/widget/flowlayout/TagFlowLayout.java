package com.norreza.kubeijie.android.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A flow of tags: setAdapter replaces the children with one view per adapter item.
 */
public class TagFlowLayout extends TagFlowParent {

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseTagAdapter<?> adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getTagView(this, i));
        }
    }
}
