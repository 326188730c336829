/*
 * Tests ImageManager against a local image endpoint. A load answers a bitmap of the requested
 * size, and extractBottomColor reports its bottom colour. A second load of the same URL comes from
 * memory without a new request. displayImage into an unsized ImageView sends nothing until the
 * view is laid out, and an empty URL answers null at once. Loads are awaited by idling the main
 * looper in 100 ms steps with short sleeps, up to 100 rounds.
 */
package com.ximalaya.ting.android.openplatform.manager.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import backend.ImageEndpoints;

/**
 * NATIVE graphics mode gives bitmaps real pixels, which the colour and getPixel checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageManagerTest {

    /** The "getMainColor" path of the image plugin: load a served image, read its bottom colour. */
    @Test
    public void loadedImageGivesTheColourOfItsBottom() throws Exception {
        BackendServer server = BackendServer.start();
        ImageEndpoints.register(server);
        // The query asks for a 40 by 60 image filled with ff3366cc, the same width and colour the
        // assertions expect.
        String url = server.baseUrl() + ImageEndpoints.IMAGE + "cover.png?w=40&h=60&color=ff3366cc";
        Application app = RuntimeEnvironment.getApplication();

        final AtomicReference<Bitmap> loaded = new AtomicReference<>();
        // One-element arrays let the anonymous callbacks set values the test reads afterwards.
        final boolean[] called = {false};
        ImageManager.getInstance(app).load(url, new ImageManager.BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                called[0] = true;
                loaded.set(bitmap);
            }
        });
        for (int i = 0; i < 100 && !called[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("image load never answered", called[0]);
        assertNotNull(loaded.get());
        assertEquals(40, loaded.get().getWidth());
        // One request so far, the count the cache check below compares against.
        assertEquals(1, server.received(ImageEndpoints.IMAGE).size());

        final int[] colour = {0};
        // The colour is read right after the call, so it must be delivered before
        // extractBottomColor returns.
        ImageManager.extractBottomColor(loaded.get(), new ImageManager.ColorCallback() {
            @Override
            public void onColor(int color) {
                colour[0] = color;
            }
        });
        assertEquals(0xff3366cc, colour[0]);

        // The second load is answered from the memory cache, without a request.
        loaded.set(null);
        // No looper idling happens before the assertion, so a cache hit must answer synchronously.
        ImageManager.getInstance(app).load(url, bitmap -> loaded.set(bitmap));
        assertNotNull(loaded.get());
        assertEquals(1, server.received(ImageEndpoints.IMAGE).size());
    }

    /** A view without a size parks its load until it is laid out, then loads at the view's size. */
    @Test
    public void displayImageOnAnUnsizedViewWaitsForItsLayout() throws Exception {
        BackendServer server = BackendServer.start();
        ImageEndpoints.register(server);
        String url = server.baseUrl() + ImageEndpoints.IMAGE + "deferred.png?w=80&h=120&color=ff10a040";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);

        ImageManager.getInstance(activity).displayImage(view, url);
        assertEquals(0, server.received(ImageEndpoints.IMAGE + "deferred").size());

        FrameLayout root = new FrameLayout(activity);
        // The 20 by 30 layout params give the view its size, and the shown bitmap must be 20 wide
        // rather than the served 80.
        root.addView(view, new FrameLayout.LayoutParams(20, 30));
        activity.setContentView(root);
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("deferred load never shown", view.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(20, shown.getWidth());
        // Pixel (10, 15) is the centre of the 20 by 30 bitmap and must still hold the served
        // colour.
        assertEquals(0xff10a040, shown.getPixel(10, 15));
        // Exactly one deferred request shows the load waited for layout and was sent only once.
        assertEquals(1, server.received(ImageEndpoints.IMAGE + "deferred").size());
    }

    @Test
    public void emptyUrlAnswersNullAtOnce() {
        final boolean[] called = {false};
        // The assertion inside the callback runs on the calling thread, and called shows the
        // callback ran before load returned.
        ImageManager.getInstance(RuntimeEnvironment.getApplication()).load("", bitmap -> {
            called[0] = true;
            assertNull(bitmap);
        });
        assertTrue(called[0]);
    }
}
