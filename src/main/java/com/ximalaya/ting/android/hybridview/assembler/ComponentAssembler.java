/*
 * Builds an installed component version directory in one of three ways: from a downloaded zip,
 * from zip pieces bundled in the app assets, or by merging a delta zip over a copy of an older
 * version. Every install path takes the same steps in order: it clears the target version
 * directory, unpacks into a fresh scratch directory, renames scratch onto the target, and then
 * asks the component whether its config is present. A failure removes the half-built target, and
 * scratch is deleted at the end. clearOldVersions prunes sibling version directories and asks the
 * ComponentManager which version is in use so it can keep it. The synchronized methods share the
 * instance lock, so installs and pruning on one assembler run one at a time.
 */
package com.ximalaya.ting.android.hybridview.assembler;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.DebugComponent;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;
import com.ximalaya.ting.android.hybridview.component.io.IoUtils;
import com.ximalaya.ting.android.hybridview.util.FileUtils;
import com.ximalaya.ting.android.hybridview.util.Md5Utils;
import com.ximalaya.ting.android.hybridview.util.ZipUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

public final class ComponentAssembler {
    private Context context;
    /**
     * Scratch root for every temporary directory and joined zip.
     */
    private File tmpDir;
    /**
     * Used only by clearOldVersions to find the version currently in use. When it is null, only
     * the passed component's version is protected.
     */
    private ComponentManager componentStore;

    public ComponentAssembler(Context context, ComponentManager componentStore) {
        AppMethodBeat.i(32222);
        this.context = context;
        // getFileStreamPath resolves "tmp" inside the app's private files directory. Only the path
        // is fixed here, and the directory is not created.
        this.tmpDir = new File(context.getFileStreamPath("tmp").getAbsolutePath());
        this.componentStore = componentStore;
        AppMethodBeat.o(32222);
    }

