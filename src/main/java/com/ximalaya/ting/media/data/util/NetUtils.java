/*
 * Static helpers for URLs, hex MD5 digests, pulling a number out of text and reading a response's
 * total length from HTTP headers.
 */
package com.ximalaya.ting.media.data.util;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NetUtils {

  public static String stripQuery(String url) {
    int index = url.indexOf("?");
    // Cuts at the first question mark, so "a/b.mp3?t=1" becomes "a/b.mp3"; without one the input
    // is returned as is.
    return index == -1 ? url : url.substring(0, index);
  }

  /**
   * Returns null if the digest cannot be computed.
   */
  public static String md5Hex(byte[] source) {
    MessageDigest digest;
    String value;
    try {
      digest = MessageDigest.getInstance("MD5");
      digest.reset();
      digest.update(source);
      byte[] hash = digest.digest();
      char[] chars = new char[]{
          '0', '1', '2', '3', '4', '5', '6', '7', '8',
          '9', 'a', 'b', 'c', 'd', 'e', 'f'
      };
      StringBuilder stringBuilder = new StringBuilder();
      for (int i = 0; i < hash.length; ++i) {
        int b = hash[i];
        // Java bytes are signed, so -1 becomes 255. The two nibbles 15 and 15 then give "ff".
        if (b < 0) {
          b += 256;
        }
        // Shift binds tighter than &, so this takes the high nibble and b & 15 takes the low one.
        stringBuilder.append(chars[b >> 4 & 15]).append(chars[b & 15]);
      }
      value = stringBuilder.toString();
    } catch (Exception e) {
      return null;
    }
    return value;
  }

  public static double parseNumber(String content) {
    // A decimal is searched for first across the whole text, so "7 and 1.5" gives 1.5 and not 7.
    Pattern pattern = Pattern.compile("(\\d+\\.\\d+)");
    Matcher matcher = pattern.matcher(content);
    if (matcher.find()) {
      return Double.parseDouble(matcher.group(1));
    }

    // With no decimal, the first run of digits is used, so "v3" gives 3.0. Text with no digits
    // gives 0.
    pattern = Pattern.compile("(\\d+)");
    matcher = pattern.matcher(content);
    if (matcher.find()) {
      return Double.parseDouble(matcher.group(1));
    }
    return 0;
  }

  /**
   * 解析 Content-Range，获得目标资源总长度。
   * ‘Content-Range’：‘bytes gapByteStart-gapByteEnd/totalLength’
   * 如果这个值小于等于0，则尝试通过 ‘Content-Length’获得长度。
   *
   * @param httpURLConnection 链接
   * @return 长度
   */
  public static long getTotalLength(HttpURLConnection httpURLConnection) {

    long totalLength = -1;
    String contentRange = httpURLConnection.getHeaderField("Content-Range");
    try {
      if (null != contentRange) {
        // For "bytes 0-99/1000" the part after the last slash is "1000". With no slash,
        // lastIndexOf gives -1 and the whole header is parsed, which fails and is caught.
        int firstIndex = contentRange.lastIndexOf('/');
        contentRange = contentRange.substring(firstIndex + 1);
        totalLength = Long.parseLong(contentRange);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // A missing header, a value that cannot be parsed such as "*", or a zero result falls through
    // to Content-Length.
    if (totalLength > 0) {
      return totalLength;
    }
    String contentLengthStr = httpURLConnection.getHeaderField("Content-Length");
    if (!TextUtils.isEmpty(contentLengthStr)) {
      try {
        totalLength = Long.parseLong(contentLengthStr);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    // -1 when neither header yields a number.
    return totalLength;
  }
}
