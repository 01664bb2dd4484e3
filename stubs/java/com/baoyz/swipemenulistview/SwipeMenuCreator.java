// Stand-in for SwipeMenuCreator of the "swipemenulistview" library (com.baoyz.swipemenulistview):
// builds the menu items that a row of a SwipeMenuListView shows when swiped.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
