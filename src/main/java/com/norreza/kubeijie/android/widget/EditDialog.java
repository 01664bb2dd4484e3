/*
 * Asks the user for a line of text in a modal dialog with a message, a hinted input field, and OK
 * and cancel buttons. OK hands the trimmed input to the listener and cancel reports a cancel.
 * Either click closes the dialog first, and the back key and outside taps are disabled.
 */
package com.norreza.kubeijie.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;

public class EditDialog extends Dialog implements View.OnClickListener {

    private EditDialogListener listener;
    private EditText editText;
    private TextView contentText;
    private Button okButton;

    public EditDialog(Context context, String text, String hint, EditDialogListener listener) {
        super(context);
        this.listener = listener;
        initView(text, hint);
    }

    private void initView(String text, String hint) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_common_case_edit);
        contentText = (TextView) findViewById(R.id.dialog_content);
        editText = (EditText) findViewById(R.id.dialog_edit);
        contentText.setText(text);
        editText.setHint(hint);
        // Kept in a field so setOkTextColor can recolour it after construction.
        okButton = (Button) findViewById(R.id.dialog_ok);
        okButton.setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    /**
     * Relies on okButton, which the constructor assigns; it sets the OK label to R.color.white.
     */
    public void setOkTextColor(Context context){
        okButton.setTextColor(context.getResources().getColor(R.color.white));
    }


    @Override
    public void onClick(View v) {
        cancel();
        // With no listener the click still closes the dialog.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.dialog_ok:
                // Leading and trailing whitespace is removed, so input "  abc " arrives as "abc"
                // and input of only spaces arrives as an empty string.
                listener.onConfirm(editText.getText().toString().trim());
                break;
            case R.id.dialog_cancel:
                listener.onCancel();
                break;
            default:
                break;
        }
    }


    public interface EditDialogListener {
        public void onCancel();

        public void onConfirm(String text);
    }
}
