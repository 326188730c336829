/*
 * Fetches, verifies and installs one component, reporting progress and the final result to its
 * callback. If the stored database copy is already configured and the same or newer, it reports
 * success at once. Likewise, if this component has config and its version directory exists, it is
 * just saved. Otherwise it downloads to a temporary file and checks the file's MD5 against the
 * component's md5. It retries up to three times, then installs once as a delta or full package,
 * saves to the database cache and clears old versions. It returns the overall success flag and
 * builds a map of per-stage results and timing.
 */
package com.ximalaya.ting.android.hybridview.assembler;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.HybridEnvironment;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.cache.CacheListener;
import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.cache.store.ComponentSaveException;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.cache2.CompCacheAccess;
import com.ximalaya.ting.android.hybridview.util.FileUtils;
import com.ximalaya.ting.android.hybridview.util.Md5Utils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class DownloadTask extends ComponentTask<Component> implements ComponentDownloader.ProgressListener {

    public DownloadTask(Component component, CacheListener.Callback listener) {
        // Fixed priority 2.
        super(component, listener,2);
    }

    @Override
    public Object call() throws Exception {
        AppMethodBeat.i(32413); Boolean result = download();AppMethodBeat.o(32413);return result;
    }

    private Boolean download() throws Exception {
        AppMethodBeat.i(32411);
        long startMili = System.currentTimeMillis();
        File versionDir = new File(component.getVersionDir());
        ComponentManager cacheMng = ComponentManager.SingletonHolder.getInstance();
        Component dbComponent  = cacheMng.getDbComponent(component.id);
        // Equality or a newer database version counts as up to date, so the network is skipped and
        // status 0 is reported.
        if(dbComponent != null && dbComponent.hasConfig() &&
                (dbComponent.equals(component) || dbComponent.isNewerThan(component))) {

            if(listener != null) {
                listener.onComplete(component.id, true, new SyncStatus(0));
            }
            AppMethodBeat.o(32411);
            return true;

        } else if (component.hasConfig() && versionDir.exists()) {

            cacheMng.saveComponent(component);
            if(listener != null) {
                listener.onComplete(component.id, true, new SyncStatus(0));
            }
            AppMethodBeat.o(32411);
            return true;

        }

        long bytesTotal = -1;
        File tmpFile = null;
        boolean downloadSucess = false;
        boolean verifySucess = false;
        boolean assembleSucess = false;
        // Attempt budget. It is decremented only when downloading or verification fails, because
        // install failures break out of the loop directly.
        int fails = 3;
        ComponentDownloader downloader = new ComponentDownloader();
        StringBuilder errorMsg = null;
        while (fails > 0 && (!downloadSucess || !verifySucess || !assembleSucess)) {
            // Removes the previous attempt's file before retrying, so at most one temporary file
            // exists at a time.
            if (tmpFile != null) {
                FileUtils.delete(tmpFile);
                tmpFile = null;
            }

            // Rebuilt every attempt, so the report's note holds only the last attempt's error
            // text.
            errorMsg = new StringBuilder();

            try {
                tmpFile = downloader.download(component, this);

                Component info = component;
                if (info == null) {
                    IllegalArgumentException exception = new IllegalArgumentException();
                    AppMethodBeat.o(32411);throw exception;
                }

                // An empty file or a blank expected md5 counts as unverified and is retried like a
                // mismatch.
                if ((tmpFile.length() > 0L) && (!TextUtils.isEmpty(info.md5))) {

                    String md5 = Md5Utils.computeMd5(tmpFile);
                    if (md5 == null) {
                        Exception exception = new Exception("fail to verify file:" + tmpFile.getAbsolutePath());
                        AppMethodBeat.o(32411);throw exception;
                    }
                    verifySucess = info.md5.equals(md5);
                    if (!verifySucess) {
                        Log.e(HybridView.TAG, "[down] fail to match " + info.id + " md5, " + md5 + " / " + info.md5);
                    }

                } else {
                    verifySucess = false;
                }
                if (!verifySucess) {
                    errorMsg.append("invalid md5！！！");
                }

            } catch (Exception exe1) {
                // Exceptions from the download, the null-component check or the MD5 computation
                // are all recorded here. A download that threw leaves tmpFile null.
                errorMsg.append(exe1.getMessage());
                errorMsg.append("\n");
                errorMsg.append(Log.getStackTraceString(exe1));
                Log.e(HybridView.TAG, exe1.getMessage(), exe1);
            }
            // Download success means only that a file came back, even if its hash failed.
            downloadSucess = tmpFile != null;
            bytesTotal = tmpFile == null ? -1 : tmpFile.length();

            // Assembly is reached only after a verified download.
            if (downloadSucess && verifySucess) {
                try {
                    ComponentManager manager = ComponentManager.SingletonHolder.getInstance();
                    Component downloadComp = component;

                    ComponentAssembler assembler = new ComponentAssembler(HybridEnv.getApplication(), manager);

                    if (tmpFile == null) {
                        ComponentAssembleException exception = new ComponentAssembleException(101);
                        AppMethodBeat.o(32411);throw exception;
                    }

                    if (downloadComp == null) {
                        ComponentAssembleException exception = new ComponentAssembleException(102);
                        AppMethodBeat.o(32411);throw exception;
                    }

                    // A false result from either install leaves assembleSucess false and exits the
                    // loop without using another attempt.
                    if (downloadComp.isPackageTypeOne()) {
                        if (!assembler.installDelta(tmpFile, downloadComp)) {
                            break;
                        }
                    } else if (!assembler.installFull(tmpFile, downloadComp)) {
                        break;
                    }

                    // Old versions are cleared only after the new record is saved, so a failed
                    // save leaves them in place.
                    if (manager.dbCache.saveComponent(downloadComp)) {
                        assembler.clearOldVersions(downloadComp);
                        assembleSucess = true;
                    }
                } catch (ComponentAssembleException exception) {
                    errorMsg.append(exception.getMessage());
                    errorMsg.append("\n");
                    errorMsg.append(Log.getStackTraceString(exception));
                } catch (ComponentSaveException exception) {
                    new ComponentAssembleException(112);

                    errorMsg.append(exception.getMessage());
                    errorMsg.append("\n");
                    errorMsg.append(Log.getStackTraceString(exception));
                } catch (IOException exception) {
                    new ComponentAssembleException(110);

                    errorMsg.append(exception.getMessage());
                    errorMsg.append("\n");
                    errorMsg.append(Log.getStackTraceString(exception));
                } catch (Exception exception) {
                    new ComponentAssembleException(110);

                    errorMsg.append(exception.getMessage());
                    errorMsg.append("\n");
                    errorMsg.append(Log.getStackTraceString(exception));
                }
                // assembling is attempted only once
                break;
            }
            // Example: attempt one returns a mismatched hash, so fails goes from 3 to 2. Attempt
            // two verifies, assembles and breaks with fails still 2.
            fails--;
        }

        boolean success = (downloadSucess) && (verifySucess) && (assembleSucess);
        if (tmpFile != null) {
            FileUtils.delete(tmpFile);
        }

        long runloop = System.currentTimeMillis() - startMili;

        SyncStatus loadStatus = null;
        // Mapping: full success gives 1, and no file gives 2. A downloaded file that failed the
        // MD5 check never reaches assembly, so it reports 4 like an install or save failure.
        if (success) {
            loadStatus = new SyncStatus(1);
        }else if (!downloadSucess) {
            loadStatus = new SyncStatus(2);
        }else if (!assembleSucess) {
            loadStatus = new SyncStatus(4);
        }else{
            loadStatus = new SyncStatus(5);
        }
        if (listener != null) {
            listener.onComplete(component.id, success, loadStatus);
        }

        // Metrics for the run: identity and URL, last file size (or -1), the flag for each stage,
        // elapsed milliseconds and the root path. Failures also get the error text under note.
        HashMap<String, Object> reportFields = new HashMap();
        reportFields.put("compid", component.id);
        reportFields.put("compv", component.version);
        reportFields.put("compurl", component.url);
        reportFields.put("size", Long.valueOf(bytesTotal));
        reportFields.put("downsuc", Boolean.valueOf(downloadSucess));
        reportFields.put("verifysuc", Boolean.valueOf(verifySucess));
        reportFields.put("assemblesuc", Boolean.valueOf(assembleSucess));
        reportFields.put("suc", Boolean.valueOf(success));
        reportFields.put("runloop", Long.valueOf(runloop));
        reportFields.put("jsv", HybridEnvironment.getRootPath());
        if (!success) {
            reportFields.put("note", errorMsg.toString());
        }

        CompCacheAccess.Holder.getInstance();
        AppMethodBeat.o(32411);return success;
    }

    @Override
    public final void onProgress(int bytesRead, long totalBytesRead, long totalBytes) {
        AppMethodBeat.i(32412);
        if(listener != null) {
            listener.onProgress(component.id, bytesRead, totalBytesRead, totalBytes);
        }
        AppMethodBeat.o(32412);
    }

}
