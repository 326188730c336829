/*
 * Fans out layout-inflate events to registered listeners: LayoutInflaterAspect calls
 * notifyInflated with the inflated view, its layout id and the elapsed milliseconds, and each
 * listener added through addListener receives them in registration order.
 */
package com.ximalaya.commonaspectj;

import android.view.View;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InflateMonitor
{

    /**
     * CopyOnWriteArrayList lets listeners be added or removed while notifyInflated is iterating;
     * the loop walks a snapshot, so a change takes effect from the next notification.
     */
    private static List<InflateListener> listeners;

    static 
    {
        AppMethodBeat.i(15590);
        listeners = new CopyOnWriteArrayList<>();
        AppMethodBeat.o(15590);
    }

    public InflateMonitor()
    {
    }

    public static void notifyInflated(View view, int layoutId, long costMillis)
    {
        AppMethodBeat.i(15587);
        for (Iterator<InflateListener> iterator = listeners.iterator(); iterator.hasNext();)
        {
            InflateListener inflatelistener = iterator.next();
            inflatelistener.onInflated(view, layoutId, costMillis);
        }

        AppMethodBeat.o(15587);
    }

    public static void addListener(InflateListener inflatelistener)
    {
        AppMethodBeat.i(15588);
        // The contains check keeps a listener from being registered twice and so notified twice
        // per inflate.
        if (!listeners.contains(inflatelistener))
        {
            listeners.add(inflatelistener);
        }
        AppMethodBeat.o(15588);
    }

    public static void removeListener(InflateListener inflatelistener)
    {
        AppMethodBeat.i(15589);
        if (listeners.contains(inflatelistener))
        {
            listeners.remove(inflatelistener);
        }
        AppMethodBeat.o(15589);
    }

    public static interface InflateListener
    {

        public abstract void onInflated(View view, int layoutId, long costMillis);
    }

}
