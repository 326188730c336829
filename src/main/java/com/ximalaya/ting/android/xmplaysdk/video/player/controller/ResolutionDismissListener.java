/*
 * Acts on a closed resolution chooser by working directly on the VideoController's fields. It
 * resumes playback first, reports a click only when the pick differs from
 * mUserChoosingResolutionIndex, and always ends by calling changeResolution with the pick.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.widget.PopupWindow;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Dismiss handler for the resolution chooser. It resumes playback and reports a changed pick as a
 * normal (index 0) or high (index 1) resolution click. It then applies the chosen index.
 */
class ResolutionDismissListener implements PopupWindow.OnDismissListener {
    final VideoController controller;

    ResolutionDismissListener(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onDismiss() {
        AppMethodBeat.i(41131);
        // Once the video view is gone, dismissing does nothing.
        if (controller.mVideoView == null) {
            AppMethodBeat.o(41131);
            return;
        }
        // Playback resumes before any report or change, whichever index was picked.
        controller.start();
        int chosenIndex = controller.mChooseResolutionDialog.selectedIndex;
        if (chosenIndex != controller.mUserChoosingResolutionIndex) {
            // Indexes other than 0 and 1 get no click report but still reach changeResolution
            // below.
            if (chosenIndex == 0) {
                controller.onNormalResolutionClick();
            } else if (chosenIndex == 1) {
                controller.onHighResolutionClick();
            }
        }
        // Runs even when the chosen index did not change.
        controller.changeResolution(chosenIndex);
        AppMethodBeat.o(41131);
    }
}
