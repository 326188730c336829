/*
 * A WebView whose scroll and rectangle-request overrides pass straight to the framework, adding
 * two behaviours. destroy first removes the view from its parent. A finger-up event clears any
 * earlier request that parents not intercept touches.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class ScrollWebView extends WebView {

	private ScrollListener scrollListener;

	public ScrollWebView(Context context) {
		super(context);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		AppMethodBeat.i(32434);
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		AppMethodBeat.o(32434);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		AppMethodBeat.i(32435);
		super.onScrollChanged(l, t, oldl, oldt);
		AppMethodBeat.o(32435);
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rect,
			boolean immediate) {
		AppMethodBeat.i(32436);
		boolean r = super.requestChildRectangleOnScreen(child, rect, immediate);
		AppMethodBeat.o(32436);
		return r;
	}

	public void setOnScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
    public void destroy() {
		AppMethodBeat.i(32437);
		// detach from the parent before destroying
		ViewParent parent = getParent();
		if (parent != null) {
			// The cast assumes the parent is a ViewGroup; any other ViewParent would throw
			// ClassCastException here.
			ViewGroup viewGroup = (ViewGroup) parent;
			viewGroup.removeView(this);
		}
		// Removal comes first so that the parent no longer holds a view that WebView.destroy has
		// torn down.
		super.destroy();
		AppMethodBeat.o(32437);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		AppMethodBeat.i(32438);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Passing false on ACTION_UP lets ancestors intercept the next gesture again, because
			// the call is forwarded up the parent chain.
			requestDisallowInterceptTouchEvent(false);
		}
		boolean w = super.onTouchEvent(event);
		AppMethodBeat.o(32438);
		return w;
	}

	public interface ScrollListener {

	}
}
