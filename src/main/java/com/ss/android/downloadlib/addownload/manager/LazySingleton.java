/*
 * Hands out one lazily built instance, using double-checked locking on ManagerLock's class object;
 * the volatile field lets threads that skip the lock see the finished object.
 */
package com.ss.android.downloadlib.addownload.manager;

public final class LazySingleton {

    private static volatile LazySingleton instance = null;

    private LazySingleton() {

    }

    public static LazySingleton getInstance() {
        if (instance == null) {
            synchronized (ManagerLock.class) {
                if (instance == null) {
                    instance = new LazySingleton();
                }
            }
        }
        return instance;
    }
}
