package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the ShanYan one-key-login SDK's login screen (vendor AAR, not in the repo and not on
 * Maven Central): holds the static reference to the shown login screen that TokenTask finishes.
 * Nothing in the repo starts the screen, so the reference stays null unless a caller sets it.
 */
public class ShanYanOneKeyActivity extends Activity {
    public static WeakReference<ShanYanOneKeyActivity> a;
}
