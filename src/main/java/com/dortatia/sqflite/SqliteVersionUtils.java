/*
 * Accepts any version number of 2 or more; 1, 0 and negatives fail.
 */
package com.dortatia.sqflite;

public final class SqliteVersionUtils {
    static boolean isVersionSupported(int sqlVersion) {
        return sqlVersion >= 2;
    }
}
