package com.ximalaya.ting.android.mm.internal.analyzer;

/**
 * What HeapAnalyzer found for one watched reference key.
 */
public final class LeakResult {
    /** The referent is still strongly reachable from a GC root. */
    public boolean leakFound;
    /** Class name of the leaked object. */
    public String className;
    /** Shortest strong reference path from a GC root to the leaked object. */
    public String leakTrace;
    /** Bytes that would be freed if the leaked object were unreachable. */
    public long retainedHeapSize;
}
