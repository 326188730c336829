/*
 * A single static, mutable list of strings shared across the whole process.
 */
package com.ximalaya.ting.android.apm.startup;

import java.util.ArrayList;
import java.util.List;

public final class NameList {
    public static List<String> names = new ArrayList<>();
}
