/*
 * Shows a fixed layout in a modal, title-less dialog whose delete button is removed and whose quit
 * button closes it and notifies a listener. The back key and outside taps are disabled, so quit is
 * the only way out.
 */
package com.norreza.kubeijie.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.norreza.kubeijie.android.R;

public class ShowDialog extends Dialog {

    private ShowDialogListener listener;

    public ShowDialog(Context context, ShowDialogListener listener) {
        super(context);
        this.listener = listener;
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_showview);
        View delBtn = findViewById(R.id.show_delete);
        delBtn.setVisibility(View.GONE);
        View quitBtn = findViewById(R.id.show_quit);
        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss is used rather than cancel, so no OnCancelListener on the Dialog is
                // triggered.
                dismiss();
                if (listener != null) {
                    listener.onQuit();
                }
            }
        });
    }

    public interface ShowDialogListener {
        public void onQuit();
    }
}
