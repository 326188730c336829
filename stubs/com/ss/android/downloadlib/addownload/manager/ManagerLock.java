package com.ss.android.downloadlib.addownload.manager;

/**
 * Stand-in for the ad-download SDK's manager lock class (not in the repo, not on Maven Central):
 * LazySingleton locks on this class while it creates its instance.
 */
final class ManagerLock {
    private ManagerLock() {
    }
}
