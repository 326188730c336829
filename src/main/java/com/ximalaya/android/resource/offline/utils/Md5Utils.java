/*
 * Computes MD5 digests as lowercase hexadecimal strings, either of an in-memory byte array or of a
 * file streamed in 4 KB chunks; both share the same byte-to-hex conversion and return null when
 * hashing fails.
 */
package com.ximalaya.android.resource.offline.utils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Utils {

  public static String md5(byte[] data) {
    AppMethodBeat.i(1942);
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.reset();
      messageDigest.update(data);
      String result = bytesToHex(messageDigest.digest());
      AppMethodBeat.o(1942);
      return result;
    } catch (Exception e) {
    }
    AppMethodBeat.o(1942);
    // Reached only when digest creation or hashing threw; the exception itself is discarded.
    return null;
  }

  public static String fileMd5(File file) {
    AppMethodBeat.i(1943);
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.reset();
      InputStream inputStream = new FileInputStream(file);
      byte[] buffer = new byte[4096];
      int len;
      // Only the len bytes actually read are fed to the digest, so a short final chunk does not
      // hash leftover buffer contents.
      while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
        messageDigest.update(buffer, 0, len);
      }
      inputStream.close();
      String result = bytesToHex(messageDigest.digest());
      AppMethodBeat.o(1943);
      return result;
    } catch (Exception e) {
      e.printStackTrace();
    }
    AppMethodBeat.o(1943);
    return null;
  }

  private static String bytesToHex(byte[] bys) {
    AppMethodBeat.i(1944);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < bys.length; i++) {
      sb.append(byteToHex(bys[i]));
    }
    String hex = sb.toString();
    AppMethodBeat.o(1944);
    return hex;
  }

  private static String byteToHex(byte b) {
    AppMethodBeat.i(1945);
    String hexDigits[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
    // Java bytes are signed, so adding 256 maps -1..-128 to 255..128; for example byte -85 becomes
    // 171, whose digits 10 and 11 give "ab".
    int i = b;
    if (i < 0) {
      i += 256;
    }
    String hex = hexDigits[i / 16] + hexDigits[i % 16];
    AppMethodBeat.o(1945);
    return hex;
  }
}
