/*
 * Plain holder of a push brand and its token, filled from JSON.
 */
package com.ximalaya.ting.android.xmpushservice.model;

/**
 * Vendor push service and its token, sent by MiPush with the register result (as JSON).
 */
public class XiaomiThirdSdkModel {
    public String brand;
    public String token;
}
