/*
 * Bitmap encoding, saving and downscaling helpers. They can turn a bitmap into PNG bytes, write a
 * bitmap to a file as PNG or JPEG, and shrink encoded image bytes to a 150x150 JPEG thumbnail.
 * They can also scale a bitmap until its PNG encoding fits a kilobyte budget. compressAsync hands
 * a Uri to CompressThread, which decodes, rotates and rewrites the image through saveBitmap, and
 * may ask makeCopyPath for a sibling '_copy' path.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.share.ShareService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 可以提供将bitmap转换为png字节码，对图片进行压缩，对图片进行缩放等
 */
public final class BitmapUtils {


    private static Bitmap.CompressFormat jpegFormat = Bitmap.CompressFormat.JPEG;
    private static Bitmap.CompressFormat pngFormat = Bitmap.CompressFormat.PNG;
    /**
     * Public and mutable; saveBitmap passes it for both formats, so a caller that changes it
     * alters every later save.
     */
    public static int quality = 70;

    /**
     * Encodes at quality 100 into memory, and a null bitmap gives null. Closing a
     * ByteArrayOutputStream keeps its buffer, so toByteArray after close still returns all bytes.
     */
    public static byte[] toPngBytes(Bitmap bm) {
        AppMethodBeat.i(40494);
        if (bm == null) {
            AppMethodBeat.o(40494);
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bb = baos.toByteArray();
        AppMethodBeat.o(40494);
        return bb;
    }


    /**
     * Chooses PNG when filename contains '.png' anywhere and JPEG otherwise, so 'a.png.bak' still
     * gives PNG. Returns the compress result, or false when bmp is null or file is empty. The
     * stream is closed in finally, and an IOException from closing reaches the caller.
     */
    public static boolean saveBitmap(Bitmap bmp, String file, String filename) throws IOException, FileNotFoundException {
        AppMethodBeat.i(40495);
        boolean compress = false;
        OutputStream stream = null;
        try {
            stream = new BufferedOutputStream(new FileOutputStream(file), 4096);
            if (bmp != null && !TextUtils.isEmpty(file)) {
                if (filename.contains(".png")) {
                    compress = bmp.compress(pngFormat, quality, stream);
                } else {
                    compress = bmp.compress(jpegFormat, quality, stream);
                }
            }
        } finally {
            if (stream != null) {
                stream.close();
            }
            AppMethodBeat.o(40495);
        }

        return compress;
    }

    static String makeCopyPath(String path) throws IOException {
        AppMethodBeat.i(40500);
        String path1 = makeCopyPathInternal(path);
        AppMethodBeat.o(40500);
        return path1;
    }

    public interface CompressCallback {
        void onDone();
    }


    /**
     * A null uri returns at once without calling the callback. Otherwise the work runs on a new
     * thread, so onDone is called from that thread, not the caller's.
     */
    public static void compressAsync(Uri uri, CompressCallback callback) {
        AppMethodBeat.i(40496);
        if (uri == null) {
            AppMethodBeat.o(40496);
            return;
        }
        Thread t = new CompressThread(uri, callback);
        t.start();
        AppMethodBeat.o(40496);
    }


    static String makeCopyPathInternal(String path) throws IOException {
        AppMethodBeat.i(40497);
        int startIndexForSuffix = path.lastIndexOf(".");
        int startIndexForFileName = path.lastIndexOf(File.separator);
        // True when the last dot lies before the last separator, so the final segment has no
        // extension: '/a.d/b' becomes '/a.d/b_copy'.
        if (startIndexForSuffix < startIndexForFileName) {
            String copyPath = new StringBuilder(100).append(path).append("_copy").toString();
            File file = new File(copyPath);
            // If the copy file neither exists nor can be created, the original path is returned,
            // so the caller writes over the source.
            if (!file.exists() && !file.createNewFile()) {
                AppMethodBeat.o(40497);
                return path;
            }
            AppMethodBeat.o(40497);
            return copyPath;
        }
        // onlyFileName starts at the separator, so for '/a/b.jpg' it is '/b', suffix is '.jpg' and
        // newPath is '/a/b_copy.jpg'.
        String onlyFileName = path.substring(startIndexForFileName, startIndexForSuffix);
        String suffix = path.substring(startIndexForSuffix, path.length());
        String newPath = new StringBuilder(100).append(path.substring(0, startIndexForSuffix)).append("_copy").append(suffix).toString();
        File file = new File(newPath);
        try {
            if (!file.exists() && !file.createNewFile()) {
                AppMethodBeat.o(40497);
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();

            //借用shareService里面定义的方法获取token
            String token = "";
            ShareService share = ServiceManager.Holder.getInstance().getService(ShareService.class);
            if (null != share) {
                token = share.getToken();
            }
            // Without a token there is no fallback location, so the original IOException is
            // rethrown to the caller.
            if (TextUtils.isEmpty(token)) {
                AppMethodBeat.o(40497);
                throw e;
            }
            // The fallback path is the token followed by '/b.jpg' for the example above. If that
            // file also cannot be created, the original path is returned.
            String cacheFilePath = new StringBuilder(100).append(token).append(onlyFileName).append(suffix).toString();
            File cacheFile = new File(cacheFilePath);
            if (cacheFile.exists() || cacheFile.createNewFile()) {
                AppMethodBeat.o(40497);
                return cacheFilePath;
            } else {
                AppMethodBeat.o(40497);
                return path;
            }
        }

        AppMethodBeat.o(40497);
        return newPath;
    }


    /**
     * Decodes the bytes, then center-crops and scales them to a 150x150 thumbnail, recycling the
     * decoded bitmap, and re-encodes as JPEG at quality 70. Null or empty input is returned as is.
     * If a step throws before the new array is assigned, the original bytes are returned.
     */
    public static byte[] compressBytes(byte[] bytes) {
        AppMethodBeat.i(40498);
        if (bytes == null || bytes.length == 0) {
            AppMethodBeat.o(40498);
            return bytes;
        }
        try {
            Bitmap bm1 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(bm1, 150, 150,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            bytes = baos.toByteArray();
            Logger.log("压缩后图片大小bitmap.compress：" + (bytes.length / 1024));
            baos.close();

        } catch (Exception e) {

        }
        AppMethodBeat.o(40498);
        return bytes;
    }


    /**
     * size is a budget in kilobytes, measured against the bitmap's PNG encoding. Over budget, each
     * side is scaled by sqrt(limit / (pngBytes * 1.1)), where the 1.1 adds a 10% margin. For
     * example, size 32 gives a limit of 32768, and a 131072-byte PNG gives sqrt(32768 / 144179.2)
     * ≈ 0.477. Within budget the same bitmap is returned; a null bitmap or zero size returns null.
     */
    public static Bitmap scaleToSize(Bitmap bitmap, double size) {
        AppMethodBeat.i(40499);
        if (bitmap == null || size == 0) {
            AppMethodBeat.o(40499);
            return null;
        }
        double bitmapLimit = 1024 * size;
        double bitmapSizeDouble;
        int bitmapSizeInt = getBitmapByteCount(bitmap);
        bitmapSizeDouble = bitmapSizeInt;
        if (bitmapSizeDouble > bitmapLimit) {
            double zoomRatio = Math.sqrt(bitmapLimit / (bitmapSizeDouble * 1.1));
            Matrix matrix = new Matrix();
            matrix.postScale((float) zoomRatio, (float) zoomRatio);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }
        AppMethodBeat.o(40499);
        return bitmap;
    }

    // size of the bitmap encoded as PNG, -1 for no bitmap
    private static int getBitmapByteCount(Bitmap bitmap) {
        if (bitmap == null) {
            return -1;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray().length;
    }

}
