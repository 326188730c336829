// Stand-in for Flutter's io.flutter.embedding.android.AndroidTouchProcessor (the embedding is not
// served by any registry): hands each touch it is given to the Dart side, as the engine's pointer
// data would go to Dart.
package io.flutter.embedding.android;

import android.view.MotionEvent;

import io.flutter.plugin.common.BinaryMessenger;

public class AndroidTouchProcessor {
    private final BinaryMessenger messenger;

    /**
     * Flutter's takes a FlutterRenderer; this one takes the messenger.
     */
    public AndroidTouchProcessor(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final MotionEvent copy = MotionEvent.obtain(event);
        messenger.send(dart -> dart.onPointerEvent(copy));
        return true;
    }
}
