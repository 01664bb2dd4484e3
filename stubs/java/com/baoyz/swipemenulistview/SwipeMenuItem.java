// Stand-in for SwipeMenuItem of the "swipemenulistview" library (com.baoyz.swipemenulistview), with
// its renamed setters: one button of a swipe menu (background, icon, title, width).
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
    final Context context;
    int titleSize = 14;
    int titleColor = 0xFFFFFFFF;
    int titleRes;
    int iconRes;
    int backgroundRes;
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /** setTitleSize (sp) */
    public void a(int size) {
        titleSize = size;
    }

    /** setTitleColor (a colour value) */
    public void b(int color) {
        titleColor = color;
    }

    /** setTitle (a string resource) */
    public void c(int resId) {
        titleRes = resId;
    }

    /** setIcon (a drawable resource) */
    public void d(int resId) {
        iconRes = resId;
    }

    /** setBackground (a colour or drawable resource) */
    public void e(int resId) {
        backgroundRes = resId;
    }

    /** setWidth (px) */
    public void f(int width) {
        this.width = width;
    }
}
