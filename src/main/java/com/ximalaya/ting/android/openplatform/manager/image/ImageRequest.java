/*
 * Captures the arguments of an image display call so ImageViewObserver can replay it once the view
 * has a size.
 */
package com.ximalaya.ting.android.openplatform.manager.image;

import java.lang.ref.WeakReference;

public final class ImageRequest {
    Object source;
    String key;
    boolean cacheable;
    int placeholder;
    int errorResId;
    /**
     * Callback and transformation are held weakly so a waiting request does not keep them alive;
     * each ref is null when none was given, and get() may return null later.
     */
    WeakReference<ImageManager.BitmapCallback> callbackRef;
    WeakReference<ImageManager.Transformation> sourceRef;

    public ImageRequest(Object source, String key, int placeholder, boolean cacheable, int errorResId,
                        ImageManager.BitmapCallback callback, ImageManager.Transformation bitmapSource) {
        this.source = source;
        this.key = key;
        this.placeholder = placeholder;
        this.cacheable = cacheable;
        this.errorResId = errorResId;
        if(callback != null){
            callbackRef = new WeakReference<ImageManager.BitmapCallback>(callback);
        }
        if(bitmapSource != null){
            sourceRef = new WeakReference<ImageManager.Transformation>(bitmapSource);
        }
    }
}
