package com.ss.android.adapi.event.model;

/** Stand-in for the ad SDK's default click event, used when an ad has none (not in the repo). */
public class DefaultClickEvent implements ClickEvent {
}
