/*
 * Stand-in for MiPush's constants (vendor push service): the retry delays (ms) of an assembled
 * vendor registration.
 */
package com.xiaomi.mipush.sdk;

public class Constants {
    public static final int[] ASSEMBLE_PUSH_RETRY_DELAY = {2000, 4000, 8000};
}
