/*
 * Reads a text file as UTF-8 into one string and turns most read failures into whatever text was
 * gathered so far.
 */
package com.alipay.b.a.a.util;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FileUtils {

    /**
     * Lines are joined with their line terminators dropped, so a file holding "a\nb\n" returns
     * "ab"; a file that does not exist returns null.
     */
    public static String readFileToString(String baseDir, String fileName) {
        AppMethodBeat.i(88);
        StringBuilder s = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            File f = new File(baseDir, fileName);
            if (f.exists()) {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    s.append(line);
                }
                try {
                    bufferedReader.close();
                } catch (Throwable th) {
                }
                String stringBuilder = s.toString();
                AppMethodBeat.o(88);
                return stringBuilder;
            }
            AppMethodBeat.o(88);
            return null;
        } catch (IOException e) {
            // When the stream never opened, the IOException yields the empty builder; otherwise
            // control falls through to close the reader and return the partial text.
            if (bufferedReader == null) {
                String stringBuilder2 = s.toString();
                AppMethodBeat.o(88);
                return stringBuilder2;
            }
        } catch (Throwable th2) {
            // Any non-IO failure closes an opened reader and is rethrown to the caller.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable th3) {
                }
            }
            AppMethodBeat.o(88);
            throw th2;
        }
        try {
            bufferedReader.close();
        } catch (Throwable th4) {
        }
        String stringBuilder22 = s.toString();
        AppMethodBeat.o(88);
        return stringBuilder22;
    }
}
