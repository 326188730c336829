/*
 * Contract for hosting platform views by int id: attach one, test attachment, apply a parameter
 * map, dispose, count, and capture one as a Bitmap.
 */
package com.ximalaya.android.sleeping;

import android.graphics.Bitmap;

import com.ximalaya.android.sleeping.flutter.channels.platformview.PlatformView;

import java.util.Map;

public interface PlatformViewHost {
    void attachView(PlatformView platformView);

    boolean isViewAttached(int viewId);

    boolean applyViewParams(int viewId, Map<String, Object> params);

    void disposeView(int viewId);

    int getViewCount();

    Bitmap captureView(int viewId);
}
