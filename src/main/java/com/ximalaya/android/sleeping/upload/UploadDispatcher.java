/*
 * Process-wide relay between the shared ObjectUploadManager and any number of app-side
 * UploadListeners. The single instance is built when SingletonHolder is first loaded. Building it
 * fills in a default upload configuration if the manager's is incomplete, points the URL provider
 * at the current environment, and registers the dispatcher as one of the manager's listeners. Each
 * progress, finish or error callback is then passed on to every entry in listeners. A finish
 * callback first removes the matching "uploadingShortContentData" entry from the MapSingleton
 * cache.
 */
package com.ximalaya.android.sleeping.upload;

import com.ximalaya.android.sleeping.MainApplication;
import com.ximalaya.ting.android.configurecenter.ConfigureCenter;
import com.ximalaya.ting.android.openplatform.manager.MapSingleton;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.ToolUtil;
import com.ximalaya.ting.android.openplatform.util.UploadSupport;
import com.ximalaya.ting.android.opensdk.constants.BaseConstants;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.upload.ObjectUploadManager;
import com.ximalaya.ting.android.upload.common.UrlProvider;
import com.ximalaya.ting.android.upload.config.UploadConfig;
import com.ximalaya.ting.android.upload.http.UploadClient;
import com.ximalaya.ting.android.upload.listener.UploadListener;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UploadDispatcher implements UploadListener {
    /**
     * The same manager instance whose listener list holds this dispatcher.
     */
    public ObjectUploadManager uploader;
    /**
     * Callers add and remove their own listeners here; copy-on-write iteration lets the list
     * change during a dispatch without a ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<UploadListener> listeners;

    /**
     * Holder idiom: INSTANCE is created in a static initializer the first time getInstance is
     * called, and the JVM's class initialization makes that creation happen once.
     */
    public static final class SingletonHolder {
        private static UploadDispatcher INSTANCE;

        static {
            AppMethodBeat.i(866);
            INSTANCE = new UploadDispatcher();
            AppMethodBeat.o(866);
        }

        public static UploadDispatcher getInstance() {
            return INSTANCE;
        }
    }

    private UploadDispatcher() {
        AppMethodBeat.i(1192);
        ObjectUploadManager uploader = ObjectUploadManager.getInstance(MainApplication.getInstance());
        UploadConfig uploadConfig = ObjectUploadManager.getUploadConfig();
        boolean useCUpload = ConfigureCenter.getInstance().getBool("android", "useCUpload", false);
        // A new config is built only if any of the five required parts is missing; a complete
        // existing config is kept, and then the useCUpload flag read above is not applied.
        if (uploadConfig == null || uploadConfig.requestManager == null || uploadConfig.resultCallback == null || uploadConfig.httpClient == null || uploadConfig.uploadClient == null) {
            UploadConfig.UploadConfigBuilder builder = new UploadConfig.UploadConfigBuilder();
            builder.requestManager = CommonRequestM.getInstance();
            builder.resultCallback = new UploadSupport.DefaultCallback();
            builder.httpClient = BaseCall.getInstanse().getOkHttpClient();
            // The upload client reuses the same OkHttp client as the config, so both share its
            // settings.
            builder.uploadClient = new UploadClient(builder.httpClient);
            builder.useCUpload = useCUpload;
            uploader.config = builder.build();
        }
        UrlProvider.setEnvironment(BaseConstants.environmentId);
        this.uploader = uploader;
        ObjectUploadManager objectUploadManager = this.uploader;
        if (objectUploadManager.listeners == null) {
            objectUploadManager.listeners = new CopyOnWriteArrayList();
        }
        // The contains check keeps the dispatcher registered once, so each manager event reaches
        // it a single time.
        if (!objectUploadManager.listeners.contains(this)) {
            objectUploadManager.listeners.add(this);
        }
        this.listeners = new CopyOnWriteArrayList<>();
        AppMethodBeat.o(1192);
    }

    @Override
    public final void onUploadProgress(IToUploadObject object, int progress) {
        AppMethodBeat.i(1193);
        if (ToolUtil.isEmpty(this.listeners)) {
            AppMethodBeat.o(1193);
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((UploadListener) it.next()).onUploadProgress(object, progress);
        }
        AppMethodBeat.o(1193);
    }

    @Override
    public final void onUploadFinished(IToUploadObject object) {
        AppMethodBeat.i(1194);
        // Cache clean-up runs before the listener check below, so it happens even when no listener
        // is registered.
        MapSingleton instance = MapSingleton.InstanceHolder.instance;
        Object obj = null;
        if (instance.cache != null) {
            obj = instance.cache.get("uploadingShortContentData");
        }
        // The cached entry is removed only when it equals the finished object, so an entry for a
        // different upload stays in place.
        if ((obj instanceof IToUploadObject) && obj.equals(object)) {
            instance = MapSingleton.InstanceHolder.instance;
            if (instance.cache != null) {
                instance.cache.remove("uploadingShortContentData");
            }
        }
        if (this.listeners == null || this.listeners.size() == 0) {
            AppMethodBeat.o(1194);
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((UploadListener) it.next()).onUploadFinished(object);
        }
        AppMethodBeat.o(1194);
    }

    @Override
    public final void onUploadError(IToUploadObject object, int code, String message) {
        AppMethodBeat.i(1195);
        if (this.listeners == null || this.listeners.size() == 0) {
            AppMethodBeat.o(1195);
            return;
        }
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((UploadListener) it.next()).onUploadError(object, code, message);
        }
        AppMethodBeat.o(1195);
    }
}
