/*
 * Turns text into a QR code image, can place a logo in its middle, and saves the image as a JPEG.
 * createQrCode encodes the content with the zxing Encoder at error-correction level H and scales
 * the module matrix to the requested size through renderResult. It paints the modules black on
 * white into a Bitmap, hands that to overlayCenter when a logo is given, and compresses the result
 * to filePath. Null or empty content, encoding errors, file errors and a failed overlay make it
 * return false.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码相关工具类
 */
public final class QrCodeUtils {
    /**
     * 创建二维码
     *
     * @param content    二维码内容
     * @param qrWidth    二维码图片宽(px)
     * @param qrHeight   二维码图片高(px)
     * @param margin     二维码边距大小
     * @param centerLogo 二维码中心插入的图片
     * @param filePath   生成的二维码路径
     * @return 是否生成成功
     */
    public static boolean createQrCode(String content, int qrWidth, int qrHeight, int margin, Bitmap centerLogo, String filePath) {
        boolean success;
        AppMethodBeat.i(40903);
        if (content != null) {
            try {
                if (!"".equals(content)) {
                    Map<EncodeHintType, Object> hints = new HashMap<>();
                    // Level H keeps the code readable with a large share of its modules covered,
                    // which leaves room for the centre logo.
                    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                    // A margin of -1 keeps the default quiet zone of 4 modules, set below.
                    if (margin != -1) {
                        hints.put(EncodeHintType.MARGIN, margin);
                    }
                    new QRCodeWriter();
                    BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;
                    if (content.isEmpty()) {
                        IllegalArgumentException exception = new IllegalArgumentException("Found empty contents");
                        AppMethodBeat.o(40903);
                        throw exception;
                    }
                    if (barcodeFormat != BarcodeFormat.QR_CODE) {
                        IllegalArgumentException exception = new IllegalArgumentException("Can only encode QR_CODE, but got "
                                .concat(String.valueOf(barcodeFormat)));
                        AppMethodBeat.o(40903);
                        throw exception;
                    }
                    if (qrWidth < 0 || qrHeight < 0) {
                        IllegalArgumentException exception = new IllegalArgumentException("Requested dimensions are too small: "
                                + qrWidth + "x" + qrHeight);
                        AppMethodBeat.o(40903);
                        throw exception;
                    }
                    // The hint is always set above, so this resolves to H. The L default, and
                    // likewise the margin default of 4, apply only when the matching hint is
                    // absent.
                    ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
                    if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                        errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
                    }
                    int bc = 4;
                    if (hints.containsKey(EncodeHintType.MARGIN)) {
                        bc = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
                    }
                    BitMatrix bitMatrix = renderResult(Encoder.encode(content, errorCorrectionLevel, hints), qrWidth, qrHeight, bc);
                    // bitMatrix is larger than qrWidth × qrHeight when the request is smaller than
                    // the code plus its quiet zone; only its top-left qrWidth × qrHeight corner is
                    // copied. Set modules become opaque black (0xFF000000) and all others become
                    // opaque white.
                    int[] pixels = new int[(qrWidth * qrHeight)];
                    for (int y = 0; y < qrHeight; y++) {
                        for (int x = 0; x < qrWidth; x++) {
                            if (bitMatrix.get(x, y)) {
                                pixels[(y * qrWidth) + x] = -16777216;
                            } else {
                                pixels[(y * qrWidth) + x] = -1;
                            }
                        }
                    }
                    Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
                    if (centerLogo != null) {
                        bitmap = overlayCenter(bitmap, centerLogo);
                    }
                    if (bitmap != null) {
                        boolean compressed;
                        // JPEG at quality 100. The result is exactly what compress reports, and a
                        // null bitmap from overlayCenter also gives false.
                        try (FileOutputStream out = new FileOutputStream(filePath)) {
                            compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                        if (compressed) {
                            success = true;
                            AppMethodBeat.o(40903);
                            return success;
                        }
                    }
                    success = false;
                    AppMethodBeat.o(40903);
                    return success;
                }
            } catch (WriterException | IOException e) {
                e.printStackTrace();
                success = false;
                AppMethodBeat.o(40903);
                return success;
            }
        }
        success = false;
        AppMethodBeat.o(40903);
        return success;
    }

