/*
 * Shows a single delete button in a title-less dialog stretched to the screen width and tells a
 * listener when it is pressed. It does not call setCancelable(false), so the back key can close it
 * without any callback.
 */
package com.norreza.kubeijie.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.norreza.kubeijie.android.R;

public class DeleteDialog extends Dialog {

    private LayoutInflater inflater;
    private OnDeleteListener listener;

    public DeleteDialog(Context context, OnDeleteListener listener) {
        super(context);
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(R.layout.layout_delete_btn, null);
        setContentView(view);
        // Width and height are set after setContentView so they apply to the window now holding
        // the layout; MATCH_PARENT spans the full width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        View btn = view.findViewById(R.id.del_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before onDelete runs, and with a null listener a press
                // just closes it.
                cancel();
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
    }


    public interface OnDeleteListener {
        public void onDelete();
    }

}
