/*
 * Holds one int in a public field that can be changed in place and serialized.
 */
package com.ximalaya.android.resource.offline.download;

import java.io.Serializable;

public final class IntWrapper implements Serializable {
    public int value;

    public IntWrapper(int i) {
        this.value = i;
    }
}
