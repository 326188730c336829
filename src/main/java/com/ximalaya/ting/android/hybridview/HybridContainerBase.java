/*
 * Abstract base for hybrid page containers. It holds a Context and, after attach, a BridgeHandler
 * plus weak references to the view and the optional activity. Most HybridPage calls forward to the
 * handler, so attach must come first; startPage, startActivityForResult and postMessage catch and
 * log the handler's exceptions instead of passing them on. getClickHandler lazily builds the
 * load-error callback and the ViewUtils it checks, and subclasses supply retry() for that
 * callback's retry listener.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.hybridview.view.FadeCallback;
import com.ximalaya.ting.android.hybridview.view.ViewMarker;
import com.ximalaya.ting.android.hybridview.view.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.Set;

public abstract class HybridContainerBase implements HybridPage {
    Context context;
    ViewStateChecker.BridgeHandler handler;
    /**
     * Held weakly, so getView and getRefActivity can return null once the view or activity has
     * been garbage collected.
     */
    private WeakReference<View> viewRef;
    private WeakReference<Activity> activityRef;

    /**
     * Set by attach and never cleared here; getActivity uses it to choose between the weak
     * activity and the context.
     */
    Boolean attached = false;

    private FadeCallback clickHandler;
    /**
     * Created only together with clickHandler; HybridContainerBase$1 builds no click listeners
     * while it is null.
     */
    ViewUtils viewController;

    public HybridContainerBase(Context context) {
        this.context = context;
    }

    public void attach(View view, Activity activity, ViewStateChecker.BridgeHandler handler) {
        // The view and handler are required and the activity is optional; a missing view or
        // handler throws before any field is changed.
        if (handler == null || view == null) {
            throw new IllegalArgumentException();
        }
        viewRef = new WeakReference<>(view);
        // A null activity leaves activityRef as it was, so attaching again without an activity
        // keeps the earlier one.
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
        this.handler = handler;
        attached = true;
    }

    @Override
    public final void addListener(HybridListener listener) {
        // handler is only set by attach, so calling this before attach throws
        // NullPointerException; goBack and getListeners share this rule.
        handler.registerListener(listener);
    }

    public final void goBack() {
        handler.back();
    }

    @Override
    public final Set<HybridListener> getListeners() {
        return handler.getListeners();
    }

    @Override
    public final void startPage(Intent data, ResultInterceptor delegate) {
        try {
            // Any exception from the dispatch is logged and dropped, so the caller cannot tell
            // that the page failed to open.
            handler.dispatchRequest(data, delegate);
        } catch (Exception e) {
            Log.e(HybridView.TAG, "start new Page error!!!");
        }
    }

    @Override
    public final NativeResponse startActivityForResult(Intent intent) {
        try {
            return handler.createResponse(intent);
        } catch (Exception e) {
            Log.e(HybridView.TAG, "start Activity error!!!");
            // Failure becomes a response with code -1 and a message rather than an exception.
            return NativeResponse.withCode(-1L, "cannot open page");
        }
    }

    @Override
    public final void postMessage(String msg) {
        try {
            handler.evaluateScript(msg);
        } catch (Exception e) {
            Log.e(HybridView.TAG, "post message error!!!");
        }
    }

    @Override
    public final Activity getActivity() {
        // Once attached, the context is never consulted, so this returns null if the weakly held
        // activity was collected or none was given.
        if (attached) {
            return getRefActivity();
        }

        // Before attach, the context counts only if it is a FragmentActivity; a plain Activity
        // context yields null.
        if (FragmentActivity.class.isInstance(context)) {
            return (FragmentActivity) context;
        } else {
            return null;
        }
    }

    @Override
    public final ViewMarker getEventHandler() {
        if (handler == null) {
            throw new IllegalStateException("attach ContainerEventHandler first!");
        }
        return null;
    }

    @Override
    public final void close() {
        if (handler == null) {
            throw new IllegalStateException("attach ContainerEventHandler first!");
        }
        // The null guard above turns a call before attach into an IllegalStateException with a
        // message instead of a NullPointerException.
        handler.release();
    }


    /**
     * 是否在界面显示
     */
    @Override
    public final boolean isAttached() {
        // Either argument may be null, from never attaching or from collection, and
        // ViewStateChecker decides what that means.
        return ViewStateChecker.isViewUsable(getView(), getRefActivity());
    }

    protected final Activity getRefActivity() {
        if (activityRef != null) {
            Activity temp = activityRef.get();
            if (temp != null) {
                return temp;
            }
        }
        return null;
    }

    @Override
    public final View getView() {
        if (viewRef != null) {
            return viewRef.get();
        }
        return null;
    }

    @Override
    public FadeCallback getClickHandler() {
        // Lazy, one callback per container: the first call also creates viewController, and later
        // calls return the same instance.
        if (clickHandler == null) {
            clickHandler = new HybridContainerBase$1(this);
            viewController = new ViewUtils();
        }
        return clickHandler;
    }

    /**
     * Invoked from the retry click listener that the load-error callback builds when retry is
     * allowed.
     */
    protected abstract void retry();
}
