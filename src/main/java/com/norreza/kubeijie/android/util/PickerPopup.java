/*
 * Shows a full-screen popup that lists strings at the bottom of the anchor's parent, and passes
 * item taps to the caller's listener. The popup is built lazily. Dismissing through dismiss or the
 * back key drops it, so the next show inflates a new one; other dismissals keep it for reuse.
 */
package com.norreza.kubeijie.android.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.adapter.LibPopAdapter;

public class PickerPopup {
    private View contentView;
    private PopupWindow popupWindow;

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * The list adapter and item listener are replaced on each call. An item tap doesn't dismiss
     * the popup, so the listener should call dismiss. The view must have a parent View to anchor
     * to.
     */
    public void show(View view, Activity inAct, String[] data, AdapterView.OnItemClickListener listener) {
        if (popupWindow == null) {
            contentView = LayoutInflater.from(inAct).inflate(R.layout.layout_lib_pop, null);
            popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }

        ListView listView = (ListView) contentView.findViewById(R.id.list);
        LibPopAdapter adapter = new LibPopAdapter(inAct);
        listView.setAdapter(adapter);
        adapter.setData(data, null);
        listView.setOnItemClickListener(listener);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation((View) view.getParent(), Gravity.BOTTOM, 0, 0);
        // Taps on out_layout dismiss through dismiss(), which also clears the field.
        contentView.findViewById(R.id.out_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PickerPopup.this.dismiss();
            }
        });
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });

        // Back presses dismiss and clear the popup, and the event is consumed.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