    /**
     * Joins the asset files listed comma-separated in presetComp.files, in order, into one zip and
     * checks its MD5 against presetComp.md5. It then unpacks the zip and renames it into place.
     * Returns the version directory on success and null on any failure, without throwing for I/O
     * problems.
     */
    public final File assemblePreset(PresetComponent presetComp) {
        AppMethodBeat.i(32223);
        if (presetComp == null) {
            AppMethodBeat.o(32223);
            throw new IllegalArgumentException();
        }
        final long t1 = System.nanoTime();
        String[] prepareFileNames = presetComp.files.split(",");
        boolean suc = false;
        File zipFileTmp = null;
        File dstDir = null;
        File tmpDir = null;
        if(prepareFileNames == null || prepareFileNames.length <= 0) {
            Log.i("comp_assembler", "assemble cost " + ((System.nanoTime() - t1) / 1000000f) + " ms");
            AppMethodBeat.o(32223);
            return null;
        }
        String componentName = presetComp.id;
        String versionName = presetComp.version;
        // nextInt(0xF000) gives 0..0xEFFF, and adding 0x1000 makes it 0x1000..0xFFFF, so the hex
        // suffix is always four digits: 0 becomes "1000" and 0xEFFF becomes "ffff".
        String randomSuffix = Integer.toHexString((new Random(System.currentTimeMillis())).nextInt(0xF000) + 0x1000);
        zipFileTmp = new File(this.tmpDir, componentName + "." + randomSuffix);
        dstDir = getComponentDir(presetComp);
        tmpDir = createTempDir(componentName, versionName);
        FileUtils.delete(tmpDir);
        tmpDir.mkdirs();
        // Clearing the target first leaves its path free for the later renameTo. When the target
        // does not exist, only its parent is created, because the rename itself must create the
        // final directory.
        if(dstDir.exists()) {
            FileUtils.delete(dstDir);
        } else {
            //ensure the parent dir exists
            File parent = dstDir.getParentFile();
            if(parent != null) {
                parent.mkdirs();
            }
        }
        //concatenate small file to packaged zip file
        OutputStream zipOutput = null;
        InputStream input = null;
        try {
            zipOutput = new FileOutputStream(zipFileTmp);
            byte[] buffer = new byte[BUFFER_LENGTH];
            // The zip is the pieces' bytes joined in exactly this order, so the MD5 check only
            // passes when the list order is right.
            for (String prepareFileName : prepareFileNames) {
                input = context.getAssets().open(prepareFileName);
                IoUtils.copy(input, zipOutput, buffer);
                zipOutput.flush();
                IoUtils.closeQuietly(input);
                input = null;
            }
        } catch (IOException ex) {
            //rollback
            FileUtils.delete(zipFileTmp);
            FileUtils.delete(dstDir);
            FileUtils.delete(tmpDir);
            Log.e("comp_assembler", "read big file to temp dir failed", ex);
        } finally {
            IoUtils.closeQuietly(zipOutput);
            IoUtils.closeQuietly(input);
        }
        // This finally runs on every exit below, including the early MD5-mismatch return, so
        // neither scratch nor the joined zip outlives the call.
        try {
            // check integrity: md5
            suc = false;
            try {
                FileUtils.delete(tmpDir);
                tmpDir.mkdirs();
                String md5 = Md5Utils.computeMd5(zipFileTmp);
                // A mismatch returns null before anything is unpacked. Because presetComp.md5 is
                // the receiver, a null expected value throws and is handled by the catch below.
                if (!presetComp.md5.equals(md5)) {
                    FileUtils.delete(zipFileTmp);
                    AppMethodBeat.o(32223);
                    return null;
                }
                ZipUtils.unzip(zipFileTmp.getAbsolutePath(), tmpDir.getAbsolutePath());
                if (!tmpDir.renameTo(dstDir)) {
                    Log.w("comp_assembler", "unzip succeed, but rename comp package: " + componentName + "(" + versionName + ") failed");
                    suc = false;
                    FileUtils.delete(dstDir); // remove dirty file ahead
                } else {
                    Log.i("comp_assembler", "unzip and rename preset comp package: " + componentName + "(" + versionName + ") success");
                    // Success needs both the rename and hasConfig(). A renamed directory that
                    // fails the check is deleted, so the path ends empty.
                    suc = presetComp.hasConfig();
                    if (suc) {
                        Log.i("comp_assembler", "validate comp package: " + componentName + "(" + versionName + ") success");
                    } else {
                        Log.w("comp_assembler", "unzip and rename succeed, but validate: " + componentName + "(" + versionName + ") failed");
                        FileUtils.delete(dstDir); // remove dirty file ahead
                    }
                }
            } catch (Exception e) {
                suc = false;
                FileUtils.delete(dstDir); // remove dirty file ahead
                Log.e("comp_assembler", "unzip failed", e);
            }
            if (suc) {
                AppMethodBeat.o(32223);
                return dstDir;
            }
        } finally {
            Log.i("comp_assembler", "delete temp file: " + tmpDir.getAbsolutePath());
            FileUtils.delete(tmpDir);
            Log.i("comp_assembler", "delete temp file: " + zipFileTmp.getAbsolutePath());
            FileUtils.delete(zipFileTmp);
        }
        Log.i("comp_assembler", "assemble cost " + ((System.nanoTime() - t1) / 1000000f) + " ms");
        AppMethodBeat.o(32223);
        return null;
    }

