/*
 * environmentId is a public static, so any code may reassign it at runtime; it starts at
 * ENVIRONMENT_ON_LINE.
 */
package com.ximalaya.ting.android.opensdk.constants;

/**
 * Server environment the SDK talks to: 1 online, 4 test, 6 uat.
 */
public class BaseConstants {
    public static final int ENVIRONMENT_ON_LINE = 1;
    public static final int ENVIRONMENT_TEST = 4;
    public static final int ENVIRONMENT_UAT = 6;

    public static int environmentId = ENVIRONMENT_ON_LINE;
}
