/*
 * Turns vertical drags of more than 140 pixels, measured from the touch-down point, into
 * onVerticalSwipe calls on the activity.
 */
package com.norreza.kubeijie.android.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.norreza.kubeijie.android.ShopDetailActivity;

public class ScrollTouchHelper {

	/**
	 * Y position of the last ACTION_DOWN, shared by every view this instance is attached to.
	 */
	float startY=0;
	public void setScrollListener(final ShopDetailActivity activity,View view){
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY=event.getY();
					break;

				case MotionEvent.ACTION_MOVE:
					// A downward drag passes false only when any ListView or ScrollView is at its
					// top. An upward drag passes true unless a ScrollView sits at scroll position
					// 0. Each MOVE past the threshold calls again, so one gesture can fire several
					// times.
					if(event.getY()>startY){
						if(event.getY()-startY>140){
							if(v instanceof ListView &&((ListView) v).getFirstVisiblePosition()>0){
								break;
							}
							if(v instanceof ScrollView && ((ScrollView) v).getScrollY()>0){
								break;
							}
							
							activity.onVerticalSwipe(false);
						}
					}else{
						if(startY-event.getY()>140){
							if(v instanceof ScrollView && ((ScrollView) v).getScrollY()==0){
								break;
							}
							
							activity.onVerticalSwipe(true);
						}
					}
					break;

				default:
					break;
				}
				// Returning false leaves the view to handle scrolling as usual.
				return false;
			}
		});
	}
}
