/*
 * Carries an Object array of values tagged with an int type that defaults to 103.
 */
package com.ximalaya.android.sleepreport.record.a;

public final class RecordParams {

    public int type = 103;

    public Object[] values;

    public RecordParams(Object[] values) {
        this.values = values;
    }
}
