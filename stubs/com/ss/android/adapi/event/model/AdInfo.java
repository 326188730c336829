package com.ss.android.adapi.event.model;

/** Stand-in for the ad SDK's ad-info model (not in the repo, not on Maven Central). */
public class AdInfo {
}
