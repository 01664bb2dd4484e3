/*
 * Keeps one lazily created LoadingDialog per instance and shows or hides it on request, swallowing
 * every exception so callers never see a dialog failure. Both show methods share the same dialog,
 * which is built from b() on first use and then reused.
 */
package com.norreza.kubeijie.android.fragment;

import com.norreza.kubeijie.android.widget.LoadingDialog;

public class BaseDialogFragment extends android.support.v4.a.f {
    private LoadingDialog loadingDialog;

    public void showLoading(){
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(b());
            }
            // A dialog already on screen is left alone, so repeated calls still show it only once.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {

        }
    }

    public void hideLoading(){
        try {
            // Hiding before any show, or twice in a row, does nothing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public void showLoadingWithMessage(String values) {
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(b());
            }

            // If the dialog is already showing, the new message is not applied; hide it first to
            // change the text.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.setMessage(values);
                loadingDialog.show();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void i() {
        super.i();
    }

    @Override
    public void j() {
        super.j();
    }
}
