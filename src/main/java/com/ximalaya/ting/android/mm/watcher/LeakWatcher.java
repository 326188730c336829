/*
 * Process-wide singleton that finds watched objects still reachable after they were destroyed and
 * a garbage collection has passed. watch stores a weak reference keyed by class and instance hash;
 * markDestroyed moves it to the destroyed set and uses a GcSentinel to tell whether a collection
 * ran since the sentinel was planted. When one has, scanDestroyed runs on the idle executor: it
 * drops collected references, and each destroyed reference at or before the sentinel's last-seen
 * time whose object is still alive is added to the leaked set and logged. getLeakedKeys and
 * getLeakedCount read that leaked set.
 */
package com.ximalaya.ting.android.mm.watcher;

import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.mm.idle.IdleExecutor;
import com.ximalaya.ting.android.mm.idle.IdleTask;
import com.ximalaya.ting.android.mm.internal.ProcessNameUtil;
import com.ximalaya.ting.android.mm.model.LeakInfo;
import com.ximalaya.ting.android.mm.model.OomRecord;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 用于监听可能存在的内存泄漏Activity/Fragment
 */
public final class LeakWatcher {
    public static final String REFERENCE_CLASS_NAME;

    /**
     * 已被监测、尚未destroy的对象
     */
    public Set<IdentityKeyedWeakReference> watchedRefs;

    public IModuleLogger logger;

    /**
     * 用于检查gc是否已经被触发
     */
    public GcSentinel gcSentinel;

    /**
     * 已destroy、等待确认是否泄漏的对象
     */
    public Set<IdentityKeyedWeakReference> destroyedRefs;

    /**
     * 监测到的内存泄漏的Activity/Fragment
     */
    private final Set<IdentityKeyedWeakReference> leakedRefs;

    /**
     * Every reference made by watch is registered here; the collector enqueues it once its object
     * is cleared, and clearCollected drains it.
     */
    private ReferenceQueue<Object> queue;

    private IdleExecutor executor;

    static {
        AppMethodBeat.i(5199);
        REFERENCE_CLASS_NAME = IdentityKeyedWeakReference.class.getName();
        AppMethodBeat.o(5199);
    }

    public static LeakWatcher getInstance() {
        AppMethodBeat.i(5185);
        LeakWatcher instance = InstanceHolder.INSTANCE;
        AppMethodBeat.o(5185);
        return instance;
    }

    private LeakWatcher() {
        AppMethodBeat.i(5186);
        gcSentinel = null;
        // The synchronized wrappers make single add, remove and contains calls thread-safe;
        // iterating needs the set's own lock, which getLeakedKeys takes for leakedRefs.
        destroyedRefs = Collections.synchronizedSet(new HashSet<IdentityKeyedWeakReference>());
        watchedRefs = Collections.synchronizedSet(new HashSet<IdentityKeyedWeakReference>());
        leakedRefs = Collections.synchronizedSet(new HashSet<IdentityKeyedWeakReference>());
        queue = new ReferenceQueue<>();
        executor = IdleExecutor.SingletonHolder.getInstance();
        AppMethodBeat.o(5186);
    }

    /**
     * 返回已泄漏对象的key列表，没有泄漏时返回null
     */
    public final ArrayList<String> getLeakedKeys() {
        AppMethodBeat.i(5187);
        // Returns null rather than an empty list when nothing has leaked, so callers must check
        // for null.
        if (leakedRefs == null || leakedRefs.isEmpty()) {
            AppMethodBeat.o(5187);
            return null;
        }
        ArrayList<String> keys = new ArrayList<String>();

        synchronized (leakedRefs) {
            for (IdentityKeyedWeakReference ref : leakedRefs) {
                keys.add(ref.key);
            }
        }
        AppMethodBeat.o(5187);
        return keys;
    }

    public final int getLeakedCount() {
        AppMethodBeat.i(5188);
        if (leakedRefs == null || leakedRefs.isEmpty()) {
            AppMethodBeat.o(5188);
            return 0;
        }
        int i = leakedRefs.size();
        AppMethodBeat.o(5188);
        return i;
    }

    public final void watch(Object watchedObject) {
        AppMethodBeat.i(5189);
        if (watchedObject == null) {
            AppMethodBeat.o(5189);
            return;
        }
        String key = keyOf(watchedObject);

        IdentityKeyedWeakReference ref = new IdentityKeyedWeakReference(
                watchedObject, key, queue);

        // Because equality is by key, watching the same object again, or any object with the same
        // key, is ignored and the new reference is discarded.
        if (watchedRefs.contains(ref)) {
            // key重复说明已经监测过，不需要再监察一次
            AppMethodBeat.o(5189);
            return;
        }

        watchedRefs.add(ref);

        AppMethodBeat.o(5189);
    }

