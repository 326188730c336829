/*
 * Keeps one lazily created shared instance holding a volatile grade, starting at 1000, and
 * declares a native type query.
 */
package com.ximalaya.ting.android.detect;

import java.util.ArrayList;
import java.util.List;

public class PhoneGrade {

    private final String tag = "PhoneGrade";

    private PhoneGrade() {
    }

    public static PhoneGrade getInstance() {
        return InstanceHolder.instance;
    }

    public native int getNativeType();

    public volatile int grade = 1000;

    private List<Object> items = new ArrayList<>();

    /**
     * The holder class is initialized on the first getInstance call, so the JVM creates the single
     * instance once, without explicit locking.
     */
    static final class InstanceHolder {
        private static PhoneGrade instance = new PhoneGrade();
    }
}
