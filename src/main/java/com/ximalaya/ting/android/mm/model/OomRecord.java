/*
 * Records one OutOfMemoryError with its process, message, stack and thread, plus one nested
 * section for the cause: fd count and fd map, thread count and dump, or heap sizes and component
 * lifetimes. Gson serializes the whole tree and by default leaves out null sections.
 */
package com.ximalaya.ting.android.mm.model;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

import java.util.List;
import java.util.Map;

/**
 * An OutOfMemoryError as recorded by OomExceptionHandler ("memory_oom"); exactly one of the
 * three cause sections is set.
 */
public class OomRecord extends AbsStatData {
    public String processName;
    public String msg;
    public String stack;
    public String thread;
    /**
     * Gson uses these field names unchanged as JSON keys, so renaming them to camel case changes
     * the logged keys.
     */
    public TooMuchFd too_much_fd;
    public TooMuchThread too_much_thread;
    public HeapNoSpace heap_no_space;

    public static class TooMuchFd {
        public int fdCount;
        public Map<String, String> fdMap;
    }

    public static class TooMuchThread {
        public int threadCount;
        public List<String> allThreadDump;
    }

    public static class HeapNoSpace {
        public long heapSize;
        public long maxHeapSize;
        public long nativeHeapSize;
        public List<ComponentInfo> allComponents;
    }

    public static class ComponentInfo {
        public String className;
        public long createTime;
        public long destroyTime;
    }

    @Override
    public String serialize() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean needStatistic() {
        return false;
    }
}
