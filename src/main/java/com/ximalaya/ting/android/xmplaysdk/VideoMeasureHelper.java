/*
 * Works out the size a video view should take in onMeasure and stores it in measuredWidth and
 * measuredHeight for the owning view to read. It uses the video's pixel size, its sample aspect
 * ratio, its rotation and an aspect mode. setVideoSize() must supply positive dimensions before
 * measure() sizes to the video; until then it falls back to View.getDefaultSize. videoRotation and
 * aspectMode have no setters here and are written directly from the same package.
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.view.View;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.ref.WeakReference;

public final class VideoMeasureHelper {

    /**
     * In degrees. Only 90 and 270 change the result, by swapping the incoming specs and the fixed
     * 16:9 and 4:3 ratios.
     */
    int videoRotation;
    int measuredWidth;
    int measuredHeight;
    private int videoWidth;
    private int videoHeight;
    private int sarNum;
    private int sarDen;
    /**
     * Used when both specs are AT_MOST. Modes 0, 4 and 5 fit the video inside the bounds, 4 and 5
     * forcing 16:9 and 4:3. Mode 1 fills the bounds on the longer side. Mode 3 returns the raw
     * specs. Any other value fits inside the bounds but grows no larger than the video's own
     * pixels.
     */
    int aspectMode;
    private WeakReference<View> viewRef;

    public VideoMeasureHelper(View view) {
        AppMethodBeat.i(41406);
        this.aspectMode = 0;
        this.viewRef = new WeakReference<>(view);
        AppMethodBeat.o(41406);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        this.sarNum = sarNum;
        this.sarDen = sarDen;
    }

    public void measure(int widthSpec, int heightSpec) {
        AppMethodBeat.i(41407);
        // The specs are swapped so the rest works in the video's unrotated frame. The stored
        // result stays in that frame.
        if (this.videoRotation == 90 || this.videoRotation == 270) {
            int tempSpec = widthSpec;
            widthSpec = heightSpec;
            heightSpec = tempSpec;
        }
        int defaultWidth = View.getDefaultSize(this.videoWidth, widthSpec);
        int defaultHeight = View.getDefaultSize(this.videoHeight, heightSpec);
        // aspect mode 3 keeps the raw measure specs
        int width = widthSpec;
        int height = heightSpec;
        // In mode 3, the stored values are the encoded MeasureSpec ints, mode bits included, not
        // plain pixel sizes.
        if (this.aspectMode != 3) {
            if (this.videoWidth > 0 && this.videoHeight > 0) {
                int widthMode = View.MeasureSpec.getMode(widthSpec);
                width = View.MeasureSpec.getSize(widthSpec);
                int heightMode = View.MeasureSpec.getMode(heightSpec);
                height = View.MeasureSpec.getSize(heightSpec);
                // Example for mode 0: specs 1080x1920 AT_MOST and video 1920x1080 give a spec
                // ratio of 0.5625 and a display ratio of 1.7778. The video is wider, so width
                // stays 1080 and height becomes 1080/1.7778 = 607.
                if (widthMode == View.MeasureSpec.AT_MOST && heightMode == View.MeasureSpec.AT_MOST) {
                    float specAspectRatio = ((float) width) / ((float) height);
                    float displayAspectRatio;
                    switch (this.aspectMode) {
                        case 4:
                            if (this.videoRotation != 90 && this.videoRotation != 270) {
                                displayAspectRatio = 1.7777778f;
                                break;
                            }
                            displayAspectRatio = 0.5625f;
                            break;
                        case 5:
                            if (this.videoRotation != 90 && this.videoRotation != 270) {
                                displayAspectRatio = 1.3333334f;
                                break;
                            }
                            displayAspectRatio = 0.75f;
                            break;
                        default:
                            displayAspectRatio = ((float) this.videoWidth) / ((float) this.videoHeight);
                            // The pixel ratio is scaled by the sample aspect ratio. For example,
                            // 720x576 with SAR 16:15 gives 1.25*16/15 = 1.3333.
                            if (this.sarNum > 0 && this.sarDen > 0) {
                                displayAspectRatio = (((float) this.sarNum) * displayAspectRatio) / ((float) this.sarDen);
                            }
                            break;
                    }
                    boolean shouldBeWider = displayAspectRatio > specAspectRatio;
                    switch (this.aspectMode) {
                        case 0:
                        case 4:
                        case 5:
                            if (shouldBeWider) {
                                height = (int) (((float) width) / displayAspectRatio);
                            } else {
                                width = (int) (((float) height) * displayAspectRatio);
                            }
                            break;
                        case 1:
                            // Mode 1 takes the opposite side from mode 0. With the 1080x1920
                            // example, height stays 1920 and width becomes 1920*1.7778 = 3413, so
                            // the view overflows the bounds instead of letterboxing.
                            if (shouldBeWider) {
                                width = (int) (((float) height) * displayAspectRatio);
                            } else {
                                height = (int) (((float) width) / displayAspectRatio);
                            }
                            break;
                        default:
                            // Like mode 0 but capped at the video's pixels. Video 640x360 in
                            // 1080x1920 bounds gives width min(640,1080) = 640 and height
                            // 640/1.7778 = 360.
                            if (shouldBeWider) {
                                width = Math.min(this.videoWidth, width);
                                height = (int) (((float) width) / displayAspectRatio);
                            } else {
                                height = Math.min(this.videoHeight, height);
                                width = (int) (((float) height) * displayAspectRatio);
                            }
                            break;
                    }
                } else if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
                    // With both sizes fixed, the ratios are compared by cross-multiplying ints,
                    // and the side that would overshoot is shrunk. Aspect mode and SAR are ignored
                    // here. Example: 1000x1000 against 1920x1080 gives 1920000 > 1080000, so
                    // height becomes 1080*1000/1920 = 562.
                    if (this.videoWidth * height < width * this.videoHeight) {
                        width = (this.videoWidth * height) / this.videoHeight;
                    } else if (this.videoWidth * height > width * this.videoHeight) {
                        height = (this.videoHeight * width) / this.videoWidth;
                    }
                } else if (widthMode == View.MeasureSpec.EXACTLY) {
                    // Height follows the fixed width. When height is AT_MOST and the scaled value
                    // exceeds it, height stays at the bound and the aspect ratio is not kept.
                    int scaledHeight = (this.videoHeight * width) / this.videoWidth;
                    if (heightMode != View.MeasureSpec.AT_MOST || scaledHeight <= height) {
                        height = scaledHeight;
                    }
                } else if (heightMode == View.MeasureSpec.EXACTLY) {
                    // Mirror of the branch above, with height fixed and width derived.
                    int scaledWidth = (this.videoWidth * height) / this.videoHeight;
                    if (widthMode != View.MeasureSpec.AT_MOST || scaledWidth <= width) {
                        width = scaledWidth;
                    }
                } else {
                    // Here neither side is EXACTLY and they are not both AT_MOST. The video's own
                    // size is the starting point, shrunk to an AT_MOST height and then to an
                    // AT_MOST width. Example: height unspecified, width AT_MOST 1000, video
                    // 1920x1080: height is 1080, and 1920 > 1000, so height becomes 1080*1000/1920
                    // = 562 and width stays 1000.
                    int scaledWidth = this.videoWidth;
                    if (heightMode == View.MeasureSpec.AT_MOST && this.videoHeight > height) {
                        scaledWidth = (scaledWidth * height) / this.videoHeight;
                    } else {
                        height = this.videoHeight;
                    }
                    if (widthMode == View.MeasureSpec.AT_MOST && scaledWidth > width) {
                        height = (this.videoHeight * width) / this.videoWidth;
                    } else {
                        width = scaledWidth;
                    }
                }
            } else {
                // Until the video size is positive, the result is what View.getDefaultSize gives
                // for a zero or negative size under each spec.
                width = defaultWidth;
                height = defaultHeight;
            }
        }
        this.measuredWidth = width;
        this.measuredHeight = height;
        AppMethodBeat.o(41407);
    }
}
