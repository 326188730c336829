// Stand-in for Flutter's io.flutter.view.TextureRegistry (the engine is not served by any registry).
// Implemented by FlutterView on real android.graphics.SurfaceTexture objects.
package io.flutter.view;

import android.graphics.SurfaceTexture;

public interface TextureRegistry {
    SurfaceTextureEntry createSurfaceTexture();

    interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();

        long id();

        void release();
    }
}
