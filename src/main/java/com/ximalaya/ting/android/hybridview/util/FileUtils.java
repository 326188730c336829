/*
 * Copies and deletes files and directory trees on the local file system. copy walks the source
 * tree recursively. It makes a directory for each source directory and a freshly recreated file
 * for each source file, and copyFileContents writes that file's bytes. delete clears old targets
 * first and removes a newly made target when a copy reports failure. Each exit path pairs
 * AppMethodBeat.i with AppMethodBeat.o under the same number, even just before a throw.
 */
package com.ximalaya.ting.android.hybridview.util;

import com.ximalaya.ting.android.hybridview.component.io.IoUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {

    /**
     * Returns false as soon as any file in the tree fails. A null argument or a missing source
     * throws IllegalArgumentException before the disk is touched. Copying a/ holding x.txt and
     * sub/y.txt to b/ yields b/x.txt, b/sub/ and b/sub/y.txt.
     */
    public static boolean copy(File currentTarget, File newTarget) throws IOException{
        AppMethodBeat.i(32407);
        if (currentTarget == null || newTarget == null || !currentTarget.exists()) {
            IllegalArgumentException exception = new IllegalArgumentException();
            AppMethodBeat.o(32407);
            throw exception;
        }
        // Stays true only when the source is a directory and the target already existed as one, so
        // the cleanup in finally never deletes a directory that was there before this call.
        boolean isNewExist = true;
        boolean isSuccess = true;

        try {
            if(currentTarget.isDirectory()) {
                // A plain file sitting where a directory is needed is removed so that mkdirs can
                // create the directory.
                if(newTarget.exists() && !newTarget.isDirectory()) {
                    delete(newTarget);
                }

                if (!newTarget.exists()) {
                    newTarget.mkdirs();
                    isNewExist = false;
                }

                File[] files = currentTarget.listFiles();
                File[] children = files;
                int count = files.length;

                for(int i = 0; i < count; ++i) {
                    File child = children[i];
                    File target = new File(newTarget, child.getName());
                    // The loop stops at the first child that returns false, leaving later children
                    // uncopied.
                    isSuccess = copy(child, target);
                    if(!isSuccess) {
                        return isSuccess;
                    }
                }
            } else {
                // delete removes an existing file or a whole directory tree, so the target is
                // always recreated empty.
                delete(newTarget);
                isNewExist = false;
                newTarget.getParentFile().mkdirs();
                newTarget.createNewFile();
                isSuccess = copyFileContents(currentTarget, newTarget);
                return isSuccess;
            }
        } finally {
            // 新创建的目标文件如果拷贝失败要删除
            if (!isSuccess && !isNewExist && newTarget.exists()) {
                delete(newTarget);
            }
            AppMethodBeat.o(32407);
        }

        return isSuccess;
    }

    /**
     * Returns true or throws. It rejects null or directory arguments with
     * IllegalArgumentException, and closes both streams in finally so a failed read or write still
     * releases them.
     */
    private static boolean copyFileContents(File currentFile, File newFile) throws IOException {
        AppMethodBeat.i(32408);
        if (currentFile == null || newFile == null || currentFile.isDirectory() || newFile.isDirectory()) {
            IllegalArgumentException e = new IllegalArgumentException();
            AppMethodBeat.o(32408);
            throw e;
        } else {
            DataInputStream datain = null;
            DataOutputStream dataout = null;

            try {
                datain = new DataInputStream(new BufferedInputStream(new FileInputStream(currentFile)));
                byte[] ch = new byte[datain.available()];
                datain.read(ch);
                dataout = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(newFile)));
                dataout.write(ch);
            } finally {
                IoUtils.closeQuietly((Closeable) datain);
                IoUtils.closeQuietly(dataout);
                AppMethodBeat.o(32408);
            }

            return true;
        }
    }

    /**
     * Removes a file or a directory tree depth first. Null or missing paths are ignored, and
     * File.delete results go unchecked, so an entry that cannot be deleted stays without any
     * signal to the caller.
     */
    public static void delete(File f) {
        AppMethodBeat.i(32409);
        if(f  != null && f.exists()){
            if(f.isFile()){
                f.delete();
                AppMethodBeat.o(32409);
                return;
            } else{
                String[] files = f.list();
                if(files == null || files.length == 0){
                    f.delete();
                    AppMethodBeat.o(32409);
                    return;
                }

                File[] chs = f.listFiles();
                if(chs == null){
                    f.delete();
                    AppMethodBeat.o(32409);
                    return;
                }

                for(int i = 0 ; i < chs.length ; i++){
                    delete(chs[i]);
                    chs[i].delete();
                }

                if(f.exists()) {
                    f.delete();
                }
                AppMethodBeat.o(32409);
                return ;
            }
        } else {
            AppMethodBeat.o(32409);
        }
    }

}
