/*
 * Builds SwipeMenuCreator objects from parallel int arrays of icons and titles. Each factory
 * returns an anonymous creator whose create method makes one SwipeMenuItem per title entry and
 * passes it to the menu. The three factories differ in which item calls they make and in whether
 * the width, the color and one further integer are fixed or supplied by the caller. The arrays are
 * captured, not copied, so later changes to them show up in menus created afterwards.
 */
package com.norreza.kubeijie.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;

public class SwipeMenuUtils {

    public static SwipeMenuCreator createMenuCreator(final Context context, final int[] icon,
            final int[] title) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The loop runs over title, so icon must have at least as many entries or an
                // ArrayIndexOutOfBoundsException is thrown.
                int count = title.length;
                for (int index = 0; index < count; index++) {
                    SwipeMenuItem item = new SwipeMenuItem(context);
                    item.e(icon[index]);
                    item.f(dpToPx(context, 60));
                    item.d(title[index]);
                    menu.a(item);
                }
            }
        };

        return creator;
    }

    public static SwipeMenuCreator createColoredMenuCreator(final Context context, final int[] icon,
            final int[] title, final int color) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                int count = title.length;
                for (int index = 0; index < count; index++) {
                    SwipeMenuItem item = new SwipeMenuItem(context);
                    item.e(icon[index]);
                    // color is a color resource id, and it is resolved again on every create call.
                    item.b(context.getResources().getColor(color));
                    item.f(dpToPx(context, 60));
                    item.a(14);
                    item.c(title[index]);
                    menu.a(item);
                }
            }
        };

        return creator;
    }

    public static SwipeMenuCreator createStyledMenuCreator(final Context context,
            final int[] icon, final int[] title, final int color, final int width,
            final int textSize) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                int count = title.length;
                for (int index = 0; index < count; index++) {
                    SwipeMenuItem item = new SwipeMenuItem(context);
                    item.e(icon[index]);
                    item.b(context.getResources().getColor(color));
                    item.f(dpToPx(context, width));
                    // textSize goes to the same call that the second factory gives a fixed 14.
                    item.a(textSize);
                    item.c(title[index]);
                    menu.a(item);
                }
            }
        };

        return creator;
    }

    private static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        // Scales by the screen density and truncates: 60 dp at density 2.625 is 157.5 and becomes
        // 157 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r
                .getDisplayMetrics());
        return px;
    }

}
