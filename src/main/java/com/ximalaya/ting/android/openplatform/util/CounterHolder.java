/*
 * A holder class whose nested Counter wraps one mutable int count, starting at zero.
 */
package com.ximalaya.ting.android.openplatform.util;

public final class CounterHolder {
    static public final class Counter {
        public int count = 0;
    }
}
