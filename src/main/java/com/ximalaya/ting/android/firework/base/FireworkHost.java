/*
 * Exposes a page's fragment, tag, and its attached, hidden, interactive, visible and
 * location-enabled states.
 */
package com.ximalaya.ting.android.firework.base;

import androidx.fragment.app.Fragment;

public interface FireworkHost {
    Fragment getFragment();

    String getTag();

    boolean isAttached();

    boolean isHiddenState();

    boolean isInteractive();

    boolean isLocationFireworkEnabled();

    boolean isVisibleToUser();
}
