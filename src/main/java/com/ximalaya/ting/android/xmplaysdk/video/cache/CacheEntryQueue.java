/*
 * Holds a bounded queue of preloaded CacheChunk objects between producers that call release and
 * consumers that call acquire, all under one ReentrantLock. release adds a chunk's length to
 * usedBytes and waits on notFull while usedBytes is at or above the active limit. acquire polls
 * chunks, subtracts their length and wakes waiting producers. The limit has hysteresis: once
 * usedBytes reaches the capacity, producers wait until it falls below 80 percent of it. reset
 * closes the queue, empties it and wakes every waiter.
 */
package com.ximalaya.ting.android.xmplaysdk.video.cache;

import com.ximalaya.ting.android.xmplaysdk.video.CacheChunk;
import com.ximalaya.ting.android.xmplaysdk.video.ProxyManager;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class CacheEntryQueue {

    private long usedBytes;

    private final long capacityBytes;
    // 低水位，容量的80%
    private final int lowWaterMark;

    // 关闭标识
    public boolean closed;

    // 当前正在使用的缓存快
    public CacheChunk inUse = null;

    // 锁
    public Lock lock = new ReentrantLock();

    private Condition notEmpty = lock.newCondition();
    private Condition notFull = lock.newCondition();
    public Condition drained = lock.newCondition();

    /**
     * Admission limit for release: capacityBytes normally, lowered to lowWaterMark once usedBytes
     * reaches capacityBytes, and restored when acquire brings usedBytes under lowWaterMark.
     */
    private long activeLimit;

    public Queue<CacheChunk> entries = new LinkedList<>();

    {
        capacityBytes = ProxyManager.Holder.instance.config.preloadSize;
        // Example: a preloadSize of 1000 gives a low-water mark of 800.
        lowWaterMark = (int) (this.capacityBytes * 0.8F);
        activeLimit = capacityBytes;
    }

    // 根据资源标识和偏移量获取缓存块：先匹配当前正在使用的块，
    // 否则从队列中依次取出，直到找到能命中的块
    public final CacheChunk acquire(String token, long offset)
    {
        lock.lock();

        try
        {
            // 如果当前加载的块可以命中，那么直接返回块
            if (inUse != null && (inUse.error != null || inUse.covers(token, offset)))
            {
                return inUse;
            }

            // Chunks that do not cover the request are dropped rather than requeued, so a seek
            // discards everything preloaded before the wanted position; the loop never waits, and
            // an empty queue gives null.
            do {
                if (closed) {
                    return null;
                }

                // 否则从队列中获取块
                CacheChunk chunk = entries.poll();
                if (chunk == null) {
                    return null;
                }

                // Error chunks were queued by release without adding to usedBytes, so they are
                // handed out without subtracting anything.
                if (chunk.error != null) {
                    this.inUse = chunk;
                    return this.inUse;
                }

                // 否则认为已使用的内存需要释放掉一些
                usedBytes -= chunk.getLength();
                // Example with capacity 1000: usedBytes is 1100 and the limit is 800; polling a
                // 400-byte chunk leaves 700, which is under 800, so the limit returns to 1000 and
                // waiting producers are woken.
                if (usedBytes < lowWaterMark) {
                    activeLimit = capacityBytes;
                }
                if (entries.size() == 0) {
                    drained.signalAll();
                }
                if (usedBytes < activeLimit) {
                    notFull.signalAll();
                }


                // 如果当前块可以命中那么就使用该快
                if (chunk.covers(token, offset)) {
                    inUse = chunk;
                    return inUse;
                }

                // 否则继续
            } while (true);
        } finally
        {
            lock.unlock();
        }
    }

    // 释放缓存块
    public final void release(CacheChunk entry)
    {
        lock.lock();

        try {
            // 报错了那就丢到后面等着复用好了
            if (entry.error != null) {
                entries.offer(entry);
                notEmpty.signalAll();
                return;
            }

            do {
                // 如果没有超内存那么就可以继续向队列里放
                if (usedBytes < activeLimit) {
                    // Admission looks only at bytes already held, so one chunk can push usedBytes
                    // past the capacity: 900 plus a 200-byte chunk gives 1100, which drops the
                    // limit to lowWaterMark.
                    usedBytes += entry.getLength();
                    if (usedBytes >= capacityBytes) {
                        activeLimit = lowWaterMark;
                    }

                    entries.offer(entry);
                    notEmpty.signalAll();
                    return;
                }

                // 否则等在notFull上，acquire方法中释放内存后会唤醒
                try {
                    // An interrupt is printed and the loop checks usedBytes again; the wait ends
                    // without queuing the chunk only when closed has been set, as reset does.
                    notFull.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (!closed);
        } finally {
            lock.unlock();
        }
    }

    // 重置当前状态
    public final void reset() {
        lock.lock();

        try {
            // closed is never cleared here, so after reset a release that was waiting returns
            // without queuing its chunk.
            closed = true;
            inUse = null;
            entries.clear();
            usedBytes = 0;
            activeLimit = capacityBytes;

            notFull.signalAll();
            notEmpty.signalAll();
            drained.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
