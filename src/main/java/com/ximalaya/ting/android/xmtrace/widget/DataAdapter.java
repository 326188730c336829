/*
 * Lets an adapter expose its item data to the tracer through getData.
 */
package com.ximalaya.ting.android.xmtrace.widget;

/**
 * A RecyclerView adapter that hands the tracer the data of its items.
 */
public interface DataAdapter {
    Object getData();
}
