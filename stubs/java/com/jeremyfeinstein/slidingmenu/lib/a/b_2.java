// Stand-in for the sliding activity of the "slidingmenu" library (its SlidingFragmentActivity,
// renamed com.jeremyfeinstein.slidingmenu.lib.a.b_2): a support FragmentActivity (over the renamed
// android.support.v4.a.g) whose content view is wrapped in a SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib.a;

import android.os.Bundle;
import android.support.v4.a.g;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class b_2 extends g {
    private SlidingMenu slidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    /** The content view slides above the behind view. */
    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
        super.setContentView(slidingMenu);
    }

    /** Sets the behind view (the menu) from a layout. */
    public void d(int layoutResId) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResId, null));
    }

    /** getSlidingMenu() */
    public SlidingMenu x() {
        return slidingMenu;
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public SlidingMenu getSlideMenu() {
        return slidingMenu;
    }
}
