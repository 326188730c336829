/*
 * Supplies an IXmPushReceiver each time a receiver is asked for.
 */
package com.ximalaya.ting.android.xmpushservice;

/**
 * Makes the receiver DelegatePushReceiver hands each push callback to.
 */
public interface IPushMessageReceiverFactory {
    IXmPushReceiver newPushMessageReceiver();
}
