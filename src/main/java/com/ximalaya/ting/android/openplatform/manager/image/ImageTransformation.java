/*
 * Blurs a bitmap as an image-library transformation, optionally drawing a white mask over the
 * result, and gives key() as its cache identity. transform prefers the bitmap of the attached
 * ImageManager.Transformation over the one passed in and blurs it with BlurUtils using radius and
 * mode. It recycles the passed-in bitmap only when a different bitmap is returned.
 */
package com.ximalaya.ting.android.openplatform.manager.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.squareup.picasso.Transformation;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.util.BlurUtils;

public final class ImageTransformation implements Transformation {
    private boolean overlay;
    private int mode;
    private int radius;
    private boolean recycleSource = true;
    /**
     * Package-visible and assigned from outside; when set, its bitmap replaces the one handed to
     * transform.
     */
    ImageManager.Transformation source;
    private String key;

    public ImageTransformation(boolean overlay, int mode, int radius,  String key) {
        this.overlay = overlay;
        this.mode = mode;
        this.radius = radius;
        this.key = key;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap bitmap = null;
        Bitmap input = this.source != null ? this.source.getBitmap() : source;
        if(input != null){
            // A mode of 0 selects BlurUtils.DEFAULT_MODE; any other value is passed through as
            // given.
            bitmap = BlurUtils.blur(OpenPlatform.getApplication(),input,radius,mode == 0?BlurUtils.DEFAULT_MODE:mode);
            if(overlay){
                // lays a translucent white layer over the blurred image
                Bitmap overlaid = null;
                if(bitmap != null){
                    // Mask and result both take the blurred bitmap's size, so the two draws at the
                    // origin cover the same area.
                    Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    mask.eraseColor(Color.parseColor("#d8ffffff"));
                    overlaid = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(overlaid);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // SRC_OVER blends the mask on top of the blurred pixels already drawn onto the
                    // canvas.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                    canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                    canvas.drawBitmap(mask, 0.0f, 0.0f, paint);
                    paint.setXfermode(null);
                }
                // If blurring returned null no mask is drawn and bitmap stays null.
                if(overlaid != null){
                    bitmap = overlaid;
                }
            }
        }
        // A null result, or a result that is the passed-in bitmap itself, returns null and leaves
        // that bitmap unrecycled.
        if(bitmap == null || bitmap == source){
            return null;
        }
        // The passed-in bitmap is recycled only once a different bitmap is about to be returned,
        // so the returned bitmap is never the recycled one.
        if(!source.isRecycled() && recycleSource){
            source.recycle();
        }
        return  bitmap;
    }

    @Override
    public String key() {
        // Returned to the image library to tell results of different transformations apart in its
        // cache.
        return key;
    }
}
