/*
 * Loads images through one Picasso instance whose OkHttp client, disk cache, memory cache and
 * interceptors are all set up here, and delivers results either into ImageViews or into plain
 * bitmap callbacks. The constructor builds the client with buildClient, wraps it in the downloader
 * and a size-capped LRU, so getInstance must run before any load call. Static bitmaps are also
 * written as separate files under downloadDir named by the MD5 of their URL, while GIF and WebP
 * URLs are read back from the OkHttp cache body file and decoded as frame sequences. Views with no
 * known size are parked in viewTargets with an observer holding the request, and progress
 * listeners are kept per URL in progressListeners for the network interceptor to find.
 */
package com.ximalaya.ting.android.openplatform.manager.image;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.rastermill.FrameSequenceDrawable;
import android.support.rastermill.Helper;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.openplatform.util.BlurUtils;
import com.ximalaya.ting.android.openplatform.util.CacheFileUtils;
import com.ximalaya.ting.android.openplatform.util.DisplayUtil;
import com.ximalaya.ting.android.openplatform.util.GlCapabilities;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.httputil.HttpDNSInterceptor;
import com.ximalaya.ting.android.opensdk.httputil.util.freeflow.FreeFlowServiceUtil;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.player.MD5;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.http.HttpService;
import com.ximalaya.ting.android.routeservice.service.share.ShareService;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.cache.InternalCache;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 图片加载、处理管理类
 *
 */
public class ImageManager {
    //单例
    private volatile static ImageManager instance;
    /**
     * Built once in the constructor; displayImage treats a null value as a load failure and
     * answers the callback with null.
     */
    private Picasso picasso;
    /**
     * Package-visible LRU keyed by the raw URL; load and displayImage read it directly before
     * asking Picasso, and Picasso's own writes pass through the size check in its set override.
     */
    com.squareup.picasso.Cache memoryCache;
    /**
     * A WeakHashMap, so an ImageView that is garbage collected drops its entry; putViewTarget
     * keeps at most one observer per view and detaches the one it replaces.
     */
    private Map<ImageView, ImageViewObserver> viewTargets;
    /**
     * Keys in this set bypass the per-image size limit in memoryCache.set and are cached however
     * large the bitmap is.
     */
    private Set<String> allowedKeys = new HashSet<>();
    /**
     * Holds the application context whenever the constructor was given a non-null context.
     */
    public Context context;
    /**
     * Created only when ConstantsOpenSdk.isDebug is set; every counter call below checks it for
     * null first.
     */
    private ImageStats debugMonitor;

    /** 进度监听集合 */
    private final ConcurrentHashMap<String, WeakReference<ProgressListener>> progressListeners = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper so ProgressProxy can post progress updates to the UI thread from
     * OkHttp's I/O threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * View tag that holds the most recent display target; the target compares itself against it so
     * a late result for a reused view is dropped.
     */
    private static final int TARGET_TAG_ID = R.id.framework_image_manager_target;
    /**
     * Empty until the ShareService callback supplies a directory; while it is empty, load skips
     * writing its bitmap files.
     */
    public static String downloadDir = "";
    public static final int PLACEHOLDER_COLOR = Color.parseColor("#E6E6E6");
    /**
     * OkHttp cache under the cacheDir/picasso-cache folder; buildClient replaces its private
     * internalCache field with a key-rewriting proxy.
     */
    private Cache diskCache;
    /**
     * Resolved lazily by getCachedResponse through reflection and reused on later calls together
     * with internalCache.
     */
    private Method internalCacheGet;
    private InternalCache internalCache;
    /**
     * Keeps strong references to the Targets created by load, because Picasso holds Targets only
     * weakly; each target removes itself on success or failure.
     */
    List<Target> pendingCallbacks;
    /** 单张图片加入内存缓存的最大字节数 */
    private int maxCacheSizeOfOneImage;
    /**
     * Receives the client from buildClient, so the disk cache, DNS and progress interceptors apply
     * to every Picasso download.
     */
    private OkHttpImageDownloader downloader;

