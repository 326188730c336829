/*
 * Declares a playback control view that can be shown, hidden, enabled, anchored to a View and
 * bound to a MediaPlayerControl.
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.view.View;

public interface MediaController {

    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaPlayerControl player);

    void show();

    void showOnce();

}
