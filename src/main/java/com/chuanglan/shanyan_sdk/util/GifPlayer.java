/*
 * Plays an animated GIF by drawing its current frame into a bitmap and setting that bitmap as a
 * view's background, repeating on a Handler about every 16 ms. Callers take the shared instance
 * from getInstance, pass the GIF data to setInputStream, then call attachView. attachView decodes
 * the stream, builds the bitmap and canvas, and posts the first frame task. The frame task reads
 * the movie, canvas and bitmap that attachView sets, and it reposts itself only while a view is
 * attached. detachView clears the view, so the next tick draws once more and then stops.
 */
package com.chuanglan.shanyan_sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;
import java.io.InputStream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * description: GifPlayer.java
 */
public class GifPlayer {

    /**
     * 1000 / 60 is integer division, so the delay is 16 ms.
     */
    private final long frameDelay = 1000 / 60; // 60 FPS
    public static final int backgroundColor;
    /**
     * new Handler() binds to the looper of the thread that constructs the instance, so frames run
     * on that thread. Constructing it on a thread with no looper throws.
     */
    private Handler handler = new Handler();
    private static volatile GifPlayer instance = null;
    private static final JoinPoint.StaticPart frameJoinPoint;
    private Paint paint;
    private Canvas canvas;
    private Movie movie;
    private InputStream inputStream;
    private Bitmap frameBitmap;
    private View view;

    static {
        AppMethodBeat.i(37871);
        // Opaque white fills each frame before the GIF is drawn over it.
        backgroundColor = Color.parseColor("#FFFFFF");
        AppMethodBeat.o(37871);
    }

    static {
        AppMethodBeat.i(37974);
        Factory factory = new Factory("<Unknown>", GifPlayer.class);
        frameJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "run", "com.chuanglan.shanyan_sdk.utils.l$1", "", "", "", "void"), 0);
        AppMethodBeat.o(37974);
    }

    public GifPlayer() {
        AppMethodBeat.i(37866);
        AppMethodBeat.o(37866);
    }

    public final GifPlayer setInputStream(InputStream inputStream) {
        AppMethodBeat.i(37868);


        // Closes the stream held before replacing it and only prints close failures. It returns
        // this so that calls can be chained.
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        this.inputStream = inputStream;
        AppMethodBeat.o(37868);
        return this;

    }

    public static GifPlayer getInstance() {
        AppMethodBeat.i(37867);
        // Double-checked locking. The volatile field lets the unsynchronized first read see a
        // fully built object.
        if (instance == null) {
            synchronized (GifPlayer.class) {
                if (instance == null) {
                    instance = new GifPlayer();
                }
            }
        }
        GifPlayer gifPlayer = instance;
        AppMethodBeat.o(37867);
        return gifPlayer;
    }

    public final void attachView(View view) {
        AppMethodBeat.i(37869);


        this.view = view;
        // The view is stored before any check. Every early return below leaves it stored but posts
        // no frame task.
        if (this.inputStream == null) {
            AppMethodBeat.o(37869);
            return;
        }

        if (view == null) {
            LogUtil.warn("ExceptionShanYanTask", "imagetView can not be null");
            AppMethodBeat.o(37869);
            return;
        }
        movie = Movie.decodeStream(this.inputStream);
        if (movie == null) {
            LogUtil.warn("ExceptionShanYanTask", "Illegal gif file");
            AppMethodBeat.o(37869);
            return;
        }
        if (movie.width() <= 0 || movie.height() <= 0) {
            AppMethodBeat.o(37869);
            return;
        }
        // RGB_565 has no alpha channel, which is why each frame starts with a solid background
        // fill.
        frameBitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.RGB_565);
        canvas = new Canvas(frameBitmap);
        handler.post(frameTask);
        AppMethodBeat.o(37869);

    }

    public final void detachView() {
        if (view != null) {
            view = null;
        }
    }

    private Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            AppMethodBeat.i(37973);
            JoinPoint joinPoint = Factory.makeJP(frameJoinPoint, this, this);
            try {
                CallLocationRecorder.getInstance();
                CallLocationRecorder.recordCallSite(joinPoint);
                try {
                    AppMethodBeat.i(37870);
                    canvas.save();
                    // Every tick allocates a new Paint and a new BitmapDrawable, both over the
                    // same shared bitmap.
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(backgroundColor);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    canvas.drawPaint(paint);
                    // The modulo maps wall-clock time to a position within one loop. For a 1000 ms
                    // GIF at a time ending in 123456 ms, the frame at 456 ms is shown. A zero
                    // duration throws ArithmeticException, which lands in the catch below.
                    movie.setTime((int) (System.currentTimeMillis() % movie.duration()));
                    movie.draw(canvas, 0, 0);
                    BitmapDrawable bd = new BitmapDrawable(frameBitmap);
                    if (view != null) {
                        view.setBackground(bd);
                    }
                    canvas.restore();
                    AppMethodBeat.o(37870);
                    // Any exception skips this repost, so an error ends playback for good.
                    if (view != null) {
                        handler.postDelayed(frameTask, frameDelay);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.warn("ExceptionShanYanTask", "--Exception_e=" + e.toString());
                }
            } finally {
                CallLocationRecorder.getInstance();
                AppMethodBeat.o(37973);
            }
        }
    };

}
