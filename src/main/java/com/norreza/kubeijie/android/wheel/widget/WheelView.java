package com.norreza.kubeijie.android.wheel.widget;

import android.content.Context;
import android.view.View;

/**
 * The wheel picker view that OnWheelChangedListener reports on. Nothing in the app creates one
 * or calls a member of it, so it only carries the type.
 */
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }
}