    /**
     * Builds comp.version by copying the comp.depVersion directory into scratch and unpacking the
     * delta zip over it. Delta entries replace or add files, and every other file comes from the
     * old version. Requires a type-one package with a non-empty depVersion, otherwise it throws
     * IllegalArgumentException. Returns false without throwing when FileUtils.copy reports
     * failure.
     */
    public final synchronized boolean installDelta(File packagedFile, Component comp)
            throws IllegalStateException, ComponentAssembleException, IOException {
        AppMethodBeat.i(32224);
        if (packagedFile == null) {
            AppMethodBeat.o(32224);
            throw new ComponentAssembleException(ComponentAssembleException.LOCAL_PACKAGED_FILE_NOT_FOUND);
        }
        if (comp == null) {
            AppMethodBeat.o(32224);
            throw new ComponentAssembleException(ComponentAssembleException.COMPONENT_NOT_FOUND);
        }
        if (!comp.isPackageTypeOne() || TextUtils.isEmpty(comp.depVersion)) {
            AppMethodBeat.o(32224);
            throw new IllegalArgumentException();
        }
        File oldPackagedDir = null;
        if (comp != null) {
            if(!TextUtils.isEmpty(comp.depVersion)) {
                // The old version is a sibling of the new one under the component directory, so
                // depVersion 1.2 resolves to <componentDir>/1.2.
                oldPackagedDir = new File(comp.getComponentDir() + File.separator + comp.depVersion);
            }
        }
        String componentName = comp.id;
        String versionName = comp.version;
        File tmpDir = createTempDir(componentName, versionName);
        FileUtils.delete(tmpDir);
        tmpDir.mkdirs();
        File dstDir = getComponentDir(comp);
        if(dstDir.exists()) {
            FileUtils.delete(dstDir);
        } else {
            //ensure the parent dir exists
            File parent = dstDir.getParentFile();
            if(parent != null) {
                parent.mkdirs();
            }
        }
        boolean suc = false;
        try {
            // copy old component to temp dir
            suc = FileUtils.copy(oldPackagedDir, tmpDir);
            if (suc) {
                // unzip delta file to temp dir
                try {
                    ZipUtils.unzip(packagedFile.getAbsolutePath(), tmpDir.getAbsolutePath());
                } catch (IOException ex) {
                    AppMethodBeat.o(32224);
                    // ComponentAssembleException is not an IOException, so this passes the catch
                    // below unchanged and only the finally cleanup runs.
                    throw new ComponentAssembleException(ComponentAssembleException.UNZIP_FAILED, ex.getMessage());
                }
                Log.i("comp_assembler", "unzip delta comp package: " + componentName + "(" + versionName + ") success");
                if (!tmpDir.renameTo(dstDir)) {
                    AppMethodBeat.o(32224);
                    throw new ComponentAssembleException(ComponentAssembleException.RENAME_FAILED, "rename " + tmpDir.getAbsolutePath() + " --> " + dstDir.getAbsolutePath() + " failed");
                } else {
                    Log.i("comp_assembler", "rename " + tmpDir.getAbsolutePath() + " --> " + dstDir.getAbsolutePath() + " succeed");
                    suc = comp.hasConfig();
                    if (!suc) {
                        //cause no meta file
                        AppMethodBeat.o(32224);
                        throw new ComponentAssembleException(ComponentAssembleException.CONFIG_MISS, "config.json miss");
                    }
                }
            }
        } catch (IOException ex) {
            AppMethodBeat.o(32224);
            throw new ComponentAssembleException(ComponentAssembleException.DELTA_COPY_FAILED, "delta update:copy failed");
        } finally {
            // Scratch is removed on every path, but the target only while suc is false.
            FileUtils.delete(tmpDir);
            if (!suc) {
                FileUtils.delete(dstDir);
            }
            AppMethodBeat.o(32224);
        }
        return suc;
    }

    /**
     * Unpacks a complete package into scratch and renames it onto the version directory. It
     * returns true or throws: every path that leaves suc false first throws UNZIP_FAILED,
     * RENAME_FAILED or CONFIG_MISS, and the finally then deletes the partial target.
     */
    public final synchronized boolean installFull(File packagedFile, Component comp)
            throws ComponentAssembleException, IOException {
        AppMethodBeat.i(32225);
        if (packagedFile == null) {
            AppMethodBeat.o(32225);
            throw new ComponentAssembleException(ComponentAssembleException.LOCAL_PACKAGED_FILE_NOT_FOUND);
        }
        if (comp == null) {
            AppMethodBeat.o(32225);
            throw new ComponentAssembleException(ComponentAssembleException.COMPONENT_NOT_FOUND);
        }
        String componentName = comp.id;
        String versionName = comp.version;
        File dstDir = getComponentDir(comp);
        boolean suc = false;
        if(dstDir.exists()) {
            FileUtils.delete(dstDir);
        } else {
            //ensure the parent dir exists
            File parent = dstDir.getParentFile();
            if(parent != null) {
                parent.mkdirs();
            }
        }
        String randomSuffix = null;
        File tmpDir = null;
        // Only the scratch location differs for a DebugComponent. The rename still targets the
        // directory from getComponentDir.
        if(comp instanceof DebugComponent) {
            //debug components are unpacked into a randomly named dir under the debug dir
            Random r = new Random(System.currentTimeMillis());
            randomSuffix = Integer.toHexString(r.nextInt(0xF000) + 0x1000);
            tmpDir = new File(ComponentManager.SingletonHolder.getInstance().getDebugDir(),
                    componentName + "." + versionName + "." + randomSuffix);
        } else {
            tmpDir = createTempDir(componentName, versionName);
        }
        FileUtils.delete(tmpDir);
        tmpDir.mkdirs();
        suc = false;
        try {
            FileUtils.delete(tmpDir);
            tmpDir.mkdirs();
            try {
                ZipUtils.unzip(packagedFile.getAbsolutePath(), tmpDir.getAbsolutePath());
            } catch (IOException ex) {
                AppMethodBeat.o(32225);
                throw new ComponentAssembleException(ComponentAssembleException.UNZIP_FAILED, ex.getMessage());
            }
            Log.i("comp_assembler", "unzip comp package: "+ comp.id + "(" + comp.version + ") success");
            if (!tmpDir.renameTo(dstDir)) {
                AppMethodBeat.o(32225);
                throw new ComponentAssembleException(ComponentAssembleException.RENAME_FAILED, "rename " + tmpDir.getAbsolutePath() + " --> " + dstDir.getAbsolutePath() + " failed");
            } else {
                Log.i("comp_assembler", "rename from " + tmpDir.getAbsolutePath() + " --> " + dstDir.getAbsolutePath() + " succeed");
                suc = comp.hasConfig();
                if (!suc) {
                    //cause no meta file
                    AppMethodBeat.o(32225);
                    throw new ComponentAssembleException(ComponentAssembleException.CONFIG_MISS);
                }
            }
        } finally {
            FileUtils.delete(tmpDir);
            if (!suc) {
                FileUtils.delete(dstDir);
            }
            AppMethodBeat.o(32225);
        }
        return suc;
    }

