/*
 * Keeps only the newest capacity elements, dropping the oldest from the head when an add would
 * overflow.
 */
package com.ximalaya.ting.android.xmtrace.net;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.LinkedList;

/**
 * <p>有长度限制的链表。</p>
 */
public final class BoundedList<T> extends LinkedList<T> {
    private int capacity;

    public BoundedList(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public final boolean add(T elem) {
        AppMethodBeat.i(5622);
        // With capacity 3 holding [a, b, c], adding d first evicts a, giving [b, c, d].
        if (size() + 1 > capacity) super.removeFirst();
        boolean ret = super.add(elem);
        AppMethodBeat.o(5622);
        return ret;
    }
}
