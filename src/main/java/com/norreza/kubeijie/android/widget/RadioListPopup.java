/*
 * Shows a scrollable radio list in a popup anchored to the bottom of the window and passes the
 * chosen item to a listener. One shared instance is kept per context, and getInstance replaces it
 * when the context differs. The setters return the instance for chaining, as in
 * getInstance(ctx).setItems(title, items, 0).setListener(l).showAtBottom(view). Picking a new item
 * notifies the listener and then closes the popup. Tapping the item already checked, or the root
 * area, only closes it.
 */
package com.norreza.kubeijie.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.util.PopupHelper;

public class RadioListPopup implements View.OnClickListener, ScrollRadioGroup.OnScrollRadioGroupItemListener {

    private PopupWindow popupWindow;
    private ScrollRadioGroup radioGroup;
    private RadioSelectListener listener;
    private Context context;

    /**
     * Static, so the listener and items set last stay on the shared popup until replaced or until
     * another context rebuilds it.
     */
    public static RadioListPopup instance;

    private RadioListPopup(Context context) {
        this.context = context;
        initView(context);
    }

    /**
     * Returns one shared popup per context. A call with a different context builds new views
     * for that context.
     */
    public static RadioListPopup getInstance(Context context) {
        // Contexts are compared by identity, so a different context object always gets new views.
        if(instance == null || instance.context != context) {
            instance = new RadioListPopup(context);
        }
        return instance;
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_popup_radiolist, null);
        radioGroup = (ScrollRadioGroup) contentView.findViewById(R.id.scrollRadioGroup);
        // Clicks on the root view reach onClick, which dismisses the popup.
        contentView.findViewById(R.id.root).setOnClickListener(this);
        radioGroup.setOnScrollRadioGroupItemListener(this);
        popupWindow = PopupHelper.createPopupWindow(context, contentView);
        radioGroup.setTitleBackground(context.getResources().getColor(R.color.title_qian));
        radioGroup.setTitleTextColor(context.getResources().getColor(R.color.white));
    }

    /**
     * Replaces any earlier listener on the shared instance.
     */
    public RadioListPopup setListener(RadioSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public RadioListPopup setItems(String title, String[] items, int defaultChecked) {
        radioGroup.setTitleText(title);
        radioGroup.setItems(items, defaultChecked);
        return this;
    }

    public void showAtBottom(View parent) {
        // Anchored at the bottom of the parent's window with zero offsets.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onItemChecked(RadioButton currentRadioButton, String itemId, int position, String checkedText) {
        if(listener != null) {
            listener.onItemSelected(currentRadioButton, itemId, position, checkedText);
        }
        // Dismisses whether or not a listener is set.
        popupWindow.dismiss();
    }

    @Override
    public void onSameItemClick() {
        // Re-tapping the checked item closes the popup without calling the listener.
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
    }

    /**
     * 条目选中的回调接口
     */
    public interface RadioSelectListener {
        void onItemSelected(RadioButton currentRadioButton, String itemId, int position, String checkedText);
    }
}
