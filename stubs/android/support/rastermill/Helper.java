package android.support.rastermill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Stand-in for the rastermill loading helper (no artifact): decodes the file or stream and hands
 * a FrameSequenceDrawable, or null when the data does not decode, to the callback.
 */
public final class Helper {
    public interface LoadCallback {
        void onLoaded(FrameSequenceDrawable frameSequenceDrawable);
    }

    private Helper() {
    }

    public static void fromPath(String path, LoadCallback callback) {
        deliver(path == null ? null : BitmapFactory.decodeFile(path), callback);
    }

    public static void fromStream(InputStream is, LoadCallback callback) {
        deliver(is == null ? null : BitmapFactory.decodeStream(is), callback);
    }

    private static void deliver(Bitmap bitmap, LoadCallback callback) {
        if (callback != null) {
            callback.onLoaded(bitmap == null ? null : new FrameSequenceDrawable(bitmap));
        }
    }
}
