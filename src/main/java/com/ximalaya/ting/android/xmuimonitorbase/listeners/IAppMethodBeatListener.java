/*
 * Receives activity class names: on create, and on focus gain only.
 */
package com.ximalaya.ting.android.xmuimonitorbase.listeners;

public interface IAppMethodBeatListener {
    void onActivityFocused(String activity);

    void onActivityOnCreate(String activity);
}
