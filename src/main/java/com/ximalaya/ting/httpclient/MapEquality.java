/*
 * Compares two maps, treating two nulls as equal and null versus non-null as unequal.
 */
package com.ximalaya.ting.httpclient;

import java.util.Map;

final class MapEquality {
    public static boolean mapsEqual(Map x, Map y) {
        return (x == null && y == null) || (x != null && y != null && x.equals(y));
    }
}
