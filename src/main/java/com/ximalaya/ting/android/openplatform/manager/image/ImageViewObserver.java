/*
 * Delays an image load until its ImageView is attached and about to draw, so the load can use the
 * laid-out width and height. The constructor registers for attach events, and attaching adds a
 * pre-draw listener. The first pre-draw with a live tree observer removes both listeners and
 * replays the stored ImageRequest through ImageManager.displayImage. The view is held weakly, and
 * detaching it from the window removes the listeners through detach().
 */
package com.ximalaya.ting.android.openplatform.manager.image;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public final class ImageViewObserver implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {

    WeakReference<ImageView> viewRef;
    ImageManager loader;
    ImageRequest request;

    ImageViewObserver(ImageManager loader, ImageView imageView, ImageRequest request) {
        this.loader = loader;
        this.request = request;
        if(imageView != null){
            viewRef = new WeakReference<>(imageView);
            imageView.addOnAttachStateChangeListener(this);
            // A view already in a window gets no attach callback, so its pre-draw listener is
            // added here directly.
            if(imageView.getWindowToken() != null){
                onViewAttachedToWindow(imageView);
            }
        }
    }

    @Override
    public boolean onPreDraw() {
        ImageView imageView = viewRef == null?null:viewRef.get();
        if(imageView == null){
            // Returning true lets the frame draw even when the view is gone.
            return  true;
        }

            imageView.removeOnAttachStateChangeListener(this);
            ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
            // A dead observer cannot have listeners removed, so the method stops here without
            // loading.
            if(!viewTreeObserver.isAlive()){
                return  true;
            }
            if(viewRef != null){
                viewRef.clear();
            }
            // Removing itself makes the load run once rather than on every frame.
            viewTreeObserver.removeOnPreDrawListener(this);

        if(request != null){
            // Width and height are read now, after layout; a callback or transformation that has
            // been collected resolves to null.
            loader.displayImage(request.source,imageView,request.key,request.placeholder,request.errorResId,
                    imageView.getWidth(),imageView.getHeight(),request.callbackRef == null?null:request.callbackRef.get(),request.sourceRef == null?null:request.sourceRef.get(),request.cacheable,true);
        }

        return true;
    }

    public void detach() {
        ImageView imageView = viewRef == null?null:viewRef.get();
        if(imageView == null){
            return;
        }
        if(viewRef != null){
            viewRef.clear();
        }
        imageView.removeOnAttachStateChangeListener(this);
        ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
        // isAlive is checked because removing a listener from a dead ViewTreeObserver throws
        // IllegalStateException.
        if(viewTreeObserver.isAlive()){
            viewTreeObserver.removeOnPreDrawListener(this);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if(v != null){
            ViewTreeObserver observer = v.getViewTreeObserver();
            observer.addOnPreDrawListener(this);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        detach();
    }
}
