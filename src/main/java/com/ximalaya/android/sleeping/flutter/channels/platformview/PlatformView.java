/*
 * Wraps a native Android view so a Flutter page can show it, and talks to Flutter over a method
 * channel named after the view id. The constructor builds an inner container, asks the subclass's
 * createView for the real view, and registers itself as the channel's handler. Touch events go to
 * Flutter's touch processor, which is read from the FlutterView by reflection, and then through
 * normal Android dispatch. "show" passes layout to the host, "hide" draws a host snapshot into a
 * Flutter texture and returns its id, and "destroy" releases that texture, tells the host to
 * dispose the view and drops the host and channel references.
 */
package com.ximalaya.android.sleeping.flutter.channels.platformview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.ximalaya.android.sleeping.PlatformViewHost;

import io.flutter.embedding.android.AndroidTouchProcessor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterView;
import io.flutter.view.TextureRegistry;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 平台view基类
 */
public abstract class PlatformView extends FrameLayout
        implements MethodChannel.MethodCallHandler {
    /**
     * Receives layout params, snapshot requests and disposal for this view id; set to null by
     * dispose.
     */
    private PlatformViewHost host;
    private MethodChannel methodChannel;
    private FlutterView flutterView;
    private AndroidTouchProcessor touchProcessor;
    protected FrameLayout container;
    private PluginRegistry.Registrar registrar;
    private final int viewId;
    /**
     * These three maps are keyed only by viewId, so each holds at most one entry per instance.
     * They are filled together on the first "hide" and emptied together on "destroy".
     */
    private Map<Integer, SurfaceTexture> surfaceTextures = new HashMap<>();
    private Map<Integer, Surface> surfaces = new HashMap<>();
    private Map<Integer, TextureRegistry.SurfaceTextureEntry> surfaceTextureEntries = new HashMap<>();


    /**
     * createView runs inside this constructor, so a subclass's own constructor body and field
     * initializers have not yet run when it is called.
     */
    public PlatformView(PluginRegistry.Registrar registrar,
                        PlatformViewHost viewHost,
                        int viewId, Map<String, Object> params
    ) {
        super(registrar.activity());
        // A translucent black with alpha 0x66 shows wherever the container does not cover this
        // view.
        setBackgroundColor(0x66000000);
        this.registrar = registrar;
        this.viewId = viewId;
        this.host = viewHost;
        BinaryMessenger messenger = registrar.messenger();
        // The channel name ends with the view id, so each instance gets only the calls meant for
        // its own view.
        methodChannel = new MethodChannel(messenger, "plugins.flutter.io/platform_" + viewId);
        methodChannel.setMethodCallHandler(this);
        flutterView = registrar.view();
        // Stays null when there is no FlutterView or the field is not found; dispatchTouchEvent
        // checks for that.
        touchProcessor = findTouchProcessor();
        container = new FrameLayout(getContext());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // The real view fills the container, and the container fills this view.
        View realView = createView(registrar, viewId, params);
        container.addView(realView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns the wrapping container, not the bare view from createView.
     */
    public View getRealPlatformView() {
        return container;
    }

    // reads the private androidTouchProcessor field of FlutterView by reflection
    private AndroidTouchProcessor findTouchProcessor() {
        if (flutterView != null) {
            Class cls = flutterView.getClass();
            // getDeclaredField sees only fields declared on the exact class, so the loop climbs
            // from a possible subclass up to the class named like FlutterView before the lookup.
            while (cls!= null && !cls.getName().equalsIgnoreCase(FlutterView.class.getName())) {
                cls = cls.getSuperclass();
            }
            try {
                Field flutterRenderer = cls.getDeclaredField("androidTouchProcessor");
                flutterRenderer.setAccessible(true);
                return (AndroidTouchProcessor) flutterRenderer.get(flutterView);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and later this asks for move events to be delivered as they arrive
                // instead of batched per frame.
                requestUnbufferedDispatch(ev);
            }
            if (touchProcessor != null) {
                touchProcessor.onTouchEvent(ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Subclasses return the view to embed. Params may be null, and registrar and viewId are the
     * same ones given to the constructor.
     */
    public abstract View createView(PluginRegistry.Registrar registrar,
                            int viewId, Map<String, Object> params);

    /**
     * Subclasses that override this call it and then release their own resources.
     */
    public void dispose() {
        methodChannel = null;
        host = null;
    }


    @Override
    public final int getId() {
        return viewId;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "show":
                // The layout map is passed on unchanged to the host together with this view's id.
                Map<String,Object> layoutInfo = methodCall.argument("layout");
                host.applyViewParams(viewId, layoutInfo);
                result.success(null);
                break;
            case "hide": {
                   // The texture, its surface and its registry entry are created on the first
                   // "hide" and reused by later ones.
                   if (surfaceTextures.get(viewId) == null) {
                       TextureRegistry.SurfaceTextureEntry entry = registrar.textures().createSurfaceTexture();
                       SurfaceTexture surfaceTexture = entry.surfaceTexture();
                       Surface surface = new Surface(surfaceTexture);
                       surfaceTextures.put(viewId, surfaceTexture);
                       surfaces.put(viewId, surface);
                       surfaceTextureEntries.put(viewId, entry);
                   }
                   TextureRegistry.SurfaceTextureEntry textureEntry = surfaceTextureEntries.get(viewId);
                   Surface surface = surfaces.get(viewId);
                   SurfaceTexture surfaceTexture = surfaceTextures.get(viewId);
                   // The buffer follows this view's current size; for example, a 1080 by 600 view
                   // gives a 1080 by 600 buffer.
                   surfaceTexture.setDefaultBufferSize(getWidth(), getHeight());
                   Canvas canvas = null;
                   // Locks the canvas once. A failure is logged and reported back as an error.
                   try {
                       canvas = surface.lockCanvas(null);
                   } catch (Exception e) {
                       canvas = null;
                       e.printStackTrace();
                   }
                   if (canvas == null) {
                       result.error("error", "lockCanvas failed", null);
                       break;
                   }
                   try {
                       try {
                           Bitmap bitmap = host.captureView(viewId);
                           // With a null source rect and a destination rect the size of the
                           // bitmap, the snapshot is copied 1:1 at the top-left of the buffer.
                           canvas.drawBitmap(bitmap, null,
                                   new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()), null);
                       } finally {
                           // Unlocking sits in a finally block so the canvas is posted even when
                           // captureView throws. The outer catch then reports the error to
                           // Flutter.
                           try {
                               surface.unlockCanvasAndPost(canvas);
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                       }
                       host.isViewAttached(viewId);
                       // Flutter receives the view id and the texture id under which it can show
                       // the snapshot.
                       Map<String,Object> resultMap = new HashMap<>();
                       resultMap.put("id",viewId);
                       resultMap.put("textureId",textureEntry.id());
                       result.success(resultMap);
                   } catch (Exception e) {
                       e.printStackTrace();
                       result.error("error",e.getMessage(),null);
                   }
                break;
            }
            case "destroy":
                try {
                    // Each entry is removed before it is released, so a second "destroy" finds
                    // nothing and skips the release calls.
                    TextureRegistry.SurfaceTextureEntry entry = surfaceTextureEntries.remove(viewId);
                    if (entry != null) {
                        entry.release();
                    }
                    SurfaceTexture surfaceTexture = surfaceTextures.remove(viewId);
                    if (surfaceTexture != null)
                        surfaceTexture.release();
                    Surface surface = surfaces.remove(viewId);
                    if (surface != null) {
                        surface.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Host disposal, the reply and dispose run even when releasing failed; after this
                // the host and channel references are null.
                host.disposeView(viewId);
                result.success(null);
                dispose();
                break;
            default:
                result.notImplemented();
        }
    }
}
