/*
 * Advertisement list type declared with no fields or methods, so it holds no data.
 */
package com.ximalaya.ting.android.opensdk.model.advertis;

public class AdvertisList {
}
