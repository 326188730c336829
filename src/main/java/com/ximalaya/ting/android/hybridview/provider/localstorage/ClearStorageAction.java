/*
 * Handles the page's request to clear storage by queuing ClearStorageTask on the shared executor.
 * Success is sent straight away without waiting for the task, so a success response does not mean
 * the clear has finished.
 */
package com.ximalaya.ting.android.hybridview.provider.localstorage;

import lib.hybrid.bridge.core.web.PageContext;
import lib.hybrid.bridge.core.web.action.storage.ClearStorageTask;
import lib.task.core.util.concurrent.executor.TaskExecutor;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class ClearStorageAction extends BaseStorageAction {

    @Override
    public void doAction(PageContext pageContext, JSONObject params, BaseJsSdkAction.ResponseCallback cb, Component component, String host) {

        TaskExecutor.INSTANCE.execute(new ClearStorageTask(this));

        // An inactive page or a null callback gets no response, though the task has already been
        // queued.
        if (pageContext.isActive()) {
            if (cb != null) {
                NativeResponse response = NativeResponse.success();
                if (cb.enabled) {
                    cb.onResponse(response);
                }
            }
        }
    }
}
