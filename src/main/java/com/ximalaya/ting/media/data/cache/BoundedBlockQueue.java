/*
 * Hands DataChunks from a writer thread to a reader thread under one lock while capping the bytes
 * held in between. put blocks while queuedBytes is at or above limit, and acquire polls chunks in
 * order, dropping any that do not cover the requested url and offset. Every removal wakes blocked
 * writers. Once the queue fills to capacity, limit drops to 80% and returns to capacity only after
 * reads bring queuedBytes below that mark, so writers resume in bursts instead of one chunk at a
 * time. Chunks carrying an error skip the limit, and setting closed ends both waits.
 */
package com.ximalaya.ting.media.data.cache;

import com.ximalaya.ting.media.data.CacheConfig;
import com.ximalaya.ting.media.data.DataChunk;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class BoundedBlockQueue {
    public final long capacity; // 硬限制最大容量
    private final int highWaterMark; // 队列填满后，降到此值以下才恢复到 capacity

    public long queuedBytes; // 缓冲数据大小
    public long limit; // 当前生效的写入上限，为 capacity 或 highWaterMark

    public boolean closed;

    public DataChunk current = null; // 当前读取的，取之前判断是否数据连续
    public Lock lock = new ReentrantLock();
    public Condition itemAvailable = lock.newCondition(); // 是否有数据可读
    public Condition spaceAvailable = lock.newCondition(); // 是否有空间可写
    public Condition drained = lock.newCondition(); // 刷新是否完成
    public Queue<DataChunk> pending = new LinkedList<>(); // 缓冲数据队列

    public BoundedBlockQueue(CacheConfig config) {
        capacity = config.maxCacheSize;
        // Lower threshold used as the hysteresis mark, e.g. capacity 1000 gives 800.
        highWaterMark = (int) (capacity * 0.8f);
        limit = capacity;
    }

    /**
     * 从队列中获取数据（阻塞）
     *
     * @param url   url
     * @param offset 偏移
     * @return 返回时存在与 `offset` 吻合的 DataChunk，队列已关闭时返回 null
     */
    public final DataChunk acquire(String url, long offset) {
        lock.lock();
        try {
            // Repeated reads inside the same chunk are served here without touching the queue or
            // any counters.
            if (current != null && current.covers(url, offset)) {
                // 当前的数据块即满足
                return current;
            }

            while (!closed) {
                DataChunk data = pending.poll();
                if (data != null) {
                    queuedBytes -= data.size();
                    if (queuedBytes < highWaterMark) {
                        // 低于高水位，恢复上限
                        limit = capacity;
                    }
                    // Wakes threads waiting for the queue to become fully consumed.
                    if (pending.size() == 0) {
                        drained.signalAll();
                    }
                    // 之前写不进去的，试着写一下
                    spaceAvailable.signalAll();
                    // A chunk that does not cover the request is discarded and the loop polls the
                    // next one, so after a seek the reader skips stale data until a matching chunk
                    // or close.
                    if (data.covers(url, offset)) {
                        // 需要的就是这个 ...
                        current = data;
                        return current;
                    }
                    // 不是想要的 ...
                } else {
                    try {
                        // await releases the lock so put can add data; an interrupt is only
                        // printed and the loop re-checks closed.
                        itemAvailable.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null; // closed
        } finally {
            lock.unlock();
        }
    }

    /**
     * 写入队列，空间不足时阻塞
     *
     * @param data data
     */
    public final void put(DataChunk data) {
        if (closed) {
            return;
        }

        lock.lock();
        try {
            // close may have run between the check above and taking the lock.
            if (closed) {
                return;
            }
            if (data.error != null) {
                // 错误，无视容量，放进去触发异常让读端发现
                pending.offer(data);
                itemAvailable.signalAll();
                return;
            }
            while (true) {
                // The check uses the size before adding, so one chunk may overshoot capacity: with
                // capacity 1000, queued 900 and a 300-byte chunk, queuedBytes becomes 1200 and
                // limit drops to 800, so put waits until reads bring it below 800.
                if (queuedBytes < limit) {
                    queuedBytes += data.size();
                    // 填满了就不能在填的过程中过多往里塞，有读走后再更新限制
                    if (queuedBytes >= capacity) {
                        limit = highWaterMark;
                    }
                    // 塞进缓存
                    pending.offer(data);
                    itemAvailable.signalAll();
                    return;
                } else {
                    // 没有空间了，等着读走一部分再进入
                    try {
                        spaceAvailable.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // After a wake-up, close ends the wait without queuing the chunk.
                if (closed) {
                    return;
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
