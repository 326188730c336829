package com.ximalaya.ting.android.hybridview.view;

public interface FadeCallback {

    /**
     * Called when the page fails to load. A non-zero canRetry means the load may be retried.
     */
    void onLoadError(int canRetry);

}
