/*
 * Builds a modal dialog that cannot be cancelled, with a transparent window and a text line that
 * starts with the loading_value string.
 */
package com.norreza.kubeijie.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;

/**
 * 显示加载提示的Dialog(不可取消)
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;

    /**
     * A color resource id, passed to setBackgroundDrawableResource.
     */
    private int backgroundColor = android.R.color.transparent;

    public LoadingDialog(Context context) {
        super(context);
        String message = context.getResources().getString(R.string.loading_value);
        // initView must run before setMessage, since it is where messageView is looked up.
        initView();
        setMessage(message);
    }

    private void initView() {
        // Requested before setContentView, because Android requires window features to be set
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(backgroundColor);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.layout_loading_dialog);
        messageView = (TextView) findViewById(R.id.dialog_msg);

    }

    /**
     * 设置显示的文本消息
     *
     * @param message
     */
    public void setMessage(String message) {
        // A null message leaves the current text in place.
        if (message != null) {
            messageView.setText(message);
        }
    }

}
