/*
 * Callback receiving a wheel view with its old and new values.
 */
package com.norreza.kubeijie.android.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
