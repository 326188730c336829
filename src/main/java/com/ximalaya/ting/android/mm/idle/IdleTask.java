/*
 * getResult runs on an IdleExecutor pool thread, and only Result.RETRY leads to another attempt.
 */
package com.ximalaya.ting.android.mm.idle;

public interface IdleTask {
    int getResult();

    final class Result {
        public static final int DONE = 1;
        public static final int RETRY = 2;
        private static final int[] VALUES = new int[]{DONE, RETRY};

        public static int[] values() {
            return VALUES.clone();
        }
    }
}
