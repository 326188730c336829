/*
 * Supplies the download service with a provider for paid tracks. Each call wraps the given task
 * manager and task in a new ChargeDownloadTask, so no provider instance is shared between tasks.
 */
package com.ximalaya.ting.android.openplatform.manager.download;

import com.ximalaya.ting.android.downloadservice.base.BaseDownloadTask;
import com.ximalaya.ting.android.downloadservice.base.IDownloadProvideFactory;
import com.ximalaya.ting.android.downloadservice.base.IDownloadProvider;
import com.ximalaya.ting.android.downloadservice.base.IDownloadTaskManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ChargeDownloadProvideFactory implements IDownloadProvideFactory {

	@Override
	public IDownloadProvider createDownloadProvide(IDownloadTaskManager downloadTaskManager, BaseDownloadTask downloadTask) {
		AppMethodBeat.i(40231);
		ChargeDownloadTask task = new ChargeDownloadTask(downloadTaskManager, downloadTask);
		AppMethodBeat.o(40231);
		return task;
	}

}
