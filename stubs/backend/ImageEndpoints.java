/*
 * Stand-in for the image CDN that the open platform's ImageManager loads covers and share
 * pictures from: /image/ draws a PNG of the asked size (w, h) filled with the asked colour
 * (color, ARGB hex) and answers it.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class ImageEndpoints {
    public static final String IMAGE = "/image/";

    private ImageEndpoints() {
    }

    public static void register(BackendServer s) {
        s.handle(IMAGE, ImageEndpoints::image);
    }

    static BackendServer.Response image(BackendServer.Request request) {
        try {
            int w = Integer.parseInt(request.param("w"));
            int h = Integer.parseInt(request.param("h"));
            int argb = (int) Long.parseLong(request.param("color"), 16);
            if (w <= 0 || h <= 0 || w > 4096 || h > 4096) {
                return BackendServer.Response.status(400);
            }
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    image.setRGB(x, y, argb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new BackendServer.Response(200, "image/png", out.toByteArray());
        } catch (RuntimeException | IOException e) {
            return BackendServer.Response.status(400);
        }
    }
}
