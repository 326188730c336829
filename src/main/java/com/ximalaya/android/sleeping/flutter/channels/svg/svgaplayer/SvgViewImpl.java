/*
 * Extends the SVGA image view and exposes public source fields (local file, asset name, URL) plus
 * a parser, which SvgPlatformView reads directly to start loads. The a to d overrides only log
 * lifecycle tags. Attach state and a paused flag combine in canPlay. On attach, a pendingEntity is
 * drawn and restarted when canPlay holds.
 */
package com.ximalaya.android.sleeping.flutter.channels.svg.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.c;
import com.opensource.svgaplayer.g;
import com.opensource.svgaplayer.i;
import com.opensource.svgaplayer.q;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.net.URL;

public class SvgViewImpl extends SVGAImageView implements c {

    public String localSvgFile;
    public String assetName;
    public URL url;
    public i parser;
    public SvgPlayCallback playCallback;

    public String getmLocalSvgFile() {
        return localSvgFile;
    }

    public void setmLocalSvgFile(String localSvgFile) {
        this.localSvgFile = localSvgFile;
    }

    public String getmAssetName() {
        return assetName;
    }

    public void setmAssetName(String assetName) {
        this.assetName = assetName;
    }

    public URL getmURL() {
        return url;
    }

    public void setmURL(URL url) {
        this.url = url;
    }

    public SvgViewImpl(Context context) {
        super(context);
        AppMethodBeat.i(1165);
        // Both constructors do the same three steps, so a view inflated from XML is set up like
        // one built in code.
        parser = new i(i.a_2.Weak, getContext());
        setClearsAfterStop(false);
        // Registers this view as its own callback object.
        setCallback(this);
        AppMethodBeat.o(1165);
    }

    public SvgViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppMethodBeat.i(1166);
        parser = new i(i.a_2.Weak, getContext());
        setClearsAfterStop(false);
        setCallback(this);
        AppMethodBeat.o(1166);
    }


    @Override
    public final void a() {
        AppMethodBeat.i(1167);
        Logger.log("svg", "onStart");
        AppMethodBeat.o(1167);
    }

    @Override
    public final void b() {
        AppMethodBeat.i(1168);
        Logger.log("svg", "onFinished");
        AppMethodBeat.o(1168);
    }

    @Override
    public final void c() {
        AppMethodBeat.i(1169);
        Logger.log("svg", "onRepeat");
        AppMethodBeat.o(1169);
    }

    @Override
    public final void d() {
        AppMethodBeat.i(1170);
        Logger.log("svg", "onStep");
        AppMethodBeat.o(1170);
    }

    public interface SvgPlayCallback {

    }

    private boolean attached;
    private boolean paused;
    // Entity parsed while the view could not play; shown once the view is attached.
    q pendingEntity;
    /**
     * When the inherited flag a is set, f() runs first; alpha is then reset to fully opaque before
     * e() is called.
     */
    final void restartAnimation() {
        AppMethodBeat.i(1171);
        if (a) {
            f();
        }
        setAlpha(1.0f);
        e();
        AppMethodBeat.o(1171);
    }

    public void setSvgPlayCallback(SvgPlayCallback svgPlayCallback) {
        playCallback = svgPlayCallback;
    }

    final void setSVGAVideoEntity(q videoEntity) {
        AppMethodBeat.i(1172);
        // A null entity leaves the current drawable in place.
        if (videoEntity != null) {
            setImageDrawable(new g(videoEntity));
        }
        AppMethodBeat.o(1172);
    }

    @Override
    protected void onAttachedToWindow() {
        AppMethodBeat.i(1173);
        super.onAttachedToWindow();
        // attached must be set before canPlay is checked, because canPlay reads it.
        attached = true;
        // pendingEntity is not cleared here, so each later attach redraws and restarts the same
        // entity.
        if (canPlay() && pendingEntity != null) {
            setSVGAVideoEntity(pendingEntity);
            restartAnimation();
        }
        AppMethodBeat.o(1173);
    }


    @Override
    public void onDetachedFromWindow() {
        AppMethodBeat.i(1174);
        super.onDetachedFromWindow();
        if (a) {
            a(true);
        }
        // With attached false, canPlay stays false until the view is attached again.
        attached = false;
        AppMethodBeat.o(1174);
    }

    final boolean canPlay() {
        return attached && !paused;
    }

}
