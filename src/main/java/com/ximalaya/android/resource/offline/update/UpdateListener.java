/*
 * Callbacks that receive the bundle list from a finished resource update, or a failure signal.
 */
package com.ximalaya.android.resource.offline.update;

import com.ximalaya.android.resource.offline.model.ResourceBundleInfo;

import java.util.List;

public interface UpdateListener {
    void onFailure();

    void onUpdate(List<ResourceBundleInfo> list);
}
