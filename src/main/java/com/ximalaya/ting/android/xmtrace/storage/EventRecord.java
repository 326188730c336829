/*
 * One batch read from the event table: the joined row contents and the id of the last row read.
 */
package com.ximalaya.ting.android.xmtrace.storage;

public final class EventRecord {
    public String content;
    public int id;
}