    /**
     * 根据 类的hashCode$对象的hashCode 生成对应的key
     */
    private static String keyOf(Object watchedObject) {
        AppMethodBeat.i(5190);
        if (watchedObject == null) {
            // removeCollected drops any reference whose key equals this value.
            String s = Integer.toHexString("null".hashCode());
            AppMethodBeat.o(5190);
            return s;
        }
        // Example: a class hash of 255 and an instance hash of 16 give the key ff$10.
        String s = Integer.toHexString(watchedObject.getClass().hashCode())
                + "$"
                + Integer.toHexString(watchedObject.hashCode());
        AppMethodBeat.o(5190);
        return s;
    }

    /**
     * 标记某个对象已经完成destroy过程
     * 借助gcSentinel判断最近是否发生过GC，发生过则开始扫描泄漏
     *
     * @param destroyedObject 已经destroy的对象
     */
    public final void markDestroyed(Object destroyedObject) {
        AppMethodBeat.i(5191);
        String key = keyOf(destroyedObject);
        // 遍历watchedRefs，找到该对象的key对应的weakReference
        IdentityKeyedWeakReference ref = null;
        for (IdentityKeyedWeakReference weakRef : watchedRefs) {
            if (weakRef == null || weakRef.key == null) {
                continue;
            }
            if (weakRef.key.equals(key)) {
                ref = weakRef;
                break;
            }
        }

        watchedRefs.remove(ref);

        // An object never passed to watch, or already marked, finds no match and returns here
        // without touching the sentinel.
        if (ref == null) {
            AppMethodBeat.o(5191);
            return;
        }
        ref.destroyTime = System.currentTimeMillis();
        destroyedRefs.add(ref);

        // The first destroy after a reset only plants a new sentinel; no scan can run until a
        // later destroy finds it collected.
        if (gcSentinel == null) {
            gcSentinel = new GcSentinel();
            AppMethodBeat.o(5191);
            return;
        }
        // 此时gcSentinel不为空，说明正在处于等待GC的过程中
        if (!gcSentinel.isCollected()) {
            // Records the latest moment the sentinel was seen alive, so whatever collection
            // cleared it ran after this time. Example: sentinel made at 1000, a destroy at 1500
            // finds it alive and sets 1500, a destroy at 3000 finds it cleared and scans with
            // cutoff 1500, so the object destroyed at 3000 waits for a later cycle.
            gcSentinel.lastSeenTime = System.currentTimeMillis();
            AppMethodBeat.o(5191);
            return;
        }

        // 此时gcSentinel.isCollected()为true，说明存在GC在最近被执行过了
        scanDestroyed(gcSentinel.lastSeenTime);
        gcSentinel = null; // 重置gcSentinel，等待下一次GC
        AppMethodBeat.o(5191);
    }

    /**
     * Queues the scan on the idle executor and returns at once; time is the cutoff, and only
     * references destroyed at or before it are judged, since a collection is known to have run
     * after that moment.
     */
    public final void scanDestroyed(final long time) {
        AppMethodBeat.i(5192);
        executor.execute(new IdleTask() {

            @Override
            public int getResult() {

                AppMethodBeat.i(5118);
                // 先移除已经被回收的对象
                clearCollected(time);

                // 检查destroyedRefs中仍未被回收的对象
                for (IdentityKeyedWeakReference ref : destroyedRefs) {
                    // References destroyed after the cutoff are skipped and stay in destroyedRefs
                    // for a later scan.
                    if (ref == null || ref.destroyTime > time) {
                        continue;
                    }
                    // A reference still in destroyedRefs goes to reportLeak, which records it only
                    // if its object is still alive.
                    if (!isNotInDestroyedRefs(ref)) {
                        reportLeak(ref);
                    }
                }
                // 从destroyedRefs中移除已确认泄漏的引用
                destroyedRefs.removeAll(leakedRefs);

                AppMethodBeat.o(5118);
                return IdleTask.Result.DONE;
            }
        });
        AppMethodBeat.o(5192);
    }

