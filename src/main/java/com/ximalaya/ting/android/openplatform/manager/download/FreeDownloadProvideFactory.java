/*
 * Supplies the download service with a provider for free tracks. Each call returns a new
 * FreeDownloadTask bound to the given task manager and task, mirroring the paid factory.
 */
package com.ximalaya.ting.android.openplatform.manager.download;

import com.ximalaya.ting.android.downloadservice.base.BaseDownloadTask;
import com.ximalaya.ting.android.downloadservice.base.IDownloadProvideFactory;
import com.ximalaya.ting.android.downloadservice.base.IDownloadProvider;
import com.ximalaya.ting.android.downloadservice.base.IDownloadTaskManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class FreeDownloadProvideFactory implements IDownloadProvideFactory {

	@Override
	public IDownloadProvider createDownloadProvide(
			IDownloadTaskManager downloadTaskManager,
			BaseDownloadTask downloadTask) {
		AppMethodBeat.i(40944);
		FreeDownloadTask endloadTask = new FreeDownloadTask(downloadTaskManager, downloadTask);
		AppMethodBeat.o(40944);
		return endloadTask;
	}

}
