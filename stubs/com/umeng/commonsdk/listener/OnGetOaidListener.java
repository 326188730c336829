/*
 * Stand-in for the Umeng SDK's OAID answer callback (outside SDK, not served).
 */
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
