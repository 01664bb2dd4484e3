/*
 * Reports a response code with parsed SearchParams, or with an error message text.
 */
package com.norreza.kubeijie.android.listener;

import com.norreza.kubeijie.android.model.SearchParams;

public interface OnResultListener {
    abstract void onResult(int respondCode, SearchParams params);

    abstract void onResultText(int respondCode, String errorMsg);
}
