package com.ss.android.adapi.event.model;

/** Stand-in for the ad SDK's default app event, used when an ad has none (not in the repo). */
public class DefaultAppEvent implements AppEvent {
}
