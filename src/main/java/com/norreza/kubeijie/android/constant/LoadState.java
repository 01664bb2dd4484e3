/*
 * Lists the states a data load can report, from unconnected through success.
 */
package com.norreza.kubeijie.android.constant;

public enum LoadState {
    UNCONNECT,
    LOADING,
    LOAD_FAIL,
    NODATA,
    SUCCESS
}
