/*
 * Runs on each global layout of the watcher's content view. When the visible display frame height
 * differs from the last one seen, it compares the root view height against that frame, sets the
 * shared keyboardShown flag, and then records the new height.
 */
package com.ximalaya.android.sleeping.util;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Layout listener that infers keyboard visibility from how much of the root view the visible
 * window frame leaves uncovered.
 */
public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final SoftKeyboardWatcher watcher;

	public KeyboardLayoutListener(SoftKeyboardWatcher watcher) {
		this.watcher=watcher;
	}

	@Override
	public final void onGlobalLayout() {
		AppMethodBeat.i(660);
		// Does nothing while the watcher count is zero or below.
		if (SoftKeyboardWatcher.watcherCount <= 0) {
			// The early exit still closes the outer marker, so the i and o calls stay paired.
			AppMethodBeat.o(660);
			return;
		}

		int visibleHeight = 0;
		AppMethodBeat.i(681);
		Rect r = new Rect();
		watcher.contentView.getWindowVisibleDisplayFrame(r);
		visibleHeight = r.bottom - r.top;
		if (visibleHeight != watcher.lastVisibleHeight) {
			int rootViewHeight = watcher.contentView.getRootView().getHeight();
			// heightDiff is the part of the root view's height that the visible frame does not
			// cover.
			int heightDiff = rootViewHeight - visibleHeight;
			// Example: a 2000 px root view gives a 500 px threshold, so a visible height of 1200
			// (800 covered) counts as shown.
			int quarterOfScreenHeight = rootViewHeight/4;
			if (heightDiff > quarterOfScreenHeight) {
				// if more than 1/4 of the screen is cover, treat it as if the keyboard is open
				SoftKeyboardWatcher.keyboardShown = true;

				SoftKeyboardWatcher.getListener();
			} else {
			// estimate the keyboard closed under all other cases.
				SoftKeyboardWatcher.keyboardShown = false;
				SoftKeyboardWatcher.getListener();
			}

			// Updated only on change, so each pass compares with the last differing height.
			watcher.lastVisibleHeight = visibleHeight;
		}

		// The inner marker closes before the outer one, mirroring the order in which they were
		// opened.
		AppMethodBeat.o(681);
		AppMethodBeat.o(660);
	}
}
