// Stand-in for Flutter's v1 io.flutter.view.FlutterMain (the engine is not served by any registry).
// There is no engine library or asset bundle to load; what stays is Flutter's rule that it starts on
// the main thread.
package io.flutter.view;

import android.content.Context;
import android.os.Looper;

public final class FlutterMain {
    private FlutterMain() {
    }

    public static void startInitialization(Context applicationContext) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("startInitialization must be called on the main thread");
        }
    }
}