    private void clearCollected(long time) {
        AppMethodBeat.i(5196);
        while (true) {
            IdentityKeyedWeakReference ref =
                    (IdentityKeyedWeakReference) queue.poll();
            if (ref == null) {
                break;
            }
            // Only references destroyed at or before the cutoff are removed here; the
            // removeCollected passes below then drop any cleared reference from both sets
            // regardless of time.
            if (time >= ref.destroyTime) { // ref在time之前已经destroy，且已被回收
                destroyedRefs.remove(ref);
            }
        }
        removeCollected(watchedRefs);
        removeCollected(destroyedRefs);
        AppMethodBeat.o(5196);
    }

    private boolean isNotInDestroyedRefs(IdentityKeyedWeakReference ref) {
        AppMethodBeat.i(5197);
        if (destroyedRefs != null && destroyedRefs.contains(ref)) {
            AppMethodBeat.o(5197);
            return false;
        }
        AppMethodBeat.o(5197);
        return true;
    }

    private void reportLeak(IdentityKeyedWeakReference ref) {
        AppMethodBeat.i(5198);
        // 仍存活的对象，视为泄漏
        if (ref != null && ref.get() != null) {
            synchronized (leakedRefs) {
                // Takes the same lock that getLeakedKeys holds while iterating.
                leakedRefs.add(ref);
            }
            Object leakObj = ref.get();
            LeakInfo info = new LeakInfo();
            info.processName = ProcessNameUtil.getProcessName();
            info.leakComponent = leakObj.getClass().getName();
            info.componentCreateTime = ref.createTime;
            info.componentDestroyTime = ref.destroyTime;
            info.leakConfirmTime = System.currentTimeMillis();
            // heapSize is the used Java heap, total minus free, at confirmation time.
            info.heapSize = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

            IModuleLogger logger = this.logger;
            // Without a logger the leak is still kept in leakedRefs but not reported.
            if (logger != null) {
                logger.log("memory", "apm", "memory_leak", info);
            }
        }
        AppMethodBeat.o(5198);
    }

    /**
     * Requests a collection, waits 200 ms for it to take effect, then runs pending finalizers; an
     * interrupt only ends the wait early.
     */
    public static void gcAndFinalize() {
        AppMethodBeat.i(5193);
        final Runtime runtime = Runtime.getRuntime();
        // 触发gc后等待200ms
        runtime.gc();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        System.runFinalization();
        AppMethodBeat.o(5193);
    }

    private synchronized void removeCollected(Set<IdentityKeyedWeakReference> refs) {
        AppMethodBeat.i(5194);
        if (refs == null || refs.isEmpty()) {
            AppMethodBeat.o(5194);
            return;
        }
        Iterator<IdentityKeyedWeakReference> iterator = refs.iterator();
        while (iterator.hasNext()) {
            IdentityKeyedWeakReference ref = iterator.next();
            // A reference is dropped when cleared, or when its key is the one keyOf returns for
            // null.
            if (ref == null || ref.get() == null
                    || TextUtils.equals(Integer.toHexString("null".hashCode()), ref.key)) {
                // 该引用对象已经被收集
                iterator.remove();
            }
        }
        AppMethodBeat.o(5194);
    }

    /**
     * Copies class name and times for each reference whose object is still alive, skipping cleared
     * ones; null or empty input gives an immutable empty list.
     */
    public static List<OomRecord.ComponentInfo> toComponentInfos(Set<IdentityKeyedWeakReference> allTraceinfoSet) {
        AppMethodBeat.i(5195);
        if (allTraceinfoSet == null || allTraceinfoSet.isEmpty()) {
            List<OomRecord.ComponentInfo> componentInfos = Collections.emptyList();
            AppMethodBeat.o(5195);
            return componentInfos;
        }
        List<OomRecord.ComponentInfo> componentInfos = new ArrayList<OomRecord.ComponentInfo>();
        for (IdentityKeyedWeakReference ref : allTraceinfoSet) {
            if (ref == null || ref.get() == null) {
                continue;
            }

            OomRecord.ComponentInfo componentInfo = new OomRecord.ComponentInfo();
            componentInfo.className = ref.get().getClass().getName();
            componentInfo.createTime = ref.createTime;
            componentInfo.destroyTime = ref.destroyTime;

            componentInfos.add(componentInfo);
        }
        AppMethodBeat.o(5195);
        return componentInfos;
    }

    /**
     * Defers building the singleton until getInstance first touches this holder, relying on class
     * initialization for one-time, thread-safe creation.
     */
    static final class InstanceHolder {
        private static final LeakWatcher INSTANCE;

        static {
            AppMethodBeat.i(5072);
            INSTANCE = new LeakWatcher();
            AppMethodBeat.o(5072);
        }
    }
}
