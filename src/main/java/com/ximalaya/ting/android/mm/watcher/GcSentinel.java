/*
 * Detects that a garbage collection has run since construction: the only object it creates is
 * reachable solely through a weak reference, so isCollected turns true once the collector clears
 * it. lastSeenTime starts at construction and callers move it forward whenever they find the
 * object still alive.
 */
package com.ximalaya.ting.android.mm.watcher;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.ref.WeakReference;

/**
 * 在堆中放置一个GC哨兵对象，
 * 通过检查指向它的弱引用是否被回收来判断ART是否执行过GC
 */
public final class GcSentinel {

    /**
     * 指向哨兵对象的弱引用
     */
    private WeakReference<Object> referent;

    public long lastSeenTime;

    /**
     * 构造一个弱引用，之后会有ART去实际释放该对象
     */
    GcSentinel() {
        AppMethodBeat.i(5260);
        referent = new WeakReference<Object>(new Object());
        lastSeenTime = System.currentTimeMillis();
        AppMethodBeat.o(5260);
    }

    public final boolean isCollected() {
        AppMethodBeat.i(5261);
        if (referent == null) {
            AppMethodBeat.o(5261);
            return false;
        }
        if (referent.get() == null) {  // 为null才说明gc过了
            AppMethodBeat.o(5261);
            return true;
        }
        // 否则说明还没触发gc
        AppMethodBeat.o(5261);
        return false;
    }
}
