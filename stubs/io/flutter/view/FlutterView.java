// Stand-in for Flutter's v1 io.flutter.view.FlutterView (the engine is not served by any registry).
// A plain View that draws nothing (the Dart UI is not in this repo). It owns the plugin registry (one
// Registrar per key), the textures (real SurfaceTextures) and the touch processor, and tells its
// first-frame listeners when the host calls onFirstFrame().
package io.flutter.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.flutter.app.FlutterPluginRegistry;
import io.flutter.embedding.android.AndroidTouchProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FlutterView extends View implements TextureRegistry {
    private final FlutterNativeView nativeView;
    private final FlutterPluginRegistry pluginRegistry;
    // Read by reflection (under this name) by the app's platform views.
    private final AndroidTouchProcessor androidTouchProcessor;
    private final List<FirstFrameListener> firstFrameListeners = new ArrayList<>();
    private final AtomicLong nextTextureId = new AtomicLong(0L);

    /**
     * Flutter's v1 FlutterView throws for a context without an Activity; this stub takes any
     * context.
     */
    public FlutterView(Context context, AttributeSet attrs, FlutterNativeView nativeView) {
        super(context, attrs);
        this.nativeView = nativeView != null ? nativeView : new FlutterNativeView(context);
        this.pluginRegistry = new FlutterPluginRegistry(context, this, this.nativeView);
        this.androidTouchProcessor = new AndroidTouchProcessor(this.nativeView);
    }

    public FlutterNativeView getFlutterNativeView() {
        return nativeView;
    }

    public FlutterPluginRegistry getPluginRegistry() {
        return pluginRegistry;
    }

    public void addFirstFrameListener(FirstFrameListener listener) {
        firstFrameListeners.add(listener);
    }

    public void removeFirstFrameListener(FirstFrameListener listener) {
        firstFrameListeners.remove(listener);
    }

    /** Host side: the engine has drawn its first frame; each listener is told once per call. */
    public void onFirstFrame() {
        FlutterNativeView.ensureMainThread();
        for (FirstFrameListener listener : new ArrayList<>(firstFrameListeners)) {
            listener.onFirstFrame();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Flutter's falls back to View handling when detached and requests unbuffered dispatch
        // first; this stub always hands the touch on.
        return androidTouchProcessor.onTouchEvent(event);
    }

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        FlutterNativeView.ensureMainThread();
        // Flutter registers each new texture with the engine; this stub only makes the
        // SurfaceTexture.
        return new TextureEntry(nextTextureId.getAndIncrement(), new EngineTexture());
    }

    /** The engine's texture: keeps the buffer size asked for, the size of the surfaces made on it. */
    static final class EngineTexture extends SurfaceTexture {
        int width = 1, height = 1;

        EngineTexture() {
            super(0);
        }

        @Override
        public void setDefaultBufferSize(int width, int height) {
            super.setDefaultBufferSize(width, height);
            this.width = width;
            this.height = height;
        }
    }

    public interface FirstFrameListener {
        void onFirstFrame();
    }

    private static final class TextureEntry implements SurfaceTextureEntry {
        private final long id;
        private final SurfaceTexture surfaceTexture;
        private boolean released;

        TextureEntry(long id, SurfaceTexture surfaceTexture) {
            this.id = id;
            this.surfaceTexture = surfaceTexture;
        }

        @Override
        public SurfaceTexture surfaceTexture() {
            return surfaceTexture;
        }

        @Override
        public long id() {
            return id;
        }

        @Override
        public void release() {
            if (released) {
                return;
            }
            released = true;
            surfaceTexture.release();
        }
    }
}
