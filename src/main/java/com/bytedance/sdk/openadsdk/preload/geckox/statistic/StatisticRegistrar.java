/*
 * Wires statistic listeners into a registry, keyed by the class of each pipeline stage: request
 * and response handlers, local file provider, body handlers, loaders, cleaners and savers. The one
 * static method asks UpdateStatisticListeners for a listener per stage and hands class and
 * listener to registry.register. Stages of a like kind get the same listener type, so the patch,
 * full-package, asset, string, file and json listeners each appear twice, once on the fetch side
 * and once on the apply side.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import com.bytedance.sdk.openadsdk.preload.geckox.GeckoContext;
import com.bytedance.sdk.openadsdk.preload.geckox.GeckoRegistry;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.RequestHandler;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.ResponseHandler;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.fetch.loader.AssetFileLoader;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.fetch.loader.LocalFileLoader;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.fetch.loader.ZipFileLoader;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.fetch.body.ByteBodyHandler;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.fetch.body.FileBodyHandler;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.fetch.body.JsonBodyHandler;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.fetch.body.LocalFileProvider;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.fetch.body.StringBodyHandler;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.apply.saver.AssetFileSaver;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.apply.saver.LocalFileSaver;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.apply.saver.ZipFileSaver;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.apply.cleaner.FileCleaner;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.apply.cleaner.FinalCleaner;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.apply.cleaner.JsonCleaner;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.apply.cleaner.LocalFileCleaner;
import com.bytedance.sdk.openadsdk.preload.geckox.pipeline.apply.cleaner.StringCleaner;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class StatisticRegistrar {

    /**
     * Each registration calls its factory anew, so even stages given the same kind of listener,
     * such as the request and response handlers, receive the results of separate calls rather than
     * one object reused here.
     */
    public static void registerFactories(GeckoRegistry registry, GeckoContext context) {
        AppMethodBeat.i(20872);
        // Only the event, patch and full-package listeners read the context; the event listener
        // takes the whole context, the other two only its config.
        registry.register(ResponseHandler.class, UpdateStatisticListeners.newEventListener(context));
        registry.register(RequestHandler.class, UpdateStatisticListeners.newEventListener(context));
        // The patch listener serves both the local file provider here and the local file cleaner
        // below.
        registry.register(LocalFileProvider.class, UpdateStatisticListeners.newPatchListener(context.getConfig()));
        registry.register(StringBodyHandler.class, UpdateStatisticListeners.newStringListener());
        registry.register(FileBodyHandler.class, UpdateStatisticListeners.newFileListener());
        registry.register(JsonBodyHandler.class, UpdateStatisticListeners.newJsonListener());
        registry.register(ByteBodyHandler.class, UpdateStatisticListeners.newByteListener());
        // The full-package listener, built from the config, covers both the local file loader and
        // the local file saver.
        registry.register(LocalFileLoader.class, UpdateStatisticListeners.newFullPackageListener(context.getConfig()));
        registry.register(AssetFileLoader.class, UpdateStatisticListeners.newAssetListener());
        // Zip stages get two separate listener kinds, one for the loader and one for the saver,
        // while asset stages share one kind for both.
        registry.register(ZipFileLoader.class, UpdateStatisticListeners.newZipLoaderListener());
        registry.register(LocalFileCleaner.class, UpdateStatisticListeners.newPatchListener(context.getConfig()));
        registry.register(StringCleaner.class, UpdateStatisticListeners.newStringListener());
        registry.register(FileCleaner.class, UpdateStatisticListeners.newFileListener());
        registry.register(JsonCleaner.class, UpdateStatisticListeners.newJsonListener());
        // The final cleaner has no matching body handler, loader or saver, so its listener kind is
        // used only here.
        registry.register(FinalCleaner.class, UpdateStatisticListeners.newFinalCleanListener());
        registry.register(LocalFileSaver.class, UpdateStatisticListeners.newFullPackageListener(context.getConfig()));
        registry.register(AssetFileSaver.class, UpdateStatisticListeners.newAssetListener());
        registry.register(ZipFileSaver.class, UpdateStatisticListeners.newZipSaverListener());
        // Exit marker paired with the entry marker at the top; both carry the same number.
        AppMethodBeat.o(20872);
    }
}
