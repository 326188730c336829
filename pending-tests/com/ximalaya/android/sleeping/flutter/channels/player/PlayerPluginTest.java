package com.ximalaya.android.sleeping.flutter.channels.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ximalaya.android.sleeping.flutter.DartSide;
import com.ximalaya.android.sleeping.flutter.channels.ChannelRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** The image texture channel (PlayerPlugin's handlers) as MainActivity registers it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerPluginTest {

    @Test
    public void createDrawsTheImageOntoATextureThatDisposeReleases() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DartSide dart = new DartSide(activity);
        ChannelRegistrar channels = new ChannelRegistrar();
        channels.registrar = dart.view.getPluginRegistry().registrarFor("xm");
        channels.register(new PlayerPlugin(channels.registrar));
        assertEquals("file:///android_asset/flutter_assets/", PlayerRegistry.getInstance().assetsPath);

        File png = new File(activity.getFilesDir(), "cover.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Map<String, Object> args = new HashMap<>();
        args.put("url", png.getPath());
        args.put("width", 20.0);
        args.put("height", 0.0);
        args.put("fit", 0);
        args.put("alignment", 0);
        args.put("color", 0);
        args.put("repeat", 0);
        Object reply = dart.call("ImagePlayer", "create", args, 10000);
        Map<?, ?> map = (Map<?, ?>) reply;
        // a zero height follows the image's aspect ratio: 40x20 asked at width 20 gives 20x10
        assertEquals(20, map.get("width"));
        assertEquals(10, map.get("height"));
        long textureId = (Long) map.get("textureId");
        assertTrue(PlayerRegistry.getInstance().players.containsKey(textureId));
        assertEquals("error:403:url cannot be empty", dart.call("ImagePlayer", "create", new HashMap<>(args) {{ put("url", ""); }}));

        assertNull(dart.call("ImagePlayer", "dispose", (int) textureId));
        assertFalse(PlayerRegistry.getInstance().players.containsKey(textureId));
    }
}
