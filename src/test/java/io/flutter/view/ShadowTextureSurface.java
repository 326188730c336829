// Stand-in for the Flutter engine's texture consumer under Robolectric's native graphics: a Surface
// made on one of the engine's textures (FlutterView.createSurfaceTexture) gets a buffer queue of the
// texture's buffer size (the engine's side of the texture), so it is valid and can be locked, and its
// locked canvas draws into a bitmap of that size (nothing composites it here). Other SurfaceTextures,
// and legacy graphics, stay as Robolectric has them.
// Needs, in robolectric.properties: shadows=io.flutter.view.ShadowTextureSurface
package io.flutter.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(value = Surface.class, minSdk = 26, shadowPicker = ShadowTextureSurface.Picker.class,
        isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class ShadowTextureSurface extends ShadowNativeSurface {
    @RealObject
    private Surface surface;
    /**
     * Stays null unless the Surface was built on a FlutterView.EngineTexture; lockCanvas then
     * leaves the canvas as the native code made it.
     */
    private Bitmap buffer;

    @Implementation
    protected void __constructor__(SurfaceTexture texture) {
        // The real constructor runs first, so the Surface is fully built before its buffer queue
        // is replaced.
        Shadow.invokeConstructor(Surface.class, surface, ClassParameter.from(SurfaceTexture.class, texture));
        if (texture instanceof FlutterView.EngineTexture) {
            FlutterView.EngineTexture engineTexture = (FlutterView.EngineTexture) texture;
            ImageReader frames = ImageReader.newInstance(engineTexture.width, engineTexture.height, PixelFormat.RGBA_8888, 2);
            // Moves the ImageReader's surface, which has a queue of the texture's width and
            // height, into this Surface, making it valid for locking.
            surface.transferFrom(frames.getSurface());
            buffer = Bitmap.createBitmap(engineTexture.width, engineTexture.height, Bitmap.Config.ARGB_8888);
        }
    }

    /** The locked canvas draws into the texture's buffer, as large as the buffer. */
    @Implementation
    protected Canvas lockCanvas(Rect dirty) {
        // The @Direct reflector calls the real lockCanvas and skips this shadow. Calling
        // surface.lockCanvas here would enter this method again.
        Canvas canvas = reflector(SurfaceDirect.class, surface).lockCanvas(dirty);
        if (buffer != null) {
            // Redirects the canvas's drawing into buffer, a bitmap the same size as the engine
            // texture.
            canvas.setBitmap(buffer);
        }
        return canvas;
    }

    @ForType(Surface.class)
    interface SurfaceDirect {
        @Direct
        Canvas lockCanvas(Rect dirty);
    }

    /**
     * GraphicsShadowPicker chooses ShadowSurface under legacy graphics and this class under native
     * graphics.
     */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowSurface.class, ShadowTextureSurface.class);
        }
    }
}
