/*
 * Holds a single mutable public static string field, unset here.
 */
package com.ximalaya.ting.android.openplatform.manager.b;

public final class ManagerConstants {
    public static String defaultValue;
    
}
