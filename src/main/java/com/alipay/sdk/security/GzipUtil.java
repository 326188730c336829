/*
 * Compresses a byte array into GZIP format and expands GZIP data back, copying through in-memory
 * streams in 4096-byte chunks. I/O errors raised while copying reach the caller. Errors from
 * closing the streams in the finally blocks are ignored, so a failed close never replaces the
 * returned array.
 */
package com.alipay.sdk.security;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtil {

	/**
	 * 压缩字节
	 */
	public static byte[] compress(byte[] bytes) throws IOException {

		AppMethodBeat.i(596);
		GZIPOutputStream gzip = null;
		ByteArrayOutputStream out = null;
		ByteArrayInputStream in = null;

		try {
			in = new ByteArrayInputStream(bytes);
			out = new ByteArrayOutputStream();
			gzip = new GZIPOutputStream(out);

			byte[] buf = new byte[4096];
			int len;

			while ((len = in.read(buf)) != -1) {
				gzip.write(buf, 0, len);
			}

			// finish writes the remaining compressed data and the GZIP trailer into out, so it
			// must run before toByteArray or the returned bytes would be incomplete.
			gzip.flush();
			gzip.finish();

			bytes = out.toByteArray();
			return bytes;
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (Exception e) {
					// do nothing
				}
			}

			if (out != null) {
				try {
					out.close();
				}
				catch (Exception e) {
					// do nothing
				}
			}

			if (gzip != null) {
				try {
					gzip.close();
				}
				catch (Exception ex) {
					// do nothing
				}
			}
			AppMethodBeat.o(596);
		}
	}

	/**
	 * 解压缩字节
	 */
	public static byte[] decompress(byte[] bytes) throws IOException {
		AppMethodBeat.i(597);
		GZIPInputStream unzip = null;
		ByteArrayOutputStream out = null;
		ByteArrayInputStream in = null;

		try {
			in = new ByteArrayInputStream(bytes);
			// The constructor reads the GZIP header at once, so input that is not GZIP fails here
			// with an IOException.
			unzip = new GZIPInputStream(in);

			byte[] buffer = new byte[4096];
			int len;
			out = new ByteArrayOutputStream();
			while ((len = unzip.read(buffer, 0, 4096)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();

			bytes = out.toByteArray();
			return bytes;
		}
		finally {
			if (out != null) {
				try {
					out.close();
				}
				catch (Exception ex) {
					// do nothing
				}
			}

			if (unzip != null) {
				try {
					unzip.close();
				}
				catch (Exception ex) {
					// do nothing
				}
			}

			if (in != null) {
				try {
					in.close();
				}
				catch (Exception e) {
					// do nothing
				}
			}
			AppMethodBeat.o(597);
		}
	}

}
