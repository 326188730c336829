/*
 * Background worker that resolves a Uri to a local file and decodes it with a subsampling factor
 * chosen from its pixel size. It then rotates the image by the angle ExifRotationUtil reports and
 * writes it back through BitmapUtils.saveBitmap. BitmapUtils.compressAsync starts it. When a
 * callback is given, onDone runs on this thread after a missing file, an undecodable image, a
 * successful save or an I/O failure. A join point, built once in the static initializer, is passed
 * to CallLocationRecorder at the start of each run.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

final class CompressThread extends Thread {
    private final Uri uri;
    private final BitmapUtils.CompressCallback callback;
    private final boolean compressInPlace;//原图压缩

    CompressThread(Uri uri, BitmapUtils.CompressCallback callback) {
        this.uri = uri;
        this.callback = callback;
        this.compressInPlace = true;

    }

    @Override
    public void run()
    {
        AppMethodBeat.i(39647);
        JoinPoint jp = Factory.makeJP(joinPoint, this, this);
        try
        {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(jp);
            String file_path = null;
            File imageFile = null;
            // Absolute uris carry a scheme and are resolved by it. A relative uri is taken as a
            // plain file path from its string form.
            if (uri.isAbsolute()) {
                Application application = OpenPlatform.getApplication();
                if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("content")) {
                    // content uris of the app's own file provider are resolved through its path strategy
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            && uri.getHost().contains("com.ximalaya.android.sleep.fileprovider")) {
                        FileProviderHelper helper = FileProviderHelper.getInstance();
                        // The path strategy is cached on the FileProviderHelper singleton, so it
                        // is looked up only until one is found. If it stays null, the raw uri path
                        // is used.
                        if (helper.pathStrategy == null) {
                            helper.pathStrategy = FileProviderHelper.getPathStrategy(application,
                                    "com.ximalaya.android.sleep.fileprovider");
                        }
                        if (helper.pathStrategy != null) {
                            file_path = helper.pathStrategy.getFileForUri(uri).getAbsolutePath();
                        } else {
                            file_path = uri.getPath();
                        }
                    } else {
                        // Other content uris go through UriPathResolver. A null result leaves
                        // imageFile null, so only the callback runs.
                        file_path = UriPathResolver.getPathFromUri(application, uri);
                    }
                } else {
                    file_path = uri.getPath();
                }
                if(file_path != null){
                    imageFile = new File(file_path);
                }

            } else {
                imageFile = new File(uri.toString());
            }

            if (null != imageFile && imageFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // The first pass only fills outWidth and outHeight; no pixels are decoded.
                options.inJustDecodeBounds = true;

                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                // maxSize is 4,800,000 bytes at 4 bytes per pixel. A 4000x3000 image gives
                // 48,000,000 bytes, and 48,000,000/4/1000/1000 is 12 in integer math. (int)
                // sqrt(12) is 3, so the decode samples every third pixel per side.
                int maxSize = 100 * 100 * 480;
                int byteCount = options.outHeight * options.outWidth * 4;
                if (byteCount > maxSize) {
                    options.inSampleSize = (int) Math
                            .sqrt((byteCount / 4 / 1000) / 1000);
                }
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                // The second pass decodes pixels with the chosen sample size. A null result means
                // the file could not be decoded, so only the callback runs.
                if (bitmap == null) {
                    if (callback != null) {
                        callback.onDone();
                    }
                    return;
                }

                int degree = ExifRotationUtil.getRotation(imageFile.getAbsolutePath());

                Bitmap bitmap2 = null;
                if (0 != degree) {
                    Matrix m = new Matrix();
                    m.postRotate(degree);
                    // Rotating makes a second full-size bitmap. If memory runs out, the unrotated
                    // bitmap is saved instead.
                    try{
                        bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), m, true);
                    } catch (OutOfMemoryError o){
                        bitmap2 = null;
                    }
                }

                String compressedFilePath = null;
                try {
                    if (compressInPlace) {
                        // The same absolute path is both target and filename, so the format
                        // follows whether the path contains '.png', and the source file is
                        // overwritten.
                        BitmapUtils.saveBitmap(bitmap2 != null ? bitmap2
                                : bitmap, imageFile.getAbsolutePath(),
                                imageFile.getAbsolutePath());
                    } else {
                        compressedFilePath = BitmapUtils
                                .makeCopyPath(imageFile.getAbsolutePath());
                        BitmapUtils.saveBitmap(bitmap2 != null ? bitmap2
                                        : bitmap, compressedFilePath,
                                compressedFilePath);
                    }
                    if (callback != null) {
                        if (!compressInPlace) {
                            Uri.fromFile(new File(compressedFilePath));
                        }
                        callback.onDone();
                    }
                } catch (FileNotFoundException e) {
                    // Write failures are logged and still reported through onDone, which carries
                    // no success flag.
                    Logger
                            .e("ImageManager2.compressImage", "找不到指定文件: " + e);
                    if (callback != null) {
                        callback.onDone();
                    }
                } catch (IOException e) {
                    Logger
                            .e("ImageManager2.compressImage", "写入文件发生错误: " + e);
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onDone();
                }
            }
        }finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(39647);
        }
    }

    private static final JoinPoint.StaticPart joinPoint;
    static {
        AppMethodBeat.i(39648);
        // Builds the static join-point descriptor that run records; this happens once, when the
        // class is initialized.
        Factory factory = new Factory("BitmapUtils.java", CompressThread.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.openplatform.utils.BitmapUtils$1", "", "", "", "void"), 288);
        AppMethodBeat.o(39648);
    }
}
