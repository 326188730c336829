/*
 * Callback for app foreground and background switches, given the triggering activity's intent.
 */
package com.ximalaya.ting.android.xmutil.lifecycle;

import android.content.Intent;

public interface AppStateListener {
    void onForeground(Intent intent);

    void onBackground(Intent intent);
}
