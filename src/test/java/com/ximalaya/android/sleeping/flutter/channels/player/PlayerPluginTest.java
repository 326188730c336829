/*
 * Checks the image texture channel from end to end. An activity-backed DartSide gets PlayerPlugin
 * registered under the "xm" registrar. A local BackendServer serves a generated PNG, and
 * Dart-style "ImagePlayer" calls create a texture and then dispose it. The shadows in @Config give
 * the texture a real bitmap to draw on. PlayerRegistry is a shared singleton, so the test reads
 * its players map to see the texture appear on create and leave on dispose.
 */
package com.ximalaya.android.sleeping.flutter.channels.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ximalaya.android.sleeping.flutter.DartSide;
import com.ximalaya.android.sleeping.flutter.channels.ChannelRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;

/** The image texture channel (PlayerPlugin's handlers) as MainActivity registers it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFlutterTexture.class, ShadowFlutterTexture.TextureSurface.class})
public class PlayerPluginTest {

    @Test
    public void createDrawsTheImageOntoATextureThatDisposeReleases() throws Exception {
        // This activity goes through Robolectric's full lifecycle, and DartSide is given it,
        // unlike the tests here that build DartSide with no activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DartSide dart = new DartSide(activity);
        ChannelRegistrar channels = new ChannelRegistrar();
        channels.registrar = dart.view.getPluginRegistry().registrarFor("xm");
        channels.register(new PlayerPlugin(channels.registrar));
        // Registering the plugin sets this singleton's assets path, so the path can be checked
        // before any image call.
        assertEquals("file:///android_asset/flutter_assets/", PlayerRegistry.getInstance().assetsPath);

        // a 40x20 cover served as PNG
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
        // The pixels are all zero; the assertions depend only on the 40x20 size.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        BackendServer server = BackendServer.start();
        // The create call below asks for this path plus ".png?v=1". The size assertions pass only
        // if that request is answered with these PNG bytes.
        server.handle("/img/cover", request -> new BackendServer.Response(200, "image/png", png.toByteArray()));
        Map<String, Object> args = new HashMap<>();
        args.put("url", server.baseUrl() + "/img/cover.png?v=1");
        // Width and height go as doubles, the type Dart numbers with a fraction arrive as; the
        // remaining keys are ints.
        args.put("width", 20.0);
        args.put("height", 0.0);
        args.put("fit", 0);
        args.put("alignment", 0);
        args.put("color", 0);
        args.put("repeat", 0);
        // the reply is the request map itself, so the empty-url request is copied first
        Map<String, Object> noUrl = new HashMap<>(args);
        noUrl.put("url", "");
        // The reply comes after the image has been fetched from the server, so this call uses the
        // longer form.
        Object reply = dart.call("ImagePlayer", "create", args, 10000);
        Map<?, ?> map = (Map<?, ?>) reply;
        // a zero height follows the image's aspect ratio: 40x20 asked at width 20 gives 20x10
        assertEquals(20, map.get("width"));
        assertEquals(10, map.get("height"));
        // The id comes back as a Long, which is also the key type the registry's players map is
        // checked with.
        long textureId = (Long) map.get("textureId");
        assertTrue(PlayerRegistry.getInstance().players.containsKey(textureId));
        // This runs after the good call, on the map copied before it. The handler answers an empty
        // url with code 403.
        assertEquals("error:403:url cannot be empty", dart.call("ImagePlayer", "create", noUrl));

        // dispose takes the id as an int rather than the Long from create, and answers null.
        assertNull(dart.call("ImagePlayer", "dispose", (int) textureId));
        assertFalse(PlayerRegistry.getInstance().players.containsKey(textureId));
    }
}
