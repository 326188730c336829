/*
 * Turns a Flutter "create" call into a Flutter texture that shows an image loaded with Glide,
 * sized, fitted, aligned, tiled, clipped and tinted as the call's arguments ask. A path ending in
 * .gif is decoded as a GifDrawable and drawn on the GIF handler thread, and a Drawable.Callback
 * redraws it on that thread at each invalidation. Any other path is decoded as a Bitmap and drawn
 * once on the image handler thread, with box-fit and tiling math. Both paths share clipToShape,
 * which must run before the image is drawn because it leaves the paint in SRC_IN mode. Each path
 * that draws its first frame wraps the texture entry and surface in a ChannelPlayer, registers it
 * under the texture id, and posts the reply to the main looper.
 */
package com.ximalaya.android.sleeping.flutter.channels.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ximalaya.android.sleeping.flutter.channels.ChannelHandler;
import com.ximalaya.android.sleeping.flutter.channels.player.ChannelPlayer;
import com.ximalaya.android.sleeping.flutter.channels.player.PlayerRegistry;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so each call keeps its settings only in the locals that its anonymous target,
 * runnables and callback capture.
 */
public final class CreateImagePlugin implements ChannelHandler {

    /**
     * Draws the clip shape (an oval for mode 1, otherwise a rounded rectangle from eight radii)
     * and switches the paint to SRC_IN so that later drawing only keeps the shape.
     * An all-zero radius list leaves the canvas and paint untouched.
     */
    private static void clipToShape(Canvas canvas, Paint paint, int mode, Rect rect, ArrayList radius) {
        // The shape spans the whole canvas, not rect; the canvas comes from a surface whose buffer
        // was sized to the full target, so it can be larger than a fitted rect.
        int w = canvas.getWidth(), h = canvas.getHeight();
        RectF rectF = new RectF(0, 0, w, h);
        // The oval is inscribed in the full canvas. The paint has no colour set here, so it draws
        // with the default opaque black, and only its alpha matters because the mask is used only
        // for its coverage.
        if (mode == 1) {
            canvas.drawOval(rectF, paint);
        } else if (radius != null && radius.size() == 8) {
            Path path = new Path();
            // Each element is cast straight to int, so the list must hold Integers; another boxed
            // type such as Double throws ClassCastException here.
            int r0 = (int) radius.get(0),
                    r1 = (int) radius.get(1),
                    r2 = (int) radius.get(2),
                    r3 = (int) radius.get(3),
                    r4 = (int) radius.get(4),
                    r5 = (int) radius.get(5),
                    r6 = (int) radius.get(6),
                    r7 = (int) radius.get(7);
            if (r0 + r1 + r2 + r3 + r4 + r5 + r6 + r7 == 0) {
                return;
            }
            // Android reads the eight values as x/y radius pairs for the top-left, top-right,
            // bottom-right and bottom-left corners, in that order.
            path.addRoundRect(rectF, new float[]{r0, r1, r2, r3, r4, r5, r6, r7},
                    Path.Direction.CCW);
            canvas.drawPath(path, paint);
        } else {
            return;
        }
        // When the fitted rect is smaller than the canvas, for example a 200x100 canvas whose
        // contain fit left the rect at x 75..125, the mask is cut down to where the shape and rect
        // overlap.
        if (w != rect.width() || h != rect.height()) {
            // removes everything outside the target rectangle
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas bc = new Canvas(bitmap);
            // A fresh Paint fills rect with opaque black, so the helper bitmap is opaque only
            // inside rect and transparent elsewhere.
            bc.drawRect(rect, new Paint());
            // SRC_IN keeps the mask already on the canvas only where this bitmap is opaque, which
            // removes mask pixels outside rect.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), paint);
        }
        // SRC_IN stays on the paint for the caller. In the GIF path it is the saveLayer paint, so
        // the frame is composited against the mask when the layer is restored. In the bitmap path
        // it is the drawBitmap paint, so the bitmap lands only on mask pixels. Early returns leave
        // the paint in its default mode, so nothing is clipped.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    public List<String> methodNames() {
        // "create" is the only method routed to this handler.
        return Collections.singletonList("create");
    }