    /**
     * Scales the code's modules by the largest whole factor that fits width x height with the
     * quiet zone, centred; QRCodeWriter's own renderer is private in the library.
     */
    private static BitMatrix renderResult(QRCode code, int width, int height, int quietZone) {
        ByteMatrix input = code.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        // Example: a 21×21 code with quiet zone 4 needs 29 px per side. For a 300×300 request the
        // output stays 300, multiple = 300 / 29 = 10, the code covers 210 px, and left = top =
        // (300 − 210) / 2 = 45. For a 20 px request the output grows to 29, multiple = 1 and left
        // = 4.
        int outputWidth = Math.max(width, inputWidth + (quietZone * 2));
        int outputHeight = Math.max(height, inputHeight + (quietZone * 2));
        int multiple = Math.min(outputWidth / (inputWidth + (quietZone * 2)), outputHeight / (inputHeight + (quietZone * 2)));
        int left = (outputWidth - (inputWidth * multiple)) / 2;
        int top = (outputHeight - (inputHeight * multiple)) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        for (int y = 0; y < inputHeight; y++) {
            for (int x = 0; x < inputWidth; x++) {
                // Only set modules are filled; the quiet zone is simply the unset border left by
                // centring.
                if (input.get(x, y) == 1) {
                    output.setRegion(left + (x * multiple), top + (y * multiple), multiple, multiple);
                }
            }
        }
        return output;
    }

    /**
     * Returns a new bitmap with smallBitmap drawn centred over bigBitmap at one fifth of its
     * width. Returns null when bigBitmap is null or empty, or when drawing throws. A null or empty
     * logo returns bigBitmap unchanged.
     */
    private static Bitmap overlayCenter(Bitmap bigBitmap, Bitmap smallBitmap) {
        AppMethodBeat.i(40904);
        if (bigBitmap == null) {
            AppMethodBeat.o(40904);
            return null;
        } else if (smallBitmap == null) {
            AppMethodBeat.o(40904);
            return bigBitmap;
        } else {
            int bgWidth = bigBitmap.getWidth();
            int bgHeight = bigBitmap.getHeight();
            int smallWidth = smallBitmap.getWidth();
            int smallHeight = smallBitmap.getHeight();
            if (bgWidth == 0 || bgHeight == 0) {
                AppMethodBeat.o(40904);
                return null;
            } else if (smallWidth == 0 || smallHeight == 0) {
                AppMethodBeat.o(40904);
                return bigBitmap;
            } else {
                // Sets the scale so the logo's drawn width becomes bgWidth / 5, e.g. a 100 px logo
                // on a 300 px code gives 0.6, about 60 px wide. The height scales by the same
                // factor.
                float ratio = ((1.0f * ((float) bgWidth)) / 5.0f) / ((float) smallWidth);
                Bitmap overlayBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
                try {
                    Canvas canvas = new Canvas(overlayBitmap);
                    canvas.drawBitmap(bigBitmap, 0.0f, 0.0f, null);
                    int c = bgWidth / 2;
                    int d = bgHeight / 2;
                    // Scaling around the centre and then drawing at the centred unscaled position
                    // keeps the logo centred: x from 100 to 200 maps to 150 + (x − 150) × 0.6,
                    // which is 120 to 180.
                    canvas.scale(ratio, ratio, (float) c, (float) d);
                    canvas.drawBitmap(smallBitmap, (float) ((bgWidth - smallWidth) / 2), (float) ((bgHeight - smallHeight) / 2), null);
                    canvas.save();
                    canvas.restore();
                } catch (Exception e) {
                    e.getStackTrace();
                    AppMethodBeat.o(40904);
                    return null;
                }
                AppMethodBeat.o(40904);
                return overlayBitmap;
            }
        }
    }
}
