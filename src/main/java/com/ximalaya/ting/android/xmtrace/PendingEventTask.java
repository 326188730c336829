/*
 * Runs on the pending-page timer's thread and retries page events that were parked because their
 * data provider had no data yet. Each event whose provider is absent or now returns data gets that
 * data attached, is posted back to the owner's event thread through postEvent, and is removed from
 * the owner's pendingPageEvents.
 */
package com.ximalaya.ting.android.xmtrace;

import com.ximalaya.ting.android.xmtrace.model.Event;

import java.util.Map;
import java.util.TimerTask;

class PendingEventTask extends TimerTask {

    final XmTraceApi owner;


    PendingEventTask(XmTraceApi owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.pendingPageEvents.size() != 0) {
            for (Map.Entry<String, Event> entry : owner.pendingPageEvents.entrySet()) {
                Event event = entry.getValue();
                AutoTraceHelper.IDataProvider provider = event.getDataProvider();
                if (provider == null) {
                    owner.postEvent(event);
                    owner.removeCachedPageEvent(entry.getKey());
                } else {
                    Object dataSource = provider.getData();
                    if (dataSource != null) {
                        event.setPageAppendData(dataSource);
                        owner.postEvent(event);
                        owner.removeCachedPageEvent(entry.getKey());
                    }
                }

            }
        }

        // processEvent creates a new timer only while pendingTimer is null, so cancelling and
        // clearing it here lets the next parked event start a fresh one.
        if (owner.pendingPageEvents.size() == 0) {
            owner.pendingTimer.cancel();
            owner.pendingTimer = null;
        }
    }
}
