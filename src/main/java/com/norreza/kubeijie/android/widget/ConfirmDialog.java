/*
 * A modal confirmation dialog built on one layout, with six constructors that each configure it
 * differently. The variants are: titled with red content, OK label only, an extra icon, custom
 * labels on both buttons, the plain layout, and left-aligned content. Every variant blocks the
 * back key and outside taps, so the dialog closes only through its own views. Any click closes it
 * first and then forwards to whichever listener the constructor stored: ConfirmListener for OK and
 * cancel, or ExtraActionListener, which also hears the icon.
 */
package com.norreza.kubeijie.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Set by every constructor except the icon one, which leaves it null.
     */
    private ConfirmListener listener;
    private TextView contentText;
    private ImageView exclamationMark;
    /**
     * Set only by the icon constructor.
     */
    private ExtraActionListener extraListener;

    //带标题
    public ConfirmDialog(Context context, String title, String content, String okBtnText, ConfirmListener listener) {
        super(context);
        this.listener = listener;
        initWithTitle(context, title, content, okBtnText);
    }

    /**
     * The only constructor that takes an ExtraActionListener. A showIcon of 1 makes the icon
     * visible; any other value leaves its visibility as the layout defines it.
     */
    public ConfirmDialog(Context context, String content, String okBtnText, int showIcon, ExtraActionListener extraListener) {
        super(context);
        this.extraListener = extraListener;
        initWithIcon(content, okBtnText, showIcon);
    }

    /**
     * Sets custom text on both the OK and the cancel button.
     */
    public ConfirmDialog(Context context, int showIcon, String content, String okBtnText,
                         String cancelBtnText, ConfirmListener listener) {
        super(context);
        this.listener = listener;
        initWithButtons(content, okBtnText, cancelBtnText);
    }


    public ConfirmDialog(Context context, String content, String okBtnText, ConfirmListener listener) {
        super(context);
        this.listener = listener;
        initWithOk(content, okBtnText);
    }


    public ConfirmDialog(Context context, String content, ConfirmListener listener) {
        super(context);
        this.listener = listener;
        initSingle(content);
    }

    public ConfirmDialog(Context context, String content, boolean left, ConfirmListener listener) {
        super(context);
        this.listener = listener;
        initLeftAligned(content, left);
    }


    private void initWithTitle(Context context, String title, String content, String okBtnText) {
        // requestWindowFeature must come before setContentView, which is why each init method
        // starts with it. The transparent window background leaves only the layout's own drawing
        // visible instead of the default dialog frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Neither the back key nor a tap outside closes the dialog, so onClick is the only way out
        // and it always reports to a set listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_common_confirm);
        contentText = (TextView) findViewById(R.id.dialog_content);
        contentText.setText(content);
        // In this titled variant the content is 15 sp and coloured from R.color.red, and the
        // divider view is set to GONE so it takes no space.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentText.setTextColor(context.getResources().getColor(R.color.red));
        View line = findViewById(R.id.img_line);
        line.setVisibility(View.GONE);
        TextView tvTitle = (TextView) findViewById(R.id.dialog_title);
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        Button okBtn = (Button) findViewById(R.id.dialog_ok);
        okBtn.setText(okBtnText);
        okBtn.setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    /**
     * Keeps the layout's own button labels; only the content text changes.
     */
    private void initSingle(String content) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_common_confirm);
        contentText = (TextView) findViewById(R.id.dialog_content);
        contentText.setText(content);
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    private void initWithOk(String content, String okBtnText) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_common_confirm);
        contentText = (TextView) findViewById(R.id.dialog_content);
        contentText.setText(content);
        Button okBtn = (Button) findViewById(R.id.dialog_ok);
        okBtn.setText(okBtnText);
        okBtn.setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    private void initWithIcon(String content, String okBtnText, int showIcon) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_common_confirm);
        contentText = (TextView) findViewById(R.id.dialog_content);
        contentText.setText(content);
        Button okBtn = (Button) findViewById(R.id.dialog_ok);
        okBtn.setText(okBtnText);
        okBtn.setOnClickListener(this);
        // The click listener is attached whatever showIcon is, but the icon receives taps only
        // while it is visible.
        exclamationMark = (ImageView) findViewById(R.id.exclamation_mark);
        exclamationMark.setOnClickListener(this);
        if (showIcon == 1) {
            exclamationMark.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    private void initWithButtons(String content, String okBtnText, String cancelBtnText) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_common_confirm);
        contentText = (TextView) findViewById(R.id.dialog_content);
        contentText.setText(content);
        Button okBtn = (Button) findViewById(R.id.dialog_ok);
        okBtn.setText(okBtnText);
        okBtn.setOnClickListener(this);
        Button cancelBtn = (Button) findViewById(R.id.dialog_cancel);
        cancelBtn.setText(cancelBtnText);
        cancelBtn.setOnClickListener(this);
    }

    private void initLeftAligned(String content, boolean left) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_common_confirm);
        contentText = (TextView) findViewById(R.id.dialog_content);
        // In this variant the content text is given left gravity.
        contentText.setGravity(Gravity.LEFT);
        contentText.setText(content);
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // cancel runs before dispatch, so the dialog is already closing when a callback starts; it
        // also triggers any OnCancelListener set on the Dialog.
        cancel();
        if (listener != null) {
            // Only the OK and cancel ids reach ConfirmListener; an icon tap goes only to
            // ExtraActionListener below.
            switch (v.getId()) {
                case R.id.dialog_cancel:
                    listener.onCancel();
                    break;
                case R.id.dialog_ok:
                    listener.onOk();
                    break;
                default:
                    break;
            }
        }

        // Both listener blocks run independently. Each constructor sets just one of the two
        // fields, so one click produces at most one callback.
        if (extraListener != null) {
            switch (v.getId()) {
                case R.id.dialog_cancel:
                    extraListener.onCancel();
                    break;
                case R.id.dialog_ok:
                    extraListener.onOk();
                    break;
                case R.id.exclamation_mark:
                    extraListener.onIconClick();
                    break;
                default:
                    break;
            }
        }
    }


    public interface ConfirmListener {
        public void onOk();

        public void onCancel();
    }

    public interface ExtraActionListener {
        public void onOk();

        public void onCancel();

        public void onIconClick();
    }

}
