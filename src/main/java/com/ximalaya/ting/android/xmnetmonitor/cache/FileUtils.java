/*
 * Small static helpers that write, read and empty a text file with the platform default charset.
 * Every IOException is caught and its stack trace printed, so callers never see an exception.
 * NetFileCache uses them to keep its cache file. Each method pairs AppMethodBeat.i and
 * AppMethodBeat.o with the same number, and the o call sits in finally so it runs on every exit.
 */
package com.ximalaya.ting.android.xmnetmonitor.cache;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class FileUtils {

    public static void write(File file, String data) {
        AppMethodBeat.i(4966);
        FileWriter fileWriter = null;
        try {
            // Null or empty data returns before the FileWriter is opened, so the file keeps its
            // previous contents instead of being truncated; use clear to empty it.
            if (TextUtils.isEmpty(data)) {
                return;
            }
            fileWriter = new FileWriter(file);
            fileWriter.write(data);
            fileWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            AppMethodBeat.o(4966);
        }


    }

    public static String read(File file) {
        AppMethodBeat.i(4967);
        FileReader fileReader = null;
        try {
            // Lines are appended without their line terminators, so a file holding "a\nb" comes
            // back as "ab". A missing or unreadable file yields the empty string from the final
            // return.
            fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            AppMethodBeat.o(4967);
        }
        return "";
    }

    public static void clear(File file) {
        AppMethodBeat.i(4968);
        FileWriter fileWriter = null;
        try {
            // Opening FileWriter without append mode truncates the file to zero length; writing
            // the empty string adds nothing.
            fileWriter = new FileWriter(file);
            fileWriter.write("");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            AppMethodBeat.o(4968);
        }
    }
}
