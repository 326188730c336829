/*
 * Stand-in for MiPush's assemble interface (vendor push service): a vendor push service that the
 * MiPush client registers and unregisters.
 */
package com.xiaomi.mipush.sdk;

public interface AbstractPushManager {
    void register();

    void unregister();
}
