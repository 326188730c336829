/*
 * Appends text records to a series of numbered files, basePath.0, basePath.1 and so on, moving to
 * the next index once the current file's budget of about 1 MB would be exceeded. The constructor
 * opens index 0, write appends and rotates when needed, and closeAndDelete closes the stream and
 * removes every index opened. For the network_capture type, records are encoded and XORed with a
 * fixed key before writing, and file names carry an extra "a" suffix. write and closeAndDelete
 * synchronize on the writer.
 */
package com.ximalaya.ting.android.apm.localfile;

import android.text.TextUtils;

import com.ximalaya.ting.android.apm.ApmFileUtil;
import com.ximalaya.ting.android.apm.ByteEncoder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地文件工具
 *
 */
final class RollingFileWriter {
    private String basePath;
    private String fileType;

    private File currentFile;
    /**
     * Despite its name, this is the remaining byte budget of the current file. It is reset to
     * 1,048,576 on each open and reduced after every write.
     */
    private long maxFileSize = 1048576; // 1 MB
    /**
     * Next index to open. After file n is opened it holds n + 1, which is the bound that
     * closeAndDelete loops to.
     */
    private int fileIndex = 0;
    private FileOutputStream output;

    RollingFileWriter(String baseFile, String type) {
        AppMethodBeat.i(5798);
        basePath = baseFile;
        fileType = type;
        try {
            if ("network_capture".equals(fileType)) {
                currentFile = new File(baseFile + "." + fileIndex + "a");
            } else {
                currentFile = new File(baseFile + "." + fileIndex);
            }
            ++fileIndex;
            output = new FileOutputStream(currentFile, true);
            maxFileSize = 1048576;
        } catch (Exception e) {
            // A null currentFile marks a failed open, and it makes every later write throw.
            currentFile = null;
            e.printStackTrace();
        }
        AppMethodBeat.o(5798);
    }

    synchronized void write(String text) throws IOException {
        AppMethodBeat.i(5799);
        if (currentFile == null) {
            IOException iOException = new IOException("file open error");
            AppMethodBeat.o(5799);
            throw iOException;
        }
        if (TextUtils.isEmpty(text)) {
            AppMethodBeat.o(5799);
            return;
        }
        if("network_capture".equals(fileType)){
            String newText = ByteEncoder.encode(text.getBytes());
            byte[] bytes = ApmFileUtil.xorBytes(newText.getBytes(),"11111111111".getBytes());
            // A record bigger than the remaining budget forces a new file first. The record is
            // still written whole, so a record over 1 MB fills a file by itself.
            if (bytes.length > maxFileSize) {
                rotate();
            }
            output.write(bytes);
            output.write("\n".getBytes());
            output.flush();
            maxFileSize -= bytes.length;
        }else {
            // Example: with 200 bytes left, a 300-byte line rotates to the next index, and the
            // fresh budget then drops to 1,048,276.
            byte[] bytes = (text + "\n").getBytes();
            if (bytes.length > maxFileSize) {
                rotate();
            }
            output.write(bytes);
            output.flush();
            maxFileSize -= bytes.length;
        }
        AppMethodBeat.o(5799);
    }

    /**
     * Closes the stream, then deletes basePath + "." + i (with an "a" suffix for network_capture)
     * for every index opened so far.
     */
    synchronized void closeAndDelete() {
        AppMethodBeat.i(5800);
        try {
            if (currentFile != null) {
                output.close();
            }

            for (int i = 0; i < fileIndex; ++i) {
                File toBeDeletedFile = new File(basePath + "." + i
                        + ("network_capture".equals(fileType) ? "a" : ""));
                if (toBeDeletedFile.exists()) {
                    toBeDeletedFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5800);
    }

    private void rotate() {
        AppMethodBeat.i(5801);
        try {
            if (currentFile != null) {
                output.close();
            }
            if ("network_capture".equals(fileType)) {
                currentFile = new File(basePath + "." + fileIndex + "a");
            } else {
                currentFile = new File(basePath + "." + fileIndex);
            }
            ++fileIndex;
            output = new FileOutputStream(currentFile, true);
            maxFileSize = 1048576;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5801);
    }
}
