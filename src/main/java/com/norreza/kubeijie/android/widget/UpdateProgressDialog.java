/*
 * A modal dialog that cannot be cancelled, with a transparent window showing a progress bar and
 * status text from dialog_update.
 */
package com.norreza.kubeijie.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;

/**
 * 显示更新进度的Dialog(不可取消)
 */
public class UpdateProgressDialog extends Dialog {

    private ProgressBar progressBar;

    private TextView statusText;

    public UpdateProgressDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_update);

        // Both views come from dialog_update, so they exist only after setContentView.
        statusText = (TextView) findViewById(R.id.update_text);
        progressBar = (ProgressBar) findViewById(R.id.update_pro);
    }

    /**
     * 设置进度
     *
     * @param progress 进度值
     */
    public void setProgress(int progress) {
        // Writes to the bar directly, so callers on other threads must post to the UI thread.
        progressBar.setProgress(progress);
    }


}