    /**
     * Order matters: the application context is resolved first because buildClient reads it, and
     * the memory cache must exist before Picasso.Builder takes it.
     */
    private ImageManager(Context context){
        if (context != null){
            this.context = context.getApplicationContext();
        }
        if (this.context != null){
            // The share service reports a directory path; it becomes downloadDir and is created if
            // absent.
            ShareService shareService = ServiceManager.Holder.getInstance().getService(ShareService.class);
            if (shareService != null){
                shareService.addListener(new ShareService.Callback() {
                    @Override
                    public void onResult(String result) {
                        downloadDir = result;
                        if (!new File(downloadDir).exists()){
                            new File(downloadDir).mkdirs();
                        }
                    }
                });
            }
        }
        downloader = null;
        // buildClient also flushes and closes any earlier diskCache before making a new one.
        downloader = new OkHttpImageDownloader(this.context, buildClient());

        // Capacity comes from getMemoryCacheSize, for example a 256 MB memory class gives
        // 268,435,456 / 7 = 38,347,922 bytes.
        memoryCache = new LruCache(getMemoryCacheSize(this.context)){
            @Override
            public void set(String key, Bitmap bitmap) {
                int bitmapSize = bitmap.getByteCount();
                // The per-image limit is computed on the first insert as screen width × height × 4
                // / 3 bytes, a third of a full-screen ARGB_8888 bitmap; on a 1080 × 1920 screen
                // that is 2,073,600 × 4 / 3 = 2,764,800 bytes.
                if (maxCacheSizeOfOneImage == 0) {
                    maxCacheSizeOfOneImage = DisplayUtil.getScreenWidth(ImageManager.this.context)
                            * DisplayUtil.getScreenHeight(ImageManager.this.context) * 4 / 3;
                }
                // Oversized bitmaps are simply not cached and still reach the caller; the log line
                // reports both sizes in KB.
                if (bitmapSize > maxCacheSizeOfOneImage && !allowedKeys.contains(key)) {
                    Logger.debug("不加入内存缓存的图片 key:" + key + " bitmapSize:" + bitmapSize / 1024 + " maxCacheSizeOfOneImage:" + maxCacheSizeOfOneImage / 1024);
                    return;
                }
                Logger.debug("加入内存缓存的图片 key:" + key + " bitmapSize:" + bitmapSize / 1024 + " maxCacheSizeOfOneImage:" + maxCacheSizeOfOneImage / 1024);
                super.set(key, bitmap);
            }
        };
        Picasso.Builder builder = new Picasso.Builder(this.context);
        builder.memoryCache(memoryCache);
        builder.downloader(downloader);
        // The listener only logs; callers learn of failures through their Target's onBitmapFailed.
        builder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                Logger.info("ImageManager2", "Load image " + uri.toString() + " fail, reason: " + exception.toString());
            }
        });
        picasso = builder.build();
        viewTargets = new WeakHashMap<>();

        if (ConstantsOpenSdk.isDebug) {
            debugMonitor = new ImageStats();
        }
    }

    /**
     * Allows one seventh of the app's heap limit in bytes, using the large memory class when the
     * manifest sets largeHeap, and 10 MB when no ActivityManager is available; for a 192 MB class
     * that is 201,326,592 / 7 = 28,760,941 bytes.
     */
    private int getMemoryCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        // The 1024L factor makes the product a long, so large memory classes cannot overflow
        // before the division.
        int memoryClass = am == null ? 10 * 1024 * 1024 : (int) ((largeHeap ? am.getLargeMemoryClass() : am.getMemoryClass()) * 1024 * 1024L / 7);
        return memoryClass;
    }

    /**
     * Sizes the disk cache at 2% of the filesystem's total capacity (block count times block size,
     * not free space), clamped to 5–100 MB; a 32 GB volume gives 640 MB and is cut to 100 MB, a
     * 128 MB volume gives about 2.6 MB and is raised to 5 MB.
     */
    private static long getCacheSize(final File dir) {
        long size = 5L * 1024 * 1024;
        try {
            // StatFs throws IllegalArgumentException for an unusable path, which leaves the 5 MB
            // default in place.
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
            // Target 2% of the total space.
            size = available / 50;
        } catch (IllegalArgumentException ignored) {
        }
        // Bound inside min/max size for disk cache.
        return Math.max(Math.min(size, 100L * 1024 * 1024), 5L * 1024 * 1024);
    }

    /**
     * Creates the cache folder, replaces diskCache, derives a builder from the shared BaseCall
     * client, applies the free-flow proxy and adds the DNS and progress interceptors only when
     * they are not already present.
     */
    private OkHttpClient buildClient(){
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "picasso-cache");
        if (!cacheDir.exists()){
            cacheDir.mkdirs();
        }
        if (diskCache != null){
            try{
                diskCache.flush();
                diskCache.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The size is fixed here from getCacheSize; changing it requires rebuilding the client.
        diskCache = new Cache(cacheDir, getCacheSize(cacheDir));

        try {
            // Reflection swaps OkHttp's private internalCache for a dynamic proxy driven by
            // CacheKeyHandler, so entries are keyed by host-name URLs; if any step throws, the
            // error is printed and the unproxied cache stays in use.
            Field internalCacheField = diskCache.getClass().getDeclaredField("internalCache");
            internalCacheField.setAccessible(true);
            InternalCache cache = (InternalCache) internalCacheField.get(diskCache);

            InvocationHandler handler = new CacheKeyHandler(cache);
            // The proxy implements every interface of the concrete cache class, which includes
            // InternalCache, so the cast succeeds.
            InternalCache proxy = (InternalCache) Proxy.newProxyInstance(
                    handler.getClass().getClassLoader(), cache.getClass().getInterfaces(), handler);
            internalCacheField.set(diskCache, proxy);
        }catch (Exception e){
            e.printStackTrace();
        }

        // newBuilder keeps the base client's connection pool, dispatcher and interceptors, so the
        // image client shares them with other HTTP calls.
        BaseCall call = BaseCall.getInstanse();
        OkHttpClient client = call.getOkHttpClient(null);
        OkHttpClient.Builder clientBuilder = client.newBuilder();
        clientBuilder.cache(diskCache);

        //免流相关
        Config config = null;
        // config stays null when no free-flow service is registered and is passed on as such.
        HttpService freeFlowService = FreeFlowServiceUtil.getFreeFlowService();
        if (freeFlowService != null) {
            config = freeFlowService.getConfig();
        }
        FreeFlowServiceUtil.updateProxyToBuilder(context, config, clientBuilder, false);

        // Scans the application interceptors inherited from the base client so a second
        // HttpDNSInterceptor is not stacked on top of an existing one.
        boolean needDns = true;
        boolean needProgressInterceptor = true;
        for (int i = 0; i < clientBuilder.interceptors().size(); i++) {
            Interceptor interceptor = clientBuilder.interceptors().get(i);
            if (interceptor != null && interceptor instanceof HttpDNSInterceptor){
                needDns = false;
            }
            if (interceptor != null && interceptor instanceof ProgressInterceptor){
                needProgressInterceptor = false;
            }
        }
        if (needDns) {
            HttpDNSInterceptor interceptor = new HttpDNSInterceptor(context);
            interceptor.setRequestHandler(new HttpDNSInterceptor.IRequestHandler() {
                @Override
                public String onRequestHandler(String url) {
                    // The DNS interceptor's hook lets FreeFlowServiceUtil replace the URL host
                    // before the request is sent.
                    return FreeFlowServiceUtil.replaceUrlHostOnUseKingCard(context, url);
                }
            });
            clientBuilder.interceptors().add(interceptor);
        }

        if (needProgressInterceptor){
            // Added as a network interceptor, so it sees bodies read from the network; responses
            // OkHttp serves from its own cache do not pass through it.
            clientBuilder.addNetworkInterceptor(new ProgressInterceptor());
        }

        client = clientBuilder.build();

        // Creates the download folder if missing so later writes under downloadDir have a parent.
        if (!new File(downloadDir).exists()){
            new File(downloadDir).mkdirs();
        }

        return client;
    }

    /**
     * Double-checked locking on a volatile field; only the context from the first call is used and
     * later arguments are ignored.
     */
    public static ImageManager getInstance(Context context) {
        if(instance == null) {
            synchronized (ImageManager.class) {
                if (instance == null) {
                    instance = new ImageManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * True only when the framework_blur_image tag is a Boolean set to true; any other tag value
     * means no blur.
     */
    private static boolean isBlurEnabled(ImageView imageView){
        if (null != imageView){
            Object tag = imageView.getTag(R.id.framework_blur_image);
            if (tag != null && tag instanceof Boolean && (Boolean) tag){
                return true;
            }
        }
        return false;
    }

    /**
     * 获取缓存的Response
     *
     * @param request 请求
     * @return 缓存的数据
     */
    final Response getCachedResponse(final Request request) {
        // Reads internalCache, now the proxy, and its get(Request) method once by reflection;
        // calling it routes through CacheKeyHandler, so the lookup uses the host-based key. Any
        // exception yields null.
        try {
            if (null == internalCacheGet || null == internalCache){
                Field internalCacheField = diskCache.getClass().getDeclaredField("internalCache");
                internalCacheField.setAccessible(true);
                internalCache = (InternalCache) internalCacheField.get(diskCache);
                internalCacheGet = internalCache.getClass().getDeclaredMethod("get", Request.class);
                internalCacheGet.setAccessible(true);
            }
            return (Response)internalCacheGet.invoke(internalCache, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Names the downloaded copy by the MD5 of the full URL under downloadDir; a null URL gives
     * null.
     */
    public static File getCacheFile(final String url){
        if (url == null){
            return null;
        }
        return new File(downloadDir, MD5.md5(url));
    }

    /**
     * Rebuilds the path of OkHttp's cached body: the entry name is the MD5 hex of the URL and
     * DiskLruCache stores the body in the ".1" file, so it matches entries stored under the
     * host-based key.
     */
    public final String getCachePath(String url) {
        return context.getCacheDir() + File.separator + "picasso-cache" + File.separator + ByteString.encodeUtf8(url).md5().hex() + ".1";
    }

    /**
     * Delivers one bitmap to the callback, or null for an empty URL or a failed load; memory hits
     * answer synchronously, otherwise the answer comes from Picasso's main-thread Target.
     */
    public final void load(final String url, final BitmapCallback callback) {
        if (TextUtils.isEmpty(url)){
            if (null != callback){
                callback.onBitmap(null);
            }
            return;
        }
        // GIF and WebP URLs skip the memory cache and the downloaded file and prefer the OkHttp
        // body file instead.
        final boolean isGif = isGifOrWebp(url);
        if (null != memoryCache && !isGif){
            Bitmap bmp = memoryCache.get(url);
            if (null != bmp){
                if (null != callback){
                    callback.onBitmap(bmp);
                }
                return;
            }
        }
        String load = null;
        if (!isGif){
            File file = getCacheFile(url);
            if (file != null && file.exists()){
                load = toFileUrl(file.getAbsolutePath());
                Logger.info("ImageManager2", "download, got from downloaded, url : " + load);
            }else{
                load = url;
            }
        }else{
            String path = getCachePath(url);
            if (!TextUtils.isEmpty(path) && new File(path).exists()){
                load = toFileUrl(path);
            }else{
                load = url;
            }
        }
        final RequestCreator creator = picasso.load(load);
        //加载本地图片
        if (new File(load).exists()) {
            int width = DisplayUtil.getScreenWidth(context);
            width = width <= 10?0:width;
            creator.resize(2 * width, 0);
            creator.onlyScaleDown();
        }

        creator.priority(Picasso.Priority.HIGH);
        creator.tag("ImageManager2");
        // Anonymous Target that caches the bitmap, calls back, writes the download file and
        // finally removes itself from pendingCallbacks.
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (!isGif && null != url && null != bitmap
                        && null != memoryCache){
                    memoryCache.set(url, bitmap);
                }
                // Animated images return here after the callback, without writing a file under
                // downloadDir.
                if (isGif) {
                    String cachePath = getCachePath(url);
                    if (null != callback){
                        callback.onBitmap(bitmap);
                    }
                    // 动图不写本地缓存文件，直接返回
                    if (null != pendingCallbacks ){
                        pendingCallbacks.remove(this);
                    }
                    return;
                } else {
                    if (callback != null) {
                        callback.onBitmap(bitmap);
                    }
                }
                if (!isGif) {
                    final File file = getCacheFile(url);
                    // Writing to a "temp" sibling and renaming afterwards means readers of the
                    // final file never see a half-written image.
                    final String tempPath = file != null ? file.getAbsolutePath() + "temp" : null;
                    boolean needWriteCache = true;
                    // Writes only when there is a bitmap, a download directory, a URL and no
                    // existing file, so a URL is written at most once while its file exists.
                    if (needWriteCache && bitmap != null && !TextUtils.isEmpty(downloadDir) && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(tempPath) && !file.exists()) {
                        // Compression runs off the main thread on MyAsyncTask, since encoding a
                        // large bitmap is slow.
                        MyAsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                BufferedOutputStream bos = null;
                                try
                                {
                                    try{
                                        bos = new BufferedOutputStream(new FileOutputStream(tempPath), 4096);
                                        // Quality is 100 on Honeycomb and later and 70 below; the
                                        // PNG encoder ignores the value.
                                        int quality = 70;

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            quality = 100;
                                        }

                                        // The format is chosen by the URL suffix alone, so any
                                        // non-PNG URL is stored as JPEG.
                                        if (url.endsWith(".png") || url.endsWith(".PNG")) {
                                            bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
                                        }
                                        else {
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                                        }
                                        Logger.info("ImageManager2", "write to downloaded, url : " + url);
                                    }finally {
                                        if (bos != null){
                                            bos.close();
                                        }
                                    }

                                    File cacheTempFile = new File(tempPath);
                                    if(cacheTempFile.exists()){
                                        // The rename only runs after the stream is closed in the
                                        // finally block, so the file is complete.
                                        cacheTempFile.renameTo(file);
                                    }
                                }
                                catch (IOException ioe){
                                    ioe.printStackTrace();
                                    // On any I/O error the partial temp file is deleted, leaving
                                    // no entry for getCacheFile to find.
                                    CacheFileUtils.deletePath(tempPath);
                                }
                            }
                        });
                    }
                }
                if (null != pendingCallbacks ){
                    pendingCallbacks.remove(this);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                if (null != callback){
                    callback.onBitmap(null);
                }
                if (null != pendingCallbacks ){
                    pendingCallbacks.remove(this);
                }
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };

        // Created lazily as a Vector so adds from this method and removes from the targets are
        // synchronized.
        if (null == pendingCallbacks){
            pendingCallbacks = new Vector<>();
        }
        pendingCallbacks.add(target);
        if (callback instanceof ProgressTarget){
            putProgressTarget(load, (ProgressTarget)callback);
        }
        // Picasso requires into(Target) on the main thread, so calls from other threads are posted
        // to the main looper.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()){
            creator.into(target);
        }else{
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    creator.into(target);
                }
            });
        }
    }

    /**
     * Returns false for an empty or null path instead of building a File.
     */
    private static boolean isFileExists(String path){
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Removes only the downloadDir copy; the OkHttp cache entry and the memory cache keep the
     * image.
     */
    public static void deleteCache(String url){
        File cacheFile = getCacheFile(url);
        if (null != cacheFile && cacheFile.exists()){
            cacheFile.delete();
        }
    }

    /**
     * 显示图片
     *
     * @param imageView        imageView
     * @param url             图片uri
     */
    public final void displayImage(ImageView imageView, String url) {
        // Defaults: no placeholder (-1), no error icon, size from the view, no callback or
        // transformation, GIF decoding allowed and deferral enabled.
        this.displayImage(null, imageView, url, -1, 0, 0, 0, null, null, true, false);
    }

    /**
     * Bitmaps above 100 MB are scaled by 100 MB / size on each side, then clamped to the GL
     * texture limit; an 8000 × 6000 ARGB bitmap (192,000,000 bytes) gives ratio 0.546, so 4369 ×
     * 3276, and with a 4096 limit becomes 4096 × 3071.
     */
    public static void displayBitmap(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null && imageView != null){
            int bitmapSize = bitmap.getByteCount();
            if (bitmapSize > 100 * 1024 *1024){
                // Because the ratio applies to both sides, the byte count falls by its square,
                // landing well below 100 MB.
                float reduce = 100 * 1024 * 1024F / bitmapSize;
                int width = (int)(bitmap.getWidth() * reduce);
                int height = (int)(bitmap.getHeight() * reduce);
                int maxTexture = GlCapabilities.getMaxTextureSize();
                // A texture limit of 0 means unknown and skips the clamp; the longer side becomes
                // the limit and the other keeps proportion.
                if (maxTexture != 0 && (width > maxTexture || height > maxTexture)){
                    if(height >= width) {
                        /*缩放比率大于一时，高度缩放为目标高度,宽度按照比例缩放；否者，宽度缩放为目标宽度，高度按照比例缩放*/
                        width = width * maxTexture / height;
                        height = maxTexture;
                    }
                    else {
                        height = height * maxTexture / width;
                        width = maxTexture;
                    }
                }

                bitmap = Bitmap.createScaledBitmap(bitmap, width,
                        height, false);
            }
            setBitmapWithFade(imageView, bitmap);
        }
    }

    /**
     * A two-second decelerating fade runs only when the view's framework_img_show_with_fade tag
     * equals LoadedFrom.NETWORK; otherwise the bitmap is set at once.
     */
    private static void setBitmapWithFade(ImageView imageView, Bitmap bitmap){
        Object tag = imageView.getTag(R.id.framework_img_show_with_fade);
        if (tag != null && tag instanceof Picasso.LoadedFrom && tag == Picasso.LoadedFrom.NETWORK){
            AlphaAnimation aniFadeIn = new AlphaAnimation(0,1);
            aniFadeIn.setDuration(2000);
            aniFadeIn.setInterpolator(new DecelerateInterpolator());
            imageView.startAnimation(aniFadeIn);
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Tries the laid-out size, then the measured size, then positive layout params; each fallback
     * runs only when both current values are non-positive, and {0, 0} means no size is known.
     */
    private static int[] getViewSize(ImageView imageView){
        int[] sizes = new int[2];
        if (null != imageView){
            sizes[0] = imageView.getWidth();
            sizes[1] = imageView.getHeight();
            if (sizes[0] <=0 && sizes[1] <=0){
                sizes[0] = imageView.getMeasuredWidth();
                sizes[1] = imageView.getMeasuredHeight();
            }
            if (sizes[0] <=0 && sizes[1] <=0){
                if (imageView.getLayoutParams() != null){
                    int width = imageView.getLayoutParams().width;
                    int height = imageView.getLayoutParams().height;
                    // Both layout params must be positive, since MATCH_PARENT and WRAP_CONTENT are
                    // negative constants.
                    if (width > 0 && height > 0){
                        sizes[0] = width;
                        sizes[1] = height;
                    }
                }
            }
        }
        return sizes;
    }

    /**
     * Matches ".gif" or ".webp" anywhere after the first character, so query strings count; the
     * check is case-sensitive, so ".GIF" is not matched.
     */
    public static boolean isGifOrWebp(String url){
        if (!TextUtils.isEmpty(url) && (url.indexOf(".gif") > 0 || url.indexOf(".webp") > 0) ){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Detaching the observer it replaces keeps an older deferred request from loading into the
     * view later.
     */
    private void putViewTarget(ImageView imageView, ImageViewObserver target){
        if (null == viewTargets){
            return;
        }
        if (viewTargets.containsKey(imageView)){
            ImageViewObserver remove = viewTargets.remove(imageView);
            if (remove != null){
                remove.detach();
            }
        }
        viewTargets.put(imageView, target);
    }

    /**
     * Called when a request arrives with cancelDefer, so the parked observer cannot start a second
     * load.
     */
    private void cancelViewTarget(ImageView imageView){
        if (null == viewTargets){
            return;
        }
        if (viewTargets.containsKey(imageView)){
            ImageViewObserver target = viewTargets.remove(imageView);
            if (target != null){
                target.detach();
            }
        }
    }

    private static String toFileUrl(String url) {
        if (null != url && url.length() > 0 && !url.startsWith("http") && !url.startsWith("file://")){
            return "file://" + url;
        }
        return url;
    }

    /**
     * Resolves the source (GIF body file, memory, download file or network), defers when the view
     * has no size, then builds a Picasso request with size, scaling, placeholders and
     * transformations and binds it to a tagged Target.
     */
    public final void displayImage(Object obj, ImageView view, final String url, final int defaultIconResId, final int errorIconResId, int width,int height, final BitmapCallback callback, final Transformation transformation, final boolean allowLoadGif, boolean cancelDefer) {
        if (view == null){
            return;
        }
        // With an empty URL only the default icon is shown, when one is given, and the callback is
        // never called.
        if (TextUtils.isEmpty(url)){
            if (defaultIconResId != -1) {
                try {
                    view.setImageDrawable(context.getResources().getDrawable(defaultIconResId));
                }catch (Exception e){
                    e.printStackTrace();
                    new StringBuilder().append("class:imagemanager;method:displayImage807;context=").append("").append(" errorinfo:").append(e.toString());
                }
            }
            if (null != debugMonitor){
                debugMonitor.recordLoadFail();
            }
            return;
        }
        if (null != debugMonitor){
            debugMonitor.recordRequest();
        }
        String sourceUrl = url;
        // A cached animated body is decoded directly by Helper.fromPath with the placeholder shown
        // meanwhile; Picasso is skipped and onGifLoaded finishes the job.
        if (isGifOrWebp(sourceUrl) && allowLoadGif){
            String cachePath = getCachePath(sourceUrl);
            if (isFileExists(cachePath)){
                if (defaultIconResId != -1  && defaultIconResId != 0){
                    view.setImageResource(defaultIconResId);
                }
                Helper.fromPath(cachePath, new Helper.LoadCallback() {
                    @Override
                    public void onLoaded(FrameSequenceDrawable frameSequenceDrawable) {
                        ImageManager.this.onGifLoaded(cachePath, view, url, defaultIconResId, errorIconResId, callback, frameSequenceDrawable);
                    }
                });
                return ;
            }
        }else{
            // For static images a memory hit is shown and returned at once; otherwise a non-empty
            // download file replaces the URL, and an empty one is deleted so it is not reused.
            if (memoryCache != null){
                Bitmap bmp = memoryCache.get(url);
                if (bmp != null){
                    displayBitmap(bmp, view);
                    if (null != callback){
                        callback.onBitmap(bmp);
                    }
                    return ;
                }

                File file = getCacheFile(url);
                if (file != null && file.exists()){
                    if (file.length() > 0) {
                        sourceUrl = toFileUrl(file.getAbsolutePath());
                    }else{
                        file.delete();
                    }
                }
            }
        }

        try {
            // A plain path that exists on disk is turned into a file URI Picasso can open.
            File file = new File(sourceUrl);
            if (file.exists()){
                sourceUrl = Uri.fromFile(file).toString();
            }
        }catch (Exception e){
            Logger.logError(e);
        }

        final String finalUrl = sourceUrl;
        if (picasso == null){
            if (null != debugMonitor){
                debugMonitor.recordLoadFail();
            }
            if (callback != null) {
                callback.onBitmap(null);
            }
            return;
        }
        ImageView.ScaleType scaleType = view.getScaleType();
        // With no explicit size the view's size is used; if still unknown, the request is parked
        // in an ImageViewObserver under viewTargets and this call returns without loading.
        if ((width == 0 || height == 0) && !cancelDefer) {
            if (null != debugMonitor){
                debugMonitor.recordNoSize();
            }
            int[] sizes = getViewSize(view);
            if (sizes[0] > 0 && sizes[1] > 0){
                width = sizes[0];
                height = sizes[1];
            }else{
                Logger.info("ImageManager2", "defer image to defer:" + url);
                if (null != debugMonitor){
                    debugMonitor.recordDeferHit();
                }
                if (null != viewTargets){
                    // The observer gets the original URL, so the later retry resolves caches again
                    // instead of reusing finalUrl.
                    ImageRequest request = new ImageRequest(obj, url, defaultIconResId, allowLoadGif,errorIconResId, callback, transformation);
                    ImageViewObserver deferredImageLoad = new ImageViewObserver(this, view, request);
                    putViewTarget(view, deferredImageLoad);
                    return;
                }
            }
        }else if(cancelDefer){
            Logger.info("ImageManager2", "defer image from defer:" + url+",width:"+width+",height:"+height);
            cancelViewTarget(view);
        }
        RequestCreator creator = picasso.load(finalUrl);
        // With both sides known, CENTER_CROP views get centerCrop, FIT_XY views an exact resize
        // that may stretch, and all others centerInside.
        if (width > 0 && height > 0){
            creator.resize(width, height);
            if (scaleType == ImageView.ScaleType.CENTER_CROP){
                creator.centerCrop();
            }else if (scaleType == ImageView.ScaleType.FIT_XY){
            }else{
                creator.centerInside();
            }
        }else if (width > 0 || height > 0){
            creator.resize(width, height);
        }else {
            // With no size at all the image is capped at twice the screen width, as in load.
            int screenWidth = DisplayUtil.getScreenWidth(context);
            screenWidth = screenWidth <= 10?0:screenWidth;
            creator.resize(2 * screenWidth, 0);
        }
        // onlyScaleDown stops small images from being enlarged to the target size.
        creator.onlyScaleDown();
        if (view.getTag(R.id.framework_img_load_istran) != null && view.getTag(R.id.framework_img_load_istran) instanceof Boolean){
            boolean isVertical = (Boolean)view.getTag(R.id.framework_img_load_istran);
        }
        // Both -1 and 0 mean no placeholder or error icon.
        if (defaultIconResId != -1 && defaultIconResId != 0){
            creator.placeholder(defaultIconResId);
        }
        if (errorIconResId != -1 && errorIconResId != 0){
            creator.error(errorIconResId);
        }
        creator.tag("ImageManager2");
        // Blur settings come from view tags, falling back to BlurUtils defaults, and are
        // concatenated into the cache key without separators, e.g. lightness 10, radius 5, mask
        // true gives finalUrl + "/blur105true", so each combination is cached separately.
        if (isBlurEnabled(view)){
            int blurLightness = BlurUtils.DEFAULT_LIGHTNESS;
            if (view.getTag(R.id.framework_blur_lightness) != null){
                blurLightness = (Integer)view.getTag(R.id.framework_blur_lightness);
            }
            int blurRaduis = BlurUtils.DEFAULT_RADIUS;
            if (view.getTag(R.id.framework_blur_radius) != null){
                blurRaduis = (Integer)view.getTag(R.id.framework_blur_radius);
            }
            boolean blurMask = false;
            if (view.getTag(R.id.framework_blur_mask) != null){
                blurMask = (Boolean)view.getTag(R.id.framework_blur_mask);
            }
            String cacheKey = finalUrl + "/blur" + blurLightness + blurRaduis + blurMask;
            ImageTransformation blurTransformation = new ImageTransformation(blurMask, blurLightness, blurRaduis, cacheKey);
            // The caller's transformation is chained as the source of the blur.
            blurTransformation.source = transformation;
            creator.transform(blurTransformation);
        }else{
            if (transformation != null){
                // Without blur, the caller's transformation is wrapped with finalUrl in a
                // BitmapReplacer.
                creator.transform(new BitmapReplacer(finalUrl, transformation));
            }
        }
        // Counts the result's origin in debug mode, ignores results for views that started a newer
        // request, then shows the bitmap or an animated drawable and calls back.
        final Target displayTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                removeProgressListener(url);
                if (from == Picasso.LoadedFrom.MEMORY) {
                    // 走的缓存
                    if (null != ImageManager.this.debugMonitor){
                        ImageManager.this.debugMonitor.recordMemoryCacheHit();
                    }
                } else if (from == Picasso.LoadedFrom.NETWORK) {
                    // 从网络重新下载的
                    if (null != ImageManager.this.debugMonitor){
                        ImageManager.this.debugMonitor.recordNetworkHit();
                    }
                } else {
                    if (null != ImageManager.this.debugMonitor){
                        ImageManager.this.debugMonitor.recordFileCacheHit();
                    }
                }
                // The tag holds the newest target for this view; any other target is stale and
                // must not touch the view or the callback.
                Object tag = view.getTag(TARGET_TAG_ID);
                if (tag != this) {
                    return;
                }
                if (!allowLoadGif) {
                    displayBitmap(bitmap, view);
                } else {
                    if (isGifOrWebp(url)) {
                        String cachePath = url.startsWith("file://") ? url.substring(7) : url;
                        if (TextUtils.isEmpty(cachePath) || !new File(cachePath).exists()) {
                            cachePath = getCachePath(url);
                        }
                        Helper.LoadCallback loadCallback = new Helper.LoadCallback() {
                            @Override
                            public void onLoaded(FrameSequenceDrawable frameSequenceDrawable) {
                                if (frameSequenceDrawable != null) {
                                    view.setImageDrawable(frameSequenceDrawable);
                                } else {
                                    displayBitmap(bitmap, view);
                                }
                            }
                        };
                        // The cached body is decoded from its file, or, when the file is missing,
                        // from the response the proxied disk cache returns.
                        if (isFileExists(cachePath)){
                            // 加载文件
                            try {
                                Helper.fromPath(cachePath, loadCallback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            // 从网络缓存读取
                            try {
                                Response cachedResponse = getCachedResponse(new Request.Builder().url(url).build());
                                InputStream is = null;
                                if (cachedResponse != null && cachedResponse.body() != null) {
                                    is = cachedResponse.body().byteStream();
                                }
                                if (is != null) {
                                    Helper.fromStream(is, loadCallback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // The static bitmap is shown right away; the decode callback later swaps
                        // in the animated drawable or shows the same bitmap again if decoding
                        // returned null.
                        displayBitmap(bitmap, view);
                    } else {
                        displayBitmap(bitmap, view);
                    }
                }

                if (callback != null) {
                    callback.onBitmap(bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                if (null != ImageManager.this.debugMonitor){
                    ImageManager.this.debugMonitor.recordLoadFail();
                }
                if (callback != null) {
                    callback.onBitmap(null);
                }
                removeProgressListener(url);
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {
                if (drawable != null ) {
                    view.setImageDrawable(drawable);
                }
            }
        };
        // The tag is set before into(), because a memory hit can be delivered inside that call and
        // must already pass the stale-target check.
        view.setTag(TARGET_TAG_ID, displayTarget);
        if (callback instanceof ProgressTarget){
            // Progress is keyed by the original URL here, while load keys by the URL actually
            // loaded.
            putProgressTarget(url, (ProgressTarget)callback);
        }
        creator.into(displayTarget);
    }

    /**
     * A null drawable means the cached body could not be decoded: the file is deleted and the
     * image is requested again, which then goes past the GIF branch to the network; the retry
     * passes no callback or transformation.
     */
    private void onGifLoaded(String cachePath, ImageView view, String url, int defaultIconResId, int errorIconResId, BitmapCallback callback, FrameSequenceDrawable frameSequenceDrawable) {
        if (frameSequenceDrawable == null) {
            if (!TextUtils.isEmpty(cachePath)) {
                File file = new File(cachePath);
                if (file.exists()) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            }
            ImageManager.getInstance(view.getContext()).displayImage(null, view, url, defaultIconResId, errorIconResId, 0, 0, null, null, true, false);

        } else {
            if (null != debugMonitor){
                debugMonitor.recordFileCacheHit();
            }
            view.setImageDrawable(frameSequenceDrawable);
            if (callback != null) {
                callback.onBitmap(frameSequenceDrawable.getFirstFrame());
            }
            // Playback is started explicitly after the drawable is set and the first frame handed
            // to the callback.
            frameSequenceDrawable.start();
        }
    }

    /**
     * 设置监听
     */
    private void putProgressTarget(String url, ProgressTarget progressTarget){
        // A later registration for the same URL replaces the earlier one.
        ProgressProxy progressProxy = new ProgressProxy(progressTarget, mainHandler);
        progressListeners.put(url, new WeakReference<ProgressListener>(progressProxy));
    }

    /**
     * 移除监听
     */
    private void removeProgressListener(String url){
        progressListeners.remove(url);
    }

    /**
     * 获取监听，引用已被回收时顺带移除
     */
    private ProgressListener getProgressListener(String url){
        // A reference whose target was collected is removed on lookup, so the map does not keep
        // dead entries.
        WeakReference<ProgressListener> reference = progressListeners.get(url);
        if (reference != null && reference.get() != null){
            return reference.get();
        }
        if (reference != null){
            removeProgressListener(url);
        }
        return null;
    }

    /**
     * 下载进度回调
     */
    static final class ProgressResponseBody extends ResponseBody {

        /**
         * Wraps a network body so every read reports the running percentage to the listener looked
         * up for its URL.
         */
        final ResponseBody responseBody;

        final ProgressListener listener;

        String url;

        private ProgressResponseBody(ResponseBody responseBody, String url, ProgressListener listener) {
            this.responseBody = responseBody;
            this.listener = listener;
            this.url = url;
            Logger.info("xm_log","当前图片是：："+url);

        }

        @Override
        public MediaType contentType() {
            Logger.info("xm_log","contentType是" + responseBody.contentType());
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            Logger.info("xm_log","contentLength" +responseBody.contentLength() );
            return responseBody.contentLength();
        }

        private BufferedSource bufferedSource;

        /**
         * The forwarding source is created once and reused, keeping totalRead across reads; -1 at
         * end of stream adds nothing, and 51,200 of 204,800 bytes reports 25.
         */
        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                    long totalRead = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        totalRead += (read == -1 ? 0 : read);
                        if (listener != null) {
                            listener.onProgress((int) (totalRead * 100 / responseBody.contentLength()),url);
                        }
                        return read;
                    }
                });
            }
            return bufferedSource;
        }
    }

    /**
     * 下载进度监听回调
     */
    final class ProgressInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Looks up the listener by the URL of the request that produced the response, then
            // replaces the body with a progress-reporting wrapper.
            Response response = chain.proceed(chain.request());
            String url = response.request().url().toString();
            final ProgressListener listener = getProgressListener(url);
            return response.newBuilder().body(new ProgressResponseBody(response.body(), url, listener)).build();
        }
    }

    /**
     * Forwards progress only when the percentage changed and the target is still reachable,
     * holding the target weakly so it can be collected.
     */
    static final class ProgressProxy implements ProgressListener{

        private WeakReference<ProgressTarget> target;
        private Handler handler;
        private int percent;

        ProgressProxy(ProgressTarget target, Handler handler){
            this.target = new WeakReference<>(target);
            this.handler = handler;
        }

        private ProgressTarget getTarget(){
            return target != null?target.get():null;
        }

        @Override
        public void onProgress(int progress, String url) {
            if (percent != progress && getTarget() != null){
                percent = progress;
                final ProgressTarget target = getTarget();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    interface ProgressListener{
        void onProgress(int progress, String url);
    }

    /**
     * 实现此接口的回调会注册下载进度监听
     */
    public interface ProgressTarget {
    }

    public interface LoadTarget{
    }

    /**
     * 取图片底部区域中心点的颜色值
     * @param returnColor 颜色回调
     */
    public static void extractBottomColor(Bitmap bitmap, ImageManager.ColorCallback returnColor){
        // Crops the strip spanning 30%–70% of the width and the bottom 5% of the height and
        // reports its center pixel; for 1000 × 800 the crop starts at (300, 760), is 400 × 40, and
        // the pixel read is at (500, 780) in the original. A null bitmap gets no callback.
        if (bitmap != null){
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            bitmap = Bitmap.createBitmap(bitmap, (int) (0.3*width), (int)(0.95*height),  (int)(0.4*width),  (int)(0.05*height));
            int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            returnColor.onColor(pixel);
        }
    }

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Receives a loaded cover bitmap.
     */
    public interface CacheSettings {
        void onBitmapReady(Bitmap bitmap);
    }

    public interface ColorCallback{
        void onColor(int color);
    }

    public interface Transformation{
        String getKey();
        Bitmap getBitmap();
    }

    /**
     * Proxy handler for OkHttp's internal cache that rewrites the request URL to its host-based
     * form in get, put, remove and update, so lookups and stores agree on the key; every other
     * method passes through unchanged.
     */
    final class CacheKeyHandler implements InvocationHandler{

        private InternalCache target;

        CacheKeyHandler(InternalCache target){
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // If rewriting fails on get, the lookup still runs with the original request.
            if ("get".equals(method.getName())){
                try {
                    Request request = (Request) args[0];
                    Logger.info("diskcache get", "" + getCacheKey(request));
                    args[0] = request.newBuilder().url(getCacheKey(request)).build();
                }catch (Exception e){
                    e.printStackTrace();
                }
                return method.invoke(target, args);
            }else if ("put".equals(method.getName())){
                try {
                    Response response = (Response) args[0];
                    Request request = response.request().newBuilder().url(getCacheKey(response.request())).build();
                    args[0] = response.newBuilder().request(request).build();
                    Logger.info("diskcache put", "" + getCacheKey(response.request()));
                }catch (Exception e){
                    e.printStackTrace();
                    throw e;
                }
                return method.invoke(target, args);
            }else if ("remove".equals(method.getName())) {
                Request request = (Request) args[0];
                args[0] = request.newBuilder().url(getCacheKey(request)).build();
                return method.invoke(target, args);
            }else if ("update".equals(method.getName())){
                Response response = (Response) args[0];
                Request request = response.request().newBuilder().url(getCacheKey(response.request())).build();
                args[0] = response.newBuilder().request(request).build();

                response = (Response) args[1];
                request = response.request().newBuilder().url(getCacheKey(response.request())).build();
                args[1] = response.newBuilder().request(request).build();
                return method.invoke(target, args);
            }else {
                return method.invoke(target, args);
            }
        }

        /**
         * Replaces the first occurrence of the DnsUtils.getHost value in the URL with the Host
         * header, so the key stays stable when requests go out to a resolved address; with either
         * value empty the URL is returned unchanged.
         */
        private String getCacheKey(Request request) {
            String url = request.url().toString();
            String ip = com.sina.util.dnscache.DnsUtils.getHost(url);
            String host = request.header("Host");
            // The Host header carries ":port" for a non-default port, which the URL already holds.
            if (host != null && !host.startsWith("[") && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)){
                return url.replaceFirst(ip, host);
            }else{
                return url;
            }
        }

    }

}
