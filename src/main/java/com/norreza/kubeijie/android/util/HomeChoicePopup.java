/*
 * Shows a popup of home choices, built by PopupHelper from an inflated layout, and turns taps into
 * HomeChoiceListener calls. Each tap first dismisses the popup. pop_resele, pop_task and pop_job
 * then reach onResele, onTask and onJob, while pop_tran only dismisses. The popup is made once in
 * the constructor and reused by every show.
 */
package com.norreza.kubeijie.android.util;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.norreza.kubeijie.android.R;

public class HomeChoicePopup implements View.OnClickListener {
    private View contentView;
    private HomeChoiceListener listener;
    private Activity activity;
    private PopupWindow popupWindow;

    /**
     * The listener may be null; taps then only dismiss the popup.
     */
    public HomeChoicePopup(Activity context, HomeChoiceListener listener) {
        this.activity = context;
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_home_choice_pop, null);
        popupWindow = PopupHelper.createPopup(context, contentView);
        bindClickListeners();
    }

    private void bindClickListeners() {
        contentView.findViewById(R.id.pop_resele).setOnClickListener(this);
        contentView.findViewById(R.id.pop_job).setOnClickListener(this);
        contentView.findViewById(R.id.pop_task).setOnClickListener(this);
        contentView.findViewById(R.id.pop_tran).setOnClickListener(this);

    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void show(View v) {
        if (popupWindow != null) {
            // Below API 24 the popup drops down under the anchor. From 24 on it is placed at x 0
            // on screen, with its top level with the anchor's top edge.
            if (Build.VERSION.SDK_INT < 24) {
                popupWindow.showAsDropDown(v);
            } else {
                int[] point = new int[2];
                v.getLocationOnScreen(point);
                int x = point[0];
                int y = point[1];
                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, y);
            }
        }
    }

    @Override
    public void onClick(View view) {
        dismiss();
        switch (view.getId()) {
            case R.id.pop_resele:
                if (listener != null)
                    listener.onResele();
                break;
            case R.id.pop_task:
                if (listener != null)
                    listener.onTask();
                break;
            case R.id.pop_job:
                if (listener != null)
                    listener.onJob();
                break;
            default:
                break;
        }
    }

    public interface HomeChoiceListener {
        void onResele();

        void onJob();

        void onTask();
    }


}