    /**
     * 应该只保留两个，最新的，当前使用的某个
     */
    public final synchronized void clearOldVersions(Component component) {
        AppMethodBeat.i(32226);
        if (component == null) {
            AppMethodBeat.o(32226);
            return;
        }
        File dir = null;
        // find directory
        if (component == null) {
            dir = null;
        } else {
            dir = new File(component.getComponentDir());
        }
        // Each entry is a version directory named by its version string. A missing directory gives
        // null and two or fewer entries are left alone, so nothing is pruned in either case.
        File[] files = dir.listFiles();
        if (files != null && files.length > 2) {
            // sort from new to old
            Arrays.sort(files, new Comparator() {
                @Override
                public final int compare(Object object1, Object object2) {
                    AppMethodBeat.i(32423);
                    if (object2 == null || object1 == null) {
                        AppMethodBeat.o(32423);
                        return 0;
                    } else {
                        int result = ((File) object2).getName().compareTo(((File) object1).getName());
                        AppMethodBeat.o(32423);
                        return result;
                    }
                }
            });
            Component current = null;
            if (componentStore != null) {
                current = componentStore.getComponent(component.id);
            }
            // Indexes 0 and 1, the two greatest names, are always kept. From index 2 on, a
            // directory is deleted unless its name equals the passed version or the stored version
            // for the same id. With four entries and the passed version at index 3, only index 2
            // is deleted.
            for (int i = 2; i < files.length; i++) {
                if ((TextUtils.isEmpty(component.version) || !component.version.equals(files[i].getName()))
                        && (current == null || TextUtils.isEmpty(current.version) || !current.version.equals(files[i].getName()))) {
                    // delete files
                    Log.d("comp_assembler", " clear old version " + files[i].getName());
                    FileUtils.delete(files[i]);
                }
            }
        }
        AppMethodBeat.o(32226);
    }

    private static final int BUFFER_LENGTH = 0x1000;

    /**
     * Only builds the path <tmpDir>/<name>.<version>.<four hex digits>. Callers delete and mkdirs
     * it themselves.
     */
    private File createTempDir(String componentName, String versionName) {
        AppMethodBeat.i(32227);
        Random r = new Random(System.currentTimeMillis());
        String randomSuffix = Integer.toHexString(r.nextInt(0xF000) + 0x1000);
        File dir = new File(tmpDir, componentName + "." + versionName + "." + randomSuffix);
        AppMethodBeat.o(32227);
        return dir;
    }

    /**
     * Wraps comp.getVersionDir() as a File. Every caller has already rejected a null comp before
     * reaching this.
     */
    private static File getComponentDir(Component comp) {
        AppMethodBeat.i(32228);
        if (comp == null) {
            AppMethodBeat.o(32228);
            return null;
        }
        File dir = new File(comp.getVersionDir());
        AppMethodBeat.o(32228);
        return dir;
    }

}
