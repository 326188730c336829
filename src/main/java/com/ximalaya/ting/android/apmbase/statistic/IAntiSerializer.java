/*
 * antiSerialize gets a type pair that canHandleType accepts plus the record text, and it may
 * return null.
 */
package com.ximalaya.ting.android.apmbase.statistic;

/** Reads a record of a module back from a line of the local stat files. */
public interface IAntiSerializer {
    boolean canHandleType(String type, String subType);

    AbsStatData antiSerialize(String type, String subType, String data);
}