    @Override
    public void handle(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result) {
        // The arguments must be a map. width and height must arrive as Double; fit, alignment and
        // repeat must arrive as Integer. A missing key among these throws on unboxing. mode and
        // radius may be absent.
        Map<String, Object> data = (Map) call.arguments;
        double width = (double) data.get("width");
        double height = (double) data.get("height");
        int fit = (int) data.get("fit");
        int mode;
        if (data.containsKey("mode")) {
            mode = (int) data.get("mode");
        } else {
            // Without a mode, clipping depends only on the radius list.
            mode = 0;
        }
        ArrayList radius = (ArrayList) data.get("radius");
        int alignment = (int) data.get("alignment");
        // color is read as Number because an ARGB value can arrive as Integer or Long; intValue
        // keeps the low 32 bits, which form the ARGB int.
        int color = ((Number) data.get("color")).intValue();
        int repeat = (int) data.get("repeat");
        // The doubles are truncated, so 120.7 becomes 120. A zero size means the image supplies
        // that dimension.
        final int reqWidth = (int) width, reqHeight = (int) height;
        String url = (String) data.get("url");
        // A null or empty url is rejected with error 403 before any load starts.
        if (TextUtils.isEmpty(url)) {
            result.error("403", "url cannot be empty", null);
            return;
        }
        // Only the URI path is used as the key, so a query after a name like a.gif does not hide
        // the .gif ending. For a relative asset url such as assets/img/a.png, the path is the
        // whole string.
        String key = Uri.parse(url).getPath();
        // Urls starting with "assets" are Flutter assets: they are rewritten onto the registry's
        // assets path and loaded with disk caching off. Other urls cache their source data.
        boolean fromFlutter = url.startsWith("assets");
        if (fromFlutter) {
            url = PlayerRegistry.getInstance().assetsPath + key;
        }
        // The format is chosen by the extension alone, and endsWith is case-sensitive, so a name
        // ending in .GIF takes the bitmap path.
        if (key.endsWith(".gif")) {
            DrawableTypeRequest<String> req = Glide.with(registrar.activity()).load(url);
            req.asGif()
                    .diskCacheStrategy(fromFlutter ? DiskCacheStrategy.NONE : DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            // asGif() makes the resource a GifDrawable, so this cast holds for
                            // this request.
                            showDrawable((GifDrawable) resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // A failed load replies error 400, and no texture is created.
                            result.error("400", "load error", null);
                        }

                        // The lock is on this anonymous target, which belongs to this one request
                        // only.
                        private synchronized void showDrawable(final GifDrawable drawable) {
                            // The texture entry is created here, before the work moves to the GIF
                            // handler thread, and its id is what Flutter receives.
                            TextureRegistry.SurfaceTextureEntry entry = registrar.textures().createSurfaceTexture();
                            long textureId = entry.id();
                            Handler handler = GifHandlerThread.getHandler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Sizing example: an intrinsic size of 200x100 with reqWidth 0
                                    // and reqHeight 50 gives width 200*50/100 = 100 and height 50.
                                    // Multiplying before the integer division keeps precision.
                                    // With both sizes given, the image is stretched and its aspect
                                    // ratio is not kept.
                                    int width = drawable.getIntrinsicWidth(),
                                            height = drawable.getIntrinsicHeight();
                                    if (reqWidth == 0 && reqHeight == 0) {
                                        // keeps the drawable's own size
                                    } else if (reqWidth == 0) {
                                        width = width * reqHeight / height;
                                        height = reqHeight;
                                    } else if (reqHeight == 0) {
                                        height = height * reqWidth / width;
                                        width = reqWidth;
                                    } else {
                                        width = reqWidth;
                                        height = reqHeight;
                                    }
                                    Rect rect = new Rect(0, 0, width, height);
                                    // The bounds make the drawable scale each frame to the target
                                    // size when it draws.
                                    drawable.setBounds(rect);
                                    // Fixed copies are needed because width and height were
                                    // reassigned above, while the callback's inner class may only
                                    // capture effectively final locals.
                                    int finalWidth = width, finalHeight = height;
                                    SurfaceTexture texture = entry.surfaceTexture();
                                    // The buffer is sized to the drawn size, so the texture's
                                    // pixels match the width and height sent back to Flutter.
                                    texture.setDefaultBufferSize(width, height);
                                    Surface surface = new Surface(texture);
                                    // The finally block calls unlockThread on every exit,
                                    // including the early returns inside the loop.
                                    try {
                                        GifHandlerThread.lockThread();
                                        Canvas canvas = null;
                                        // lockCanvas is tried at most eleven times in a row with
                                        // no delay. When it throws, the exception is printed and
                                        // the attempt counts as a null canvas.
                                        int retry = 10;
                                        while (true) {
                                            try {
                                                if (!surface.isValid()) {
                                                    // the surface is gone: stop without a reply
                                                    return;
                                                }
                                                canvas = surface.lockCanvas(rect);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (canvas == null) {
                                                if (retry-- <= 0) {
                                                    break;
                                                }
                                                continue;
                                            }
                                            break;
                                        }
                                        if (canvas != null) {
                                            // The surface buffer may still hold old pixels, so it
                                            // is cleared to transparent before drawing, since
                                            // everything below relies on alpha.
                                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                            Paint paint = new Paint();
                                            paint.setAntiAlias(true);
                                            paint.setDither(true);
                                            paint.setFilterBitmap(true);
                                            // Order matters: the mask goes onto the canvas first,
                                            // then the layer saved with the SRC_IN paint receives
                                            // the frame, and restoring the layer keeps only the
                                            // frame pixels inside the mask.
                                            clipToShape(canvas, paint, mode, rect, radius);
                                            int layer = canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
                                            drawable.draw(canvas);
                                            canvas.restoreToCount(layer);
                                            // The tint fill uses SRC_IN, so it keeps the drawn
                                            // image's alpha but replaces its colours with color. A
                                            // color of 0, fully transparent, means no tint.
                                            if (color != 0) {
                                                paint.setColor(color);
                                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                                canvas.drawRect(0, 0, finalWidth, finalHeight, paint);
                                                paint.setXfermode(null);
                                            }
                                            // Posting the canvas hands the frame to the
                                            // SurfaceTexture, which backs the Flutter texture.
                                            surface.unlockCanvasAndPost(canvas);
                                        } else {
                                            // After all lockCanvas attempts fail, Flutter gets
                                            // error 400 and no player is registered for this
                                            // texture.
                                            result.error("400", "load error", null);
                                            return;
                                        }
                                    } finally {
                                        GifHandlerThread.unlockThread();
                                    }
                                    // redraws every frame of the animation onto the same surface
                                    Drawable.Callback callback = new Drawable.Callback() {
                                        @Override
                                        public void invalidateDrawable(final Drawable who) {
                                            // Redraws stop once the surface is invalid or the GIF
                                            // is no longer running. A drawable that is not a
                                            // GifDrawable is always redrawn.
                                            if (who instanceof GifDrawable) {
                                                GifDrawable drawable = (GifDrawable) who;
                                                if (!surface.isValid() || !drawable.isRunning()) {
                                                    return;
                                                }
                                            }
                                            Handler handler = GifHandlerThread.getHandler();
                                            // Each invalidation posts its own task, so drawing
                                            // happens on the GIF handler thread, whatever thread
                                            // called invalidate.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Every frame uses the size fixed for the first
                                                    // frame and repeats its clear, clip, layer and tint
                                                    // steps, drawing who, the drawable that asked to be
                                                    // redrawn.
                                                    Rect rect = new Rect(0, 0, finalWidth, finalHeight);
                                                    try {
                                                        GifHandlerThread.lockThread();
                                                        if (surface.isValid()) {
                                                            // Unlike the first frame, there is no retry here. A
                                                            // failed lock, including a null canvas that fails on
                                                            // the next line, is caught and printed, which drops
                                                            // only that frame, and the finally block still
                                                            // unlocks.
                                                            Canvas canvas = surface.lockCanvas(rect);
                                                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                                            Paint paint = new Paint();
                                                            paint.setAntiAlias(true);
                                                            paint.setDither(true);
                                                            paint.setFilterBitmap(true);
                                                            clipToShape(canvas, paint, mode, rect, radius);
                                                            int layer = canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
                                                            who.draw(canvas);
                                                            canvas.restoreToCount(layer);
                                                            if (color != 0) {
                                                                paint.setColor(color);
                                                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                                                canvas.drawRect(0, 0, finalWidth, finalHeight, paint);
                                                                paint.setXfermode(null);
                                                            }
                                                            surface.unlockCanvasAndPost(canvas);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    } finally {
                                                        GifHandlerThread.unlockThread();
                                                    }
                                                }
                                            });
                                        }

                                        // No-op: frames reach the surface only through
                                        // invalidateDrawable, and scheduling requests are ignored.
                                        @Override
                                        public void scheduleDrawable(Drawable who, Runnable what, long when) {
                                        }

                                        @Override
                                        public void unscheduleDrawable(Drawable who, Runnable what) {
                                        }
                                    };
                                    // The callback is attached after the first frame is posted; a
                                    // drawable with no callback ignores invalidations, so none are
                                    // drawn before this point.
                                    drawable.setCallback(callback);
                                    // The reply gives the scaled int width and height, not the
                                    // decoded drawable's size, together with the long texture id.
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("textureId", textureId);
                                    map.put("width", width);
                                    map.put("height", height);
                                    // The player is registered under the same id returned to
                                    // Flutter, before the reply, so a dispose right after it finds it.
                                    ChannelPlayer player = new ChannelPlayer(textureId, entry, surface, callback, drawable);
                                    PlayerRegistry.getInstance().put(textureId, player);
                                    // The Flutter result is answered on the main looper, since the
                                    // drawing ran on a background handler thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            result.success(map);
                                        }
                                    });
                                }
                            });
                        }
                    });
        } else {
            DrawableTypeRequest<String> req = Glide.with(registrar.activity()).load(url);
            req.asBitmap()
                    .diskCacheStrategy(fromFlutter ? DiskCacheStrategy.NONE : DiskCacheStrategy.SOURCE)
                    .into(new SimpleTarget() {
                        @Override
                        public void onResourceReady(final Object resource, GlideAnimation glideAnimation) {
                            // asBitmap() makes the resource a Bitmap, so this cast holds for this
                            // request.
                            showBitmap((Bitmap) resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // A failed load replies error 400, and no texture is created.
                            result.error("400", "load error", null);
                        }

                        private synchronized void showBitmap(final Bitmap resource) {
                            TextureRegistry.SurfaceTextureEntry entry = registrar.textures().createSurfaceTexture();
                            long textureId = entry.id();
                            // Bitmaps are drawn on a separate handler thread from GIFs, each
                            // bracketed by its own thread's lockThread and unlockThread.
                            Handler handler = ImageHandlerThread.getHandler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    int width = resource.getWidth(),
                                            height = resource.getHeight();
                                    // repeat: bit 1 repeats horizontally, bit 2 vertically
                                    if (reqWidth == 0 && reqHeight == 0) {
                                        // keeps the bitmap's own size
                                    } else if (reqWidth == 0) {
                                        // When repeating vertically, the width stays the bitmap's
                                        // own width. For example, a 100x40 bitmap with reqWidth 0,
                                        // reqHeight 300 and repeat 2 gives 100x300 and is tiled,
                                        // while repeat 0 gives 100*300/40 = 750 by 300.
                                        width = (repeat & 2) == 0 ? width * reqHeight / height : width;
                                        height = reqHeight;
                                    } else if (reqHeight == 0) {
                                        // The mirror case: a 40x100 bitmap with reqWidth 300,
                                        // reqHeight 0 and repeat 1 gives 300x100 and is tiled
                                        // across instead of scaled to a height of 750.
                                        height = (repeat & 1) == 0 ? height * reqWidth / width : height;
                                        width = reqWidth;
                                    } else {
                                        width = reqWidth;
                                        height = reqHeight;
                                    }
                                    // rect is both the area locked on the surface and, below, the
                                    // destination rectangle that the fit code changes.
                                    Rect rect = new Rect(0, 0, width, height);
                                    SurfaceTexture texture = entry.surfaceTexture();
                                    texture.setDefaultBufferSize(width, height);
                                    Surface surface = new Surface(texture);
                                    try {
                                        ImageHandlerThread.lockThread();
                                        Canvas canvas = null;
                                        int retry = 10;
                                        while (true) {
                                            try {
                                                if (!surface.isValid()) {
                                                    // the surface is gone: stop without a reply
                                                    return;
                                                }
                                                canvas = surface.lockCanvas(rect);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (canvas == null) {
                                                if (retry-- <= 0) {
                                                    break;
                                                }
                                                continue;
                                            }
                                            break;
                                        }
                                        if (canvas != null) {
                                            // dstRect is the same object as rect, so the fit
                                            // code's changes apply to both. srcRect starts as the
                                            // whole bitmap.
                                            Rect srcRect = new Rect(0, 0, resource.getWidth(),
                                                    resource.getHeight()), dstRect = rect;
                                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                            Paint paint = new Paint();
                                            paint.setAntiAlias(true);
                                            paint.setDither(true);
                                            paint.setFilterBitmap(true);
                                            int layer;
                                            // Mask, image and tint are all drawn into this
                                            // offscreen layer, bounded to the full target, so
                                            // SRC_IN combines them only with each other. Restoring
                                            // the layer later places the result on the cleared
                                            // surface.
                                            layer = canvas.saveLayer(0, 0, width, height, null, Canvas.MATRIX_SAVE_FLAG |
                                                    Canvas.CLIP_SAVE_FLAG |
                                                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                                                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                                                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                                            try {
                                                // With repeat 0, fit chooses the box fit: 1 contain,
                                                // 2 cover, 3 fit width, 4 fit height, 5 none, 6
                                                // scale down. Any other fit value, such as 0, leaves
                                                // both rects whole, so the bitmap is stretched to
                                                // fill.
                                                if (repeat == 0) {
                                                    // alignment: tens digit is horizontal, units digit vertical (0..2 mapped to -1..1)
                                                    int alignmentX = alignment / 10 - 1,
                                                            alignmentY = alignment % 10 - 1;
                                                    int srcWidth = srcRect.width(), srcHeight = srcRect.height(),
                                                            dstWidth = dstRect.width(), dstHeight = dstRect.height();
                                                    // If either size is zero, the fit step is skipped
                                                    // and both rects stay whole.
                                                    if (srcWidth != 0 && srcHeight != 0 && dstWidth != 0 && dstHeight != 0) {
                                                        double srcRatio = srcWidth / (double) srcHeight,
                                                                dstRatio = dstWidth / (double) dstHeight;
                                                        // sign of srcRatio - dstRatio, taken from the cross products
                                                        int ratioOrder = Integer.compare(srcWidth * dstHeight, dstWidth * srcHeight);
                                                        // When ratioOrder is 0, the ratios are equal: every
                                                        // branch below that tests it is skipped, and both
                                                        // rects stay whole.
                                                        int boxFit = fit;
                                                        if (boxFit == 6) {
                                                            // scale down: unscaled when it fits, otherwise contained
                                                            boxFit = srcWidth <= dstWidth && srcHeight <= dstHeight ? 5 : 1;
                                                        }
                                                        if (boxFit == 1) {
                                                            // contain: shrinks the target to the image's ratio
                                                            if (ratioOrder == -1) {
                                                                // Example: a 100x200 image in a 200x100 target gives
                                                                // ratioOrder -1 and w = (200 - 100*0.5)/2 = 75.
                                                                // Centred (alignmentX 0), it lands at x 75..125;
                                                                // alignmentX -1 gives 0..50 and 1 gives 150..200.
                                                                int w = (int) (dstWidth - dstHeight * srcRatio) / 2;
                                                                dstRect.left = w + alignmentX * w;
                                                                dstRect.right = dstWidth - w + alignmentX * w;
                                                            } else if (ratioOrder == 1) {
                                                                // A relatively wider image is letterboxed instead:
                                                                // the destination keeps its full width and gives up
                                                                // h rows in total, split by alignmentY.
                                                                int h = (int) (dstHeight - dstWidth / srcRatio) / 2;
                                                                dstRect.top = h + alignmentY * h;
                                                                dstRect.bottom = dstHeight - h + alignmentY * h;
                                                            }
                                                        } else if (boxFit == 2) {
                                                            // cover: crops the image to the target's ratio
                                                            if (ratioOrder == -1) {
                                                                // Example: a 100x200 image in a 200x100 target
                                                                // (dstRatio 2) gives h = (200 - 100/2)/2 = 75, so
                                                                // rows 75..125 are drawn when centred and rows 0..50
                                                                // when alignmentY is -1.
                                                                int h = (int) (srcHeight - srcWidth / dstRatio) / 2;
                                                                srcRect.top = h + alignmentY * h;
                                                                srcRect.bottom = srcHeight - h + alignmentY * h;
                                                            } else if (ratioOrder == 1) {
                                                                // A relatively wider image is cropped by columns
                                                                // instead, keeping a band whose ratio matches the
                                                                // target's.
                                                                int w = (int) (srcWidth - dstRatio * srcHeight) / 2;
                                                                srcRect.left = w + alignmentX * w;
                                                                srcRect.right = srcWidth - w + alignmentX * w;
                                                            }
                                                        } else if (boxFit == 3) {
                                                            // fit width
                                                            if (ratioOrder == -1) {
                                                                // Fit width makes the image span the target's width:
                                                                // a relatively narrower image is cropped top and
                                                                // bottom like cover, and a wider one is letterboxed
                                                                // like contain.
                                                                int h = (int) (srcHeight - srcWidth / dstRatio) / 2;
                                                                srcRect.top = h + alignmentY * h;
                                                                srcRect.bottom = srcHeight - h + alignmentY * h;
                                                            } else if (ratioOrder == 1) {
                                                                int h = (int) (dstHeight - dstWidth / srcRatio) / 2;
                                                                dstRect.top = h + alignmentY * h;
                                                                dstRect.bottom = dstHeight - h + alignmentY * h;
                                                            }
                                                        } else if (boxFit == 4) {
                                                            // fit height
                                                            if (ratioOrder == -1) {
                                                                // Fit height makes the image span the target's
                                                                // height: a relatively narrower image is pillarboxed
                                                                // like contain, and a wider one is cropped left and
                                                                // right like cover.
                                                                int w = (int) (dstWidth - dstHeight * srcRatio) / 2;
                                                                dstRect.left = w + alignmentX * w;
                                                                dstRect.right = dstWidth - w + alignmentX * w;
                                                            } else if (ratioOrder == 1) {
                                                                int w = (int) (srcWidth - dstRatio * srcHeight) / 2;
                                                                srcRect.left = w + alignmentX * w;
                                                                srcRect.right = srcWidth - w + alignmentX * w;
                                                            }
                                                        } else if (boxFit == 5) {
                                                            // none: keeps the image unscaled
                                                            int diff = (srcWidth - dstWidth) / 2;
                                                            // Each axis is handled on its own: a larger image is
                                                            // cropped, a smaller one narrows the destination.
                                                            // For example, a 300-wide image in a 200 target
                                                            // keeps columns 50..250 when centred, while a
                                                            // 100-wide image gets destination x 50..150, or
                                                            // 0..100 when alignmentX is -1.
                                                            if (diff > 0) {
                                                                srcRect.left = diff + alignmentX * diff;
                                                                srcRect.right = srcWidth - diff + alignmentX * diff;
                                                            } else {
                                                                dstRect.left = 0 - diff - alignmentX * diff;
                                                                dstRect.right = dstWidth + diff - alignmentX * diff;
                                                            }
                                                            diff = (srcHeight - dstHeight) / 2;
                                                            if (diff > 0) {
                                                                srcRect.top = diff + alignmentY * diff;
                                                                srcRect.bottom = srcHeight - diff + alignmentY * diff;
                                                            } else {
                                                                dstRect.top = 0 - diff - alignmentY * diff;
                                                                dstRect.bottom = dstHeight + diff - alignmentY * diff;
                                                            }
                                                        }
                                                    }
                                                } else if (repeat != 3) {
                                                    // Any repeat other than 0 and 3 lands here: the
                                                    // image is placed unscaled if it fits, otherwise
                                                    // contained. Its placement on the axis that is not
                                                    // repeated follows alignment.
                                                    int alignmentX = alignment / 10 - 1,
                                                            alignmentY = alignment % 10 - 1;
                                                    int srcWidth = srcRect.width(), srcHeight = srcRect.height(),
                                                            dstWidth = dstRect.width(), dstHeight = dstRect.height();
                                                    if (srcWidth != 0 && srcHeight != 0 && dstWidth != 0 && dstHeight != 0) {
                                                        double srcRatio = srcWidth / (double) srcHeight,
                                                                dstRatio = dstWidth / (double) dstHeight;
                                                        if (srcWidth <= dstWidth && srcHeight <= dstHeight) {
                                                            int diff = (srcWidth - dstWidth) / 2;
                                                            if (diff > 0) {
                                                                srcRect.left = diff + alignmentX * diff;
                                                                srcRect.right = srcWidth - diff + alignmentX * diff;
                                                            } else {
                                                                dstRect.left = 0 - diff - alignmentX * diff;
                                                                dstRect.right = dstWidth + diff - alignmentX * diff;
                                                            }
                                                            diff = (srcHeight - dstHeight) / 2;
                                                            if (diff > 0) {
                                                                srcRect.top = diff + alignmentY * diff;
                                                                srcRect.bottom = srcHeight - diff + alignmentY * diff;
                                                            } else {
                                                                dstRect.top = 0 - diff - alignmentY * diff;
                                                                dstRect.bottom = dstHeight + diff - alignmentY * diff;
                                                            }
                                                        } else if (dstRatio > srcRatio) {
                                                            int w = (int) (dstWidth - dstHeight * srcRatio) / 2;
                                                            dstRect.left = w + alignmentX * w;
                                                            dstRect.right = dstWidth - w + alignmentX * w;
                                                        } else {
                                                            int h = (int) (dstHeight - dstWidth / srcRatio) / 2;
                                                            dstRect.top = h + alignmentY * h;
                                                            dstRect.bottom = dstHeight - h + alignmentY * h;
                                                        }
                                                        // the repeated direction always spans the whole target
                                                        if (repeat == 1) {
                                                            dstRect.left = 0;
                                                            dstRect.right = dstWidth;
                                                        } else if (repeat == 2) {
                                                            dstRect.top = 0;
                                                            dstRect.bottom = dstHeight;
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // Any exception while fitting replies error 400 and
                                                // skips registration; the finally block still
                                                // unlocks the thread.
                                                result.error("400", "load error", null);
                                                return;
                                            }
                                            // The mask follows the fitted dstRect, so the clip
                                            // shape frames the area where the image actually
                                            // lands.
                                            clipToShape(canvas, paint, mode, dstRect, radius);
                                            if (repeat > 0) {
                                                // Tiling draws the bitmap at its own size, scaled
                                                // down only when it is larger than the target.
                                                int bw = resource.getWidth(), bh = resource.getHeight();
                                                Bitmap source = resource;
                                                if (bw > width || bh > height) {
                                                    // The scale is uniform and fits both axes. For
                                                    // example, a 400x100 bitmap in a 200x300 target gets
                                                    // s = min(0.5, 3) = 0.5, giving 200x50 tiles.
                                                    float s = Math.min(width / (float) bw, height / (float) bh);
                                                    Matrix matrix = new Matrix();
                                                    matrix.postScale(s, s);
                                                    source = Bitmap.createBitmap(source, 0, 0, bw, bh, matrix, true);
                                                    bw = (int) (bw * s);
                                                    bh = (int) (bh * s);
                                                }
                                                int alignmentX = alignment / 10 - 1,
                                                        alignmentY = alignment % 10 - 1;
                                                // A repeating shader tiles from the canvas origin,
                                                // so it is used only when that origin lines up with
                                                // the placement: the cross axis is start-aligned or
                                                // exactly filled, or repeat is 3. Otherwise, tiles
                                                // are drawn one by one within dstRect's aligned
                                                // band.
                                                if (((repeat & 1) > 0 && (alignmentY == -1 || bh == height)) ||
                                                        ((repeat & 2) > 0 && (alignmentX == -1 || bw == width)) ||
                                                        repeat == 3) {
                                                    paint.setShader(new BitmapShader(source, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                                                    canvas.drawRect(dstRect, paint);
                                                } else if ((repeat & 1) > 0) {
                                                    int leftOffset = 0;
                                                    Rect tileRect = new Rect(dstRect);
                                                    do {
                                                        // The last tile is cropped, not squeezed. For
                                                        // example, width 250 with 100-wide tiles draws x
                                                        // 0..100, 100..200 and 200..250, the last taking
                                                        // only the bitmap's first 50 columns.
                                                        Rect source0 = new Rect(0, 0, Math.min(bw, width - leftOffset), bh);
                                                        tileRect.left = leftOffset;
                                                        leftOffset += bw;
                                                        tileRect.right = Math.min(width, leftOffset);
                                                        canvas.drawBitmap(source, source0, tileRect, paint);
                                                    } while (leftOffset < width);
                                                } else {
                                                    int topOffset = 0;
                                                    Rect tileRect = new Rect(dstRect);
                                                    do {
                                                        // Vertical tiling works the same way down the
                                                        // target, with the last tile cropped to the rows
                                                        // that remain.
                                                        Rect source0 = new Rect(0, 0, bw, Math.min(bh, height - topOffset));
                                                        tileRect.top = topOffset;
                                                        topOffset += bh;
                                                        tileRect.bottom = Math.min(height, topOffset);
                                                        canvas.drawBitmap(source, source0, tileRect, paint);
                                                    } while (topOffset < height);
                                                }
                                            } else {
                                                // Without tiling, the srcRect part of the bitmap is
                                                // scaled into dstRect, and the paint's SRC_IN, if
                                                // set, keeps it inside the mask.
                                                canvas.drawBitmap(resource, srcRect, dstRect, paint);
                                            }
                                            if (color != 0) {
                                                paint.setColor(color);
                                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                                                // The tint covers only dstRect, so it recolours the
                                                // drawn image and leaves the transparent margins
                                                // untouched.
                                                canvas.drawRect(dstRect, paint);
                                            }
                                            paint.setXfermode(null);
                                            // Restoring the layer, which was saved with no paint,
                                            // composites the masked and tinted image onto the
                                            // surface canvas normally.
                                            canvas.restoreToCount(layer);
                                            surface.unlockCanvasAndPost(canvas);
                                        } else {
                                            result.error("400", "load error", null);
                                            return;
                                        }
                                    } finally {
                                        ImageHandlerThread.unlockThread();
                                    }
                                    // The reply reuses the call's own argument map with textureId,
                                    // width and height added, so Flutter gets its arguments back
                                    // with the final int size.
                                    data.put("textureId", textureId);
                                    data.put("width", width);
                                    data.put("height", height);
                                    // Still images need no redraw callback, so only the texture
                                    // and surface are kept, registered before the reply.
                                    ChannelPlayer player = new ChannelPlayer(textureId, entry, surface);
                                    PlayerRegistry.getInstance().put(textureId, player);
                                    // The Flutter result is answered on the main looper, since the
                                    // drawing ran on a background handler thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            result.success(data);
                                        }
                                    });
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Nothing is set up when the handler is attached; each create call builds all it needs itself.
     */
    @Override
    public void attach(PluginRegistry.Registrar registrar) {
    }
}
