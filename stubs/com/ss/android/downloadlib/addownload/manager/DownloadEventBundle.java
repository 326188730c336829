package com.ss.android.downloadlib.addownload.manager;

import com.ss.android.adapi.event.model.AdInfo;
import com.ss.android.adapi.event.model.AppEvent;
import com.ss.android.adapi.event.model.ClickEvent;

/**
 * Stand-in for the ad-download SDK's event bundle (not in the repo, not on Maven Central): the
 * ad id with its ad info and events, as ModelManager.getEventBundle fills it.
 */
public final class DownloadEventBundle {
    public long adId;
    public AdInfo adInfo;
    public ClickEvent clickEvent;
    public AppEvent appEvent;
}
