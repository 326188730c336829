/*
 * Small static helpers for strings, maps, Android system properties, SHA-1 and gzip-plus-Base64
 * encoding. Most of them catch their own exceptions and return a fallback such as null, a default
 * or an empty string instead of throwing. isBlank is the shared emptiness test that sha1 and
 * gzipBase64 use before doing any work.
 */
package com.alipay.b.a.a.util;

import android.os.Environment;
import android.util.Base64;

import com.alipay.guard.base.core.util.crypto.KeyBytesHelper;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class  StringUtils {
    
    public static File getExternalStorageDir() {
        AppMethodBeat.i(84);
        try {
            // Looks up a static no-argument Environment method by a name built from KeyBytesHelper
            // bytes; a reflection failure or a result that is not a File gives null.
            File file = (File)Environment.class.getMethod(new String(KeyBytesHelper.generateKeyBytes(""))).invoke(null);
            AppMethodBeat.o(84);
            return file;
        } catch (Exception e) {
            AppMethodBeat.o(84);
            return null;
        }
    }
    
    
    public static String getStackTraceString(Throwable tr) {
        AppMethodBeat.i(83);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // tr must be non-null; printStackTrace also writes any cause chain into the result.
        tr.printStackTrace(pw);
        String ret = sw.toString();
        AppMethodBeat.o(83);
        return ret;
    }

    public static String getMapValue(Map<String, String> map, String key,
                                     String def) {
        AppMethodBeat.i(77);
        // def is returned both when the map is null and when the key is absent or maps to null.
        if (map == null) {
            AppMethodBeat.o(77);
            return def;
        }
        String v = map.get(key);
        if (v == null) {
            AppMethodBeat.o(77);
            return def;
        }
        AppMethodBeat.o(77);
        return v;
    }

    public static boolean isBlank(String str) {
        AppMethodBeat.i(78);
        int strLen;
        // Whitespace follows Character.isWhitespace, so " \t" is blank and " a" is not.
        if (str == null || (strLen = str.length()) == 0) {
            AppMethodBeat.o(78);
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (Character.isWhitespace(str.charAt(i)) == false) {
                AppMethodBeat.o(78);
                return false;
            }
        }
        AppMethodBeat.o(78);
        return true;
    }


    public static boolean isEqual(String str, String str2) {
        AppMethodBeat.i(81);
        // Null-safe equality: two nulls are equal, and null never equals a non-null string.
        if (str == null) {
            boolean z = str2 == null;
            AppMethodBeat.o(81);
            return z;
        }
        boolean equals = str.equals(str2);
        AppMethodBeat.o(81);
        return equals;
    }

    public static String getSystemProperty(String key, String def) {
        AppMethodBeat.i(87);
        String var;
        try {
            // SystemProperties is reached by reflection; where it cannot be found or called, such
            // as on a plain JVM, def is returned.
            var = (String) Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class, String.class}).invoke(null, new Object[]{key, def});
            AppMethodBeat.o(87);
            return var;
        } catch (Exception e) {
            AppMethodBeat.o(87);
            return def;
        }
    }

    public static boolean isNotBlank(String str) {
        AppMethodBeat.i(79);
        boolean z = !isBlank(str);
        AppMethodBeat.o(79);
        return z;
    }

    public static boolean isAsciiPrintable(String s) {
        AppMethodBeat.i(80);
        // Bytes come from the platform default charset and Java bytes are signed, so any non-ASCII
        // byte is negative and fails the first test. For example "A" (65) passes, while a tab (9)
        // or a multi-byte UTF-8 character fails. An empty string returns true, and a null one
        // throws.
        for (byte b : s.getBytes()) {
            if (b <= (byte) 31 || b >= Byte.MAX_VALUE) {
                AppMethodBeat.o(80);
                return false;
            }
        }
        AppMethodBeat.o(80);
        return true;
    }
    
    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static String sha1(String s) {
        AppMethodBeat.i(82);
        if (isBlank(s)) {
            AppMethodBeat.o(82);
            return null;
        }
        try {
            // A blank input returns null before hashing; any exception from the digest or the
            // encoding also gives null.
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(s.getBytes("UTF-8"));
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(String.format("", new Object[]{Byte.valueOf(messageDigest[i])}));
            }
            String sb = hexString.toString();
            AppMethodBeat.o(82);
            return sb;
        } catch (Exception e) {
            AppMethodBeat.o(82);
            return null;
        }
    }

    public static String compressWithLength(String msg) {
        AppMethodBeat.i(85);
        try {
            // The prefix is msg.length(), a count of UTF-16 chars rather than bytes, stored
            // little-endian, so a length of 5 becomes 05 00 00 00.
            byte[] r = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(msg.length()).array();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(msg.length());
            GZIPOutputStream gzip = new GZIPOutputStream(outputStream);
            gzip.write(msg.getBytes("UTF-8"));
            gzip.close();
            outputStream.close();
            // The output is the 4-byte prefix followed by the whole gzip stream; a null msg throws
            // inside the try and yields "".
            byte[] rv = new byte[(outputStream.toByteArray().length + 4)];
            System.arraycopy(r, 0, rv, 0, 4);
            System.arraycopy(outputStream.toByteArray(), 0, rv, 4, outputStream.toByteArray().length);
            // Flag 8 is Base64.URL_SAFE, which keeps line wrapping and padding.
            String encodeToString = Base64.encodeToString(rv, 8);
            AppMethodBeat.o(85);
            return encodeToString;
        } catch (Exception e) {
            AppMethodBeat.o(85);
            return "";
        }
    }

    public static String gzipBase64(String prestr) {
        AppMethodBeat.i(86);
        if (isBlank(prestr)) {
            AppMethodBeat.o(86);
            return "";
        }
        String out = "";
        try{
            ByteArrayInputStream _in = new ByteArrayInputStream(prestr.getBytes("utf-8"));
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bout);
            byte[] buffer = new byte[1024];
            int offset = -1;
            // The UTF-8 bytes are fed to gzip in chunks of at most 1024 bytes.
            while((offset = _in.read(buffer, 0, 1024)) != -1){
                gzip.write(buffer,0,offset);
            }
            gzip.flush();
            gzip.close();

            // Bytes are taken only after gzip.close, so the output holds the complete stream
            // including its trailer.
            byte[] ret = bout.toByteArray();

            bout.flush();
            bout.close();

            _in.close();

            // Flag 2 is Base64.NO_WRAP, giving a single line; on any exception out stays "".
            out = new String(Base64.encode(ret, 2));
        }catch (Exception e){
        }
        AppMethodBeat.o(86);
        return out;
    }
}
