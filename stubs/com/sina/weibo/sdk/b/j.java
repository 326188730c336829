// Stand-in for the Weibo SDK 4.x utility (not on Maven Central): a() gives a fresh unique id for
// a share card.
package com.sina.weibo.sdk.b;

import java.util.UUID;

public class j {
    public static String a() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
