package com.ss.android.adapi.event.model;

/** Stand-in for the ad SDK's click-event model type (not in the repo, not on Maven Central). */
public interface ClickEvent {
}
