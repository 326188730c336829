/*
 * Handles a storage removal by handing the params, callback and namespace id to RemoveStorageTask
 * on the shared executor, which answers later.
 */
package com.ximalaya.ting.android.hybridview.provider.localstorage;

import lib.hybrid.bridge.core.web.PageContext;
import lib.hybrid.bridge.core.web.action.storage.RemoveStorageTask;
import lib.task.core.util.concurrent.executor.TaskExecutor;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class RemoveStorageAction extends BaseStorageAction {

    @Override
    public void doAction(PageContext pageContext, final JSONObject params, final BaseJsSdkAction.ResponseCallback cb, Component component, String host) {


        // An inactive page gets neither a task nor a response.
        if (pageContext.isActive()) {
            // The namespace is derived here, on the calling thread, before the work leaves for the
            // executor.
            String compId = getCompId(component, host);
            TaskExecutor.INSTANCE.execute(new RemoveStorageTask(this, params, cb, compId));
        }
    }


}
