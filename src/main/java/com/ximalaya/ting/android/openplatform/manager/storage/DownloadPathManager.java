/*
 * Works out the writable download directories on external volumes and in internal storage, and the
 * one the user selected. It serves them through the ShareService methods. init starts refreshPaths
 * on a background task; that method holds the lock, rebuilds the static path lists, checks each
 * directory by writing a temp file, and picks the selected path from the saved "download_location"
 * or the first usable path. It then sets ready, runs the queued callbacks and signals the
 * condition. getToken, getUrl and getId block on that condition until ready, while addListener
 * either answers at once or queues a callback. The path lists and context are static and shared by
 * all instances; the lock, ready flag and callback list belong to each instance.
 */
package com.ximalaya.ting.android.openplatform.manager.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.routeservice.service.share.ShareService;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadPathManager implements ShareService {
    /**
     * Internal hook that refreshPaths fires once the path lists are ready; addListener wraps each
     * external Callback in one.
     */
    interface PathCallback {
        void onPathReady();
    }

    /**
     * Static state shared by every instance and rebuilt on each refresh. downloadPaths holds the
     * download directories, storagePaths the matching volume roots, and selectedPath the chosen
     * entry.
     */
    private static String selectedPath;
    private static ArrayList<String> downloadPaths = new ArrayList<>();
    private static ArrayList<String> storagePaths = new ArrayList<>();
    private static Context appContext;

    private boolean initialized = false;
    /**
     * A copy-on-write list, so addListener can add entries while refreshPaths is iterating over
     * them; the list is cleared after each refresh has run them.
     */
    private List<PathCallback> readyCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Volatile because addListener reads it without taking the lock.
     */
    private volatile boolean ready;

    /**
     * Guards refreshPaths; readyCondition wakes the blocking getters when ready turns true.
     */
    private Lock lock = new ReentrantLock();
    private Condition readyCondition = lock.newCondition();

    /**
     * Stores the application context, which the static helpers need, and refreshes the paths off
     * the calling thread. The getters block until this task finishes.
     */
    @Override
    public void init(Context context) {
        appContext = context.getApplicationContext();
        MyAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                refreshPaths(DownloadPathManager.this, appContext);
            }
        });
    }

    /**
     * Blocks until a refresh has completed, then returns the images directory derived from the
     * first download path.
     */
    @Override
    public final String getToken() {
        lock.lock();
        try {
            while (!ready) {
                readyCondition.await();
            }
            return getImagePath();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return getImagePath();
        } finally {
            lock.unlock();
        }
    }

    /**
     * createDownloadDir adds the internal download directory first if the list is empty.
     * String.replace swaps every occurrence of "download": for example, ".../files/download"
     * becomes ".../files/images".
     */
    private static String getImagePath() {
        createDownloadDir(appContext);
        String path = "";
        if (downloadPaths.size() > 0 ) {
            path = downloadPaths.get(0);
        }
        path = path.replace("download", "images");
        return path;
    }

    @Override
    public final void addListener(final Callback callback) {
        // Fast path: once the paths are ready, the result is delivered on the calling thread.
        if (ready) {
            callback.onResult(getImagePath());
            return;
        }
        // Guards against delivering twice when refreshPaths' loop and the re-check below both fire
        // the same wrapper.
        final AtomicBoolean delivered = new AtomicBoolean(false);
        PathCallback pathCallback = new PathCallback() {
            @Override
            public final void onPathReady() {
                if (delivered.compareAndSet(false, true)) {
                    callback.onResult(getImagePath());
                }
            }
        };
        readyCallbacks.add(pathCallback);
        // Re-checks readiness after adding. If refreshPaths set ready and finished its loop
        // between the first check and the add, the callback is run here instead of being lost.
        if (ready) {
            pathCallback.onPathReady();
        }
    }

    /**
     * Blocks like getToken, but returns the "saveimgs" variant of the first download path.
     */
    @Override
    public final String getUrl() {
        lock.lock();
        try {
            while (!ready) {
                readyCondition.await();
            }
            return getSaveImgPath();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return getSaveImgPath();
        } finally {
            lock.unlock();
        }
    }

    private static String getSaveImgPath() {
        createDownloadDir(appContext);
        // Relies on createDownloadDir having left at least one entry; that method returns early
        // without adding one when the context or its files directory is null.
        String path = downloadPaths.get(0);
        path = path.replace("download", "saveimgs");
        return path;

    }

    /**
     * Returns the path chosen in refreshPaths after waiting for readiness; it is null if no saved
     * path was usable and no download path was found.
     */
    @Override
    public final String getId() {
        lock.lock();
        try {
            while (!ready) {
                readyCondition.await();
            }
            return selectedPath;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return selectedPath;
        } finally {
            lock.unlock();
        }
    }


    /**
     * Any exception while reading the state counts as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Adds the internal "files/download/" directory, creating it if needed, but only when the list
     * is empty, so existing entries are never overridden.
     */
    private static void createDownloadDir(Context context) {
        if (context == null
                || context.getFilesDir() == null
                || context.getFilesDir().getPath() == null) {
            return;
        }

        if (downloadPaths.size() == 0) {
            String path = context.getFilesDir().getPath() + "/download/";
            File imagePath = new File(path);
            if (!imagePath.exists()) {
                imagePath.mkdirs();
            }
            downloadPaths.add(path);
        }
    }


    /**
     * Runs under the instance lock and clears ready, so getters block for the whole rebuild. Paths
     * are gathered in order: per-volume app directories, reflected volume roots, then internal
     * storage as a fallback.
     */
    private static void refreshPaths(DownloadPathManager tokenManager, Context context) {
        tokenManager.lock.lock();
        try {
            tokenManager.ready = false;

            storagePaths.clear();
            downloadPaths.clear();
            if (downloadPaths.size() <= 0 && context != null) {
                // 先验证外置卡是否存在
                if (isExternalStorageMounted()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // android 4.4后不用申请权限就能获得存储路径
                        File[] dirs = null;
                        // On KitKat and later, each volume yields its own app-specific "download"
                        // directory. The volume root is the part before "/Android/": for example,
                        // "/storage/emulated/0/Android/data/pkg/files/download" gives
                        // "/storage/emulated/0". Directories that share a root are added only
                        // once.
                        dirs = context.getExternalFilesDirs("download");
                        if (dirs != null) {
                            for (File file : dirs) {
                                if (file != null && !TextUtils.isEmpty(file.getPath())) {
                                    String sdCard = file.getPath().split("/Android/")[0];
                                    if (!TextUtils.isEmpty(sdCard) &&
                                            !storagePaths.contains(sdCard)) {
                                        downloadPaths.add(file.getPath());
                                        storagePaths.add(sdCard);
                                    }
                                }
                            }
                        }


                    } else {
                        // Before KitKat only the primary external storage is known, so the app
                        // directory path is built by hand.
                        String store = Environment.getExternalStorageDirectory().getPath();
                        if (!storagePaths.contains(store))
                            storagePaths.add(store);

                        String downl = store + "/Android/data/" + context.getPackageName()
                                + "/files/" + "download";
                        if (!downloadPaths.contains(downl))
                            downloadPaths.add(downl);
                    }

                    StorageManager storageManager = null;

                    String[] paths = null;
                    Method getVolumePaths = null;
                    storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                    try {
                        // Lists the volume roots through the public getVolumePaths method, looked
                        // up by reflection. If the call fails it is only logged, and the volumes
                        // found above are kept.
                        getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
                        paths = (String[]) getVolumePaths.invoke(storageManager);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (paths != null) {
                        for (String sdCard : paths) {
                            // Any volume whose path contains "usb" is skipped; each new root gets
                            // an app download directory built the same way as in the pre-KitKat
                            // branch.
                            if (sdCard != null && !sdCard.contains("usb")) {
                                // 不使用usb作为存储设备
                                if (!storagePaths.contains(sdCard)) {
                                    storagePaths.add(sdCard);
                                    String downl = sdCard + "/Android/data/"
                                            + context.getPackageName() + "/files/" + "download";
                                    downloadPaths.add(downl);
                                }
                            }
                        }
                    }
                }

                // Falls back to internal files storage when no external directory was found,
                // whether because storage is unmounted or because nothing was discovered.
                if (downloadPaths.size() == 0) {
                    String downl = context.getFilesDir().getPath() + "/download";
                    downloadPaths.add(downl);
                }

                // Creates the directories so the write check below can test them; mkdirs failures
                // are silent and are caught by the exists check.
                for (String curPath : downloadPaths) {
                    File file = new File(curPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }


                // Drops any path that does not exist, is not a writable directory, or throws while
                // creating a "temp" file. A createNewFile that returns false without throwing
                // still keeps the path.
                Iterator<String> iter = downloadPaths.iterator();
                while (iter.hasNext()) {
                    String path = iter.next();
                    File file = new File(path);
                    if (file.exists()) {
                        // 如果已经存在
                        if (file.isDirectory() && file.canWrite()) {
                            // 并且是一个可写的目录
                            // 那么, 就在这个路径下创建一个临时文件, 来确定是否是可写的
                            File temp;
                            try {
                                temp = new File(path + File.separator + "temp");
                                temp.createNewFile();
                            } catch (Exception e) {
                                // 如果创建失败, 那么就删除它
                                iter.remove();
                                continue;
                            }

                            if (temp.exists()) {
                                // 如果它存在, 说明是可以写的
                                temp.delete();//并做删除
                            }

                            // 否则就什么都不做
                        } else {
                            //这个路径是不可写的, 那么就将它从列表中移出
                            iter.remove();
                        }
                    } else {
                        // 如果不存在, 就删除它
                        iter.remove();
                    }
                }

                // The same write check for volume roots, so storagePaths ends up holding only
                // roots that passed it.
                Iterator<String> iter2 = storagePaths.iterator();
                while (iter2.hasNext()) {
                    String storagePath = iter2.next();
                    File storageFile = new File(storagePath);
                    if (storageFile.exists()) {
                        // 如果已经存在
                        if (storageFile.isDirectory() && storageFile.canWrite()) {
                            // 并且是一个可写的目录
                            // 那么, 就在这个路径下创建一个临时文件, 来确定是否是可写的
                            File temp;
                            try {
                                temp = new File(storagePath + File.separator + "temp");
                                temp.createNewFile();
                            } catch (Exception e) {
                                // 如果创建失败, 那么就删除它
                                iter2.remove();
                                continue;
                            }

                            if (temp.exists()) {
                                // 如果它存在, 说明是可以写的
                                temp.delete();//并做删除
                            }
                        } else {
                            //这个路径是不可写的, 那么就将它从列表中移出
                            iter2.remove();
                        }
                    } else {
                        // 如果不存在, 就删除它
                        iter2.remove();
                    }
                }


                // If every candidate failed the check, falls back once more to internal
                // "download", so downloadPaths is non-empty whenever the files directory is
                // available.
                if (downloadPaths.size() == 0 && context != null
                        && context.getFilesDir() != null
                        && !TextUtils.isEmpty(context.getFilesDir().getPath())) {
                    String downl = context.getFilesDir().getPath() + File.separator + "download";
                    File downlFile = new File(downl);
                    if (!downlFile.exists()) {
                        downlFile.mkdirs();
                    }
                    downloadPaths.add(downl);
                }

                // Volume roots fall back to the internal files directory itself, not to a download
                // subfolder.
                if (storagePaths.size() == 0 && context != null
                        && context.getFilesDir() != null
                        && !TextUtils.isEmpty(context.getFilesDir().getPath())) {
                    storagePaths.add(context.getFilesDir().getPath());
                }

            }
            String tempSelectedPath = null;
            Context tmpContext = appContext;
            // A saved location is kept only if it contains this app's package name and, when any
            // paths were found, is one of them. Otherwise it is cleared in preferences; for
            // example, a path on a removed SD card is cleared and the first path is chosen below.
            String downloadLocation = SharedPreferencesUtil.getInstance(appContext).getString("download_location");
            if (!TextUtils.isEmpty(downloadLocation) && !downloadLocation.contains(tmpContext.getPackageName())) {
                downloadLocation = "";
                SharedPreferencesUtil.getInstance(appContext).saveString("download_location", downloadLocation);
            } else if (!TextUtils.isEmpty(downloadLocation) && downloadPaths.size() > 0 && !downloadPaths.contains(downloadLocation)) {
                downloadLocation = "";
                SharedPreferencesUtil.getInstance(appContext).saveString("download_location", downloadLocation);
            } else {
                tempSelectedPath = downloadLocation;
            }

            //如果设置过保存的下载路径，那么选择他，否则默认第一个路径就是当前路径
            if (TextUtils.isEmpty(tempSelectedPath) && downloadPaths.size() > 0) {
                selectedPath = downloadPaths.get(0);
                SharedPreferencesUtil.getInstance(appContext).saveString("download_location", selectedPath);
            } else {
                selectedPath = tempSelectedPath;
            }

            // Readiness is set before the callbacks run, so a callback that reads ready sees true.
            // Callbacks run on this thread while it still holds the lock.
            tokenManager.ready = true;
            if (null != tokenManager.readyCallbacks && tokenManager.readyCallbacks.size() > 0) {
                for (PathCallback callback : tokenManager.readyCallbacks) {
                    callback.onPathReady();
                }
            }

            // Clears the callback queue so a later refresh will not run these again, then wakes
            // every blocked getter.
            tokenManager.readyCallbacks.clear();
            tokenManager.readyCondition.signalAll();
        } finally {
            tokenManager.lock.unlock();
        }
    }

}
