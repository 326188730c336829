/*
 * Contract for one controller UI state. It sets which holder views are visible and answers whether
 * scheduled hiding, gestures, one-time showing and moves to the normal or hint state are allowed.
 * It also reacts to the numbered trigger events, and may change state through the given context.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.widget.FrameLayout;

public interface IControllerState {
	int TRIGGER_EVENT_CHANGED_TO_PORTRAIT = 1;
	int TRIGGER_EVENT_CHANGED_TO_LANDSCAPE = 2;
	int TRIGGER_EVENT_CONTROLLER_HIDE = 3;
	int TRIGGER_EVENT_CONTROLLER_SHOW = 4;
	/**
	 * Zero, although listed after 1 to 4; the ten event codes 0 to 9 are all distinct.
	 */
	int TRIGGER_EVENT_NET_SLOW = 0;
	int TRIGGER_EVENT_RESOLUTION_CHANGED_HINT_GONE = 5;
	int TRIGGER_EVENT_BUFFERING_START = 6;
	int TRIGGER_EVENT_BUFFERING_END = 7;
	int TRIGGER_EVENT_SINGLE_TAB_CONFIRMED = 8;
	int TRIGGER_EVENT_ON_EXIT_ENDING = 9;

	void updateViewVisibility(ControllerViewHolder controllerViewHolder, FrameLayout leftLightContainer);
	boolean canScheduleHide();
	boolean canResponseToGesture();
	boolean canShowOnce();


	boolean canGoToNormalState();
	boolean canGoToHintState();
	void hideProgressBar();
	void showWithProgressBar();
	boolean onEvent(int event, IControllerStateContext controllerStateContext);
	void setStateEventListener(IStateEventListener listener);
}
