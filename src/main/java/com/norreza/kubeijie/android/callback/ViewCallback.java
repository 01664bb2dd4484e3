/*
 * Operations a view exposes to show or hide loading, display a message with uin and password,
 * report an error code, and show progress.
 */
package com.norreza.kubeijie.android.callback;

public interface ViewCallback {
    public void showLoading();
    public void hideLoading();
    public void showMessage(String message , String uin , String password);
    public void onError(int gingfoCode , String msg);
    /**
     * 显示进度
     */
    public void onProgress(int progress);

}
