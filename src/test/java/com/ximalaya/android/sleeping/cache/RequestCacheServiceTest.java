/*
 * Saves several responses through the shared RequestCacheService and reads them back. It checks
 * which ones come back: the latest save for a URL does, while another query string, a non-zero
 * ret, non-JSON text or a zero lifetime give nothing, and so do expired and removed entries. Reads
 * arrive through an asynchronous callback, so each one is turned into a blocking call.
 */
package com.ximalaya.android.sleeping.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RequestCacheServiceTest {

    private static String read(RequestCacheService service, String url) throws InterruptedException {
        // A one-slot queue carries the callback's answer across threads. ArrayBlockingQueue
        // rejects null, so a null answer is stored as the queue itself and mapped back to null on
        // return.
        BlockingQueue<Object> box = new ArrayBlockingQueue<>(1);
        service.readCache(url, content -> box.add(content == null ? box : content));
        // Waits at most five seconds, so a callback that never runs fails the test instead of
        // hanging it.
        Object got = box.poll(5, TimeUnit.SECONDS);
        if (got == null) {
            throw new AssertionError("no cache answer");
        }
        return got == box ? null : (String) got;
    }

    /** One test: the service is a process-wide singleton with its own worker thread. */
    @Test
    public void savesReadsExpiresAndRemoves() throws Exception {
        RequestCacheService service = RequestCacheService.InstanceHolder.getInstance();
        String ok = "{\"ret\":0,\"data\":[1,2]}";
        service.saveCache(new CacheRecord("http://127.0.0.1/a?x=1", 600, false), ok);
        // Same URL again: the read below expects this second body, so a later save replaces the
        // earlier one.
        service.saveCache(new CacheRecord("http://127.0.0.1/a?x=1", 600, false), "{\"ret\":0,\"data\":[3]}");
        service.saveCache(new CacheRecord("http://127.0.0.1/failed", 600, false), "{\"ret\":50,\"msg\":\"no\"}");
        service.saveCache(new CacheRecord("http://127.0.0.1/plain", 600, false), "not json");
        // expiry is kept in whole seconds: a 2 s lifetime is still live for at least a second
        service.saveCache(new CacheRecord("http://127.0.0.1/short", 2, true), ok);
        service.saveCache(new CacheRecord("http://127.0.0.1/none", 0, false), ok);

        assertEquals("{\"ret\":0,\"data\":[3]}", read(service, "http://127.0.0.1/a?x=1"));
        assertNull(read(service, "http://127.0.0.1/a?x=2"));
        assertNull(read(service, "http://127.0.0.1/failed"));
        assertNull(read(service, "http://127.0.0.1/plain"));
        assertNull(read(service, "http://127.0.0.1/none"));
        assertEquals(ok, read(service, "http://127.0.0.1/short"));

        // A 2.1 s sleep outlives the 2 s lifetime of the short entry.
        Thread.sleep(2100);
        assertNull(read(service, "http://127.0.0.1/short"));
        service.removeCache("http://127.0.0.1/a?x=1");
        assertNull(read(service, "http://127.0.0.1/a?x=1"));
    }
}
