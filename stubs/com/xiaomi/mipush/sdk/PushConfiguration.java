/*
 * Stand-in for MiPush's PushConfiguration (vendor push service): which assembled vendor push
 * services (HMS, OPPO, vivo) registration should open.
 */
package com.xiaomi.mipush.sdk;

public class PushConfiguration {
    boolean hmsPush;
    boolean cosPush;
    boolean ftosPush;

    public static class PushConfigurationBuilder {
        private final PushConfiguration configuration = new PushConfiguration();

        public PushConfigurationBuilder openHmsPush(boolean open) {
            configuration.hmsPush = open;
            return this;
        }

        public PushConfigurationBuilder openCOSPush(boolean open) {
            configuration.cosPush = open;
            return this;
        }

        public PushConfigurationBuilder openFTOSPush(boolean open) {
            configuration.ftosPush = open;
            return this;
        }

        public PushConfiguration build() {
            return configuration;
        }
    }
}
