/*
 * Tests HeapAnalyzer.findLeaks on a heap dump that the test JVM writes of itself. Objects are
 * watched with IdentityKeyedWeakReference, and the heap is dumped through HotSpotDiagnosticMXBean.
 * The analyzer is then asked only about chosen keys. The first test checks that only the referent
 * still held by the static HOLDER list is reported, with its GC-root path and retained size. The
 * second appends two extra heap sub-records to the dump and checks that parsing still succeeds.
 * Each test deletes its dump and clears HOLDER in finally, so no test sees another's leak.
 */
package com.ximalaya.ting.android.mm.internal.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.ximalaya.ting.android.mm.watcher.IdentityKeyedWeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The test JVM's own heap dump is a real HPROF file to analyse. */
@RunWith(RobolectricTestRunner.class)
public class HeapAnalyzerTest {

    /**
     * The fixed 4096-byte payload gives the leaked instance a known lower bound, which the
     * retained-size assertion checks.
     */
    static final class LeakyComponent {
        final byte[] payload = new byte[4096];
    }

    /**
     * A static field is a GC root, so anything added here stays strongly reachable and shows in
     * the trace as "static <class>.HOLDER".
     */
    static final List<Object> HOLDER = new ArrayList<>();

    private static IdentityKeyedWeakReference watch(Object o, String key) throws Exception {
        // The constructor is taken with getDeclaredConstructor and made accessible, so watch can
        // build references whatever the constructor's visibility; each reference gets its own
        // queue.
        Constructor<IdentityKeyedWeakReference> c = IdentityKeyedWeakReference.class.getDeclaredConstructor(
                Object.class, String.class, ReferenceQueue.class);
        c.setAccessible(true);
        return c.newInstance(o, key, new ReferenceQueue<>());
    }

    @Test
    public void findsPathAndRetainedSizeOfStronglyHeldReferentOnly() throws Exception {
        LeakyComponent leaked = new LeakyComponent();
        HOLDER.add(leaked);
        IdentityKeyedWeakReference leakedRef = watch(leaked, "leak-key");
        // Clearing the local leaves HOLDER as the only strong path to the instance, so the
        // analyzer's path must go through the static field.
        leaked = null;
        // This referent is never stored anywhere, so it is only weakly reachable and must come
        // back with leakFound false.
        IdentityKeyedWeakReference freedRef = watch(new LeakyComponent(), "freed-key");
        // HOLDER is watched under a key that is not passed to findLeaks, so a result for it would
        // show the analyzer ignoring its key list.
        IdentityKeyedWeakReference otherRef = watch(HOLDER, "not-asked");

        File dump = File.createTempFile("heap", ".hprof");
        // createTempFile creates the file, and dumpHeap refuses to write over an existing file, so
        // the empty file is removed first.
        dump.delete();
        // Passing true dumps only live objects, which forces a collection so the unheld referent
        // is gone before the dump.
        ManagementFactory.newPlatformMXBeanProxy(ManagementFactory.getPlatformMBeanServer(),
                "com.sun.management:type=HotSpotDiagnostic", HotSpotDiagnosticMXBean.class)
                .dumpHeap(dump.getAbsolutePath(), true);
        try {
            List<LeakResult> results = new HeapAnalyzer().findLeaks(dump,
                    Arrays.asList("leak-key", "freed-key"), IdentityKeyedWeakReference.class.getName());
            LeakResult found = null;
            for (LeakResult r : results) {
                if (r.leakFound) {
                    // found must still be null when a second leaking result turns up, so exactly
                    // one result may report a leak.
                    assertEquals("only the held referent leaks", null, found);
                    found = r;
                }
            }
            assertTrue(results.toString(), found != null);
            assertEquals(LeakyComponent.class.getName(), found.className);
            assertTrue(found.leakTrace, found.leakTrace.contains(
                    "static " + HeapAnalyzerTest.class.getName() + ".HOLDER"));
            assertTrue(found.leakTrace, found.leakTrace.endsWith(LeakyComponent.class.getName()));
            assertTrue(String.valueOf(found.retainedHeapSize), found.retainedHeapSize >= 4096);
            // The path must not run through a weak reference's referent field, since that link
            // does not keep the object alive.
            assertFalse(found.leakTrace.contains("referent"));
        } finally {
            dump.delete();
            HOLDER.clear();
        }
        // keep the references alive across the dump
        assertTrue(leakedRef.key != null && freedRef.key != null && otherRef.key != null);
    }

    @Test
    public void dumpWithReferenceCleanupAndUnreachableRootsIsAnalysed() throws Exception {
        LeakyComponent leaked = new LeakyComponent();
        HOLDER.add(leaked);
        IdentityKeyedWeakReference leakedRef = watch(leaked, "device-key");
        leaked = null;

        File dump = File.createTempFile("heap", ".hprof");
        dump.delete();
        ManagementFactory.newPlatformMXBeanProxy(ManagementFactory.getPlatformMBeanServer(),
                "com.sun.management:type=HotSpotDiagnostic", HotSpotDiagnosticMXBean.class)
                .dumpHeap(dump.getAbsolutePath(), true);
        // The file is opened read-write so records can be appended after the JVM's own.
        try (RandomAccessFile raf = new RandomAccessFile(dump, "rw")) {
            // an Android dump also holds reference-cleanup (0x8C) and unreachable (0x90) sub-records
            while (raf.read() != 0) {
            }
            // The version string ends at the first zero byte, and the 4-byte identifier size
            // follows it.
            int idSize = raf.readInt();
            // Appending at the end adds a new top-level record after everything the JVM wrote.
            raf.seek(raf.length());
            // The top-level record is tag 0x1C, a 4-byte time field and a 4-byte body length. Each
            // of the two sub-records is one tag byte plus one ID, so with 8-byte IDs the length is
            // 2 * 9 = 18.
            raf.write(0x1C);
            raf.writeInt(0);
            raf.writeInt(2 * (1 + idSize));
            raf.write(0x8C);
            raf.write(new byte[idSize]);
            raf.write(0x90);
            raf.write(new byte[idSize]);
        }
        try {
            List<LeakResult> results = new HeapAnalyzer().findLeaks(dump,
                    Arrays.asList("device-key"), IdentityKeyedWeakReference.class.getName());
            // One key was asked for, so exactly one result must come back, and the held referent
            // must still be found after the extra records.
            assertEquals(1, results.size());
            assertTrue(results.get(0).leakFound);
        } finally {
            dump.delete();
            HOLDER.clear();
        }
        assertTrue(leakedRef.key != null);
    }
}
