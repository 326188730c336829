package com.ximalaya.ting.android.hybridview.view;

public interface FadeCallback {

    /**
     * Single-method callback that takes a fade percent, so it can be a lambda target.
     */
    void onFadePercentChanged(int fadePercent);

}
