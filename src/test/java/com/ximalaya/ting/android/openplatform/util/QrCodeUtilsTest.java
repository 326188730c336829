/*
 * Checks QrCodeUtils.createQrCode by reading its output back: a 300 by 300 code with a solid 40 by
 * 40 logo, saved as JPEG, must decode with ZXing to the exact content despite the logo and the
 * lossy format. Empty content must return false and leave no file, and a path whose folders do not
 * exist must also return false.
 */
package com.ximalaya.ting.android.openplatform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** ImagePlugin's createQrCode: the written JPEG decodes back to the content, logo and all. */
    @Test
    public void writtenCodeDecodesBackToContent() throws Exception {
        File out = new File(tmp.getRoot(), "qr.jpg");
        // A solid-colour logo; the code must still decode with it covering part of the modules.
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xFF3366CC);
        assertTrue(QrCodeUtils.createQrCode("https://share.example/t/42?u=7", 300, 300, 1, logo, out.getPath()));

        Bitmap written;
        try (FileInputStream in = new FileInputStream(out)) {
            written = BitmapFactory.decodeStream(in);
        }
        assertEquals(300, written.getWidth());
        // 300 × 300 = 90000 ARGB ints, read with a stride of 300, one row per 300 entries.
        int[] pixels = new int[300 * 300];
        written.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        // ZXing's hybrid binarizer turns the decoded JPEG's pixels into black and white before the
        // QR reader runs.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(300, 300, pixels)))).getText();
        assertEquals("https://share.example/t/42?u=7", text);
    }

    @Test
    public void emptyContentOrUnwritablePathReportsFalse() {
        // Empty content returns false, and the file must not have been created.
        assertFalse(QrCodeUtils.createQrCode("", 100, 100, -1, null, new File(tmp.getRoot(), "a.jpg").getPath()));
        assertFalse(new File(tmp.getRoot(), "a.jpg").exists());
        // The "no/dir" folders were never made, so writing fails and false is returned.
        assertFalse(QrCodeUtils.createQrCode("x", 100, 100, -1, null, new File(tmp.getRoot(), "no/dir/b.jpg").getPath()));
    }
}
