/*
 * Runs one Flutter platform view. The constructor opens a method channel for this view's id,
 * getView hands Flutter an SvgViewImpl and schedules a pass that makes the host window's
 * background transparent, and dispose drops the view and parser references. The only handled call,
 * setUrl, accepts asset paths. It stores the resolved asset key on the view, then loads from
 * whichever source the view holds. Loading uses the view's own parser field, not the parser
 * created here.
 */
package com.ximalaya.android.sleeping.flutter.channels.svg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;

import com.opensource.svgaplayer.i;
import com.ximalaya.android.sleeping.flutter.channels.svg.svgaplayer.SvgViewImpl;
import com.ximalaya.android.sleeping.flutter.channels.svg.svgaplayer.FileParseListener;
import com.ximalaya.android.sleeping.flutter.channels.svg.svgaplayer.UrlParseListener;
import com.ximalaya.android.sleeping.flutter.channels.svg.svgaplayer.AssetParseListener;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class SvgPlatformView implements MethodChannel.MethodCallHandler, PlatformView {
    private SvgViewImpl svgView;
    private final Context context;
    private MethodChannel channel;
    private final PluginRegistry.Registrar registrar;
    private i parser;
    private boolean active = true;

    SvgPlatformView(Context context, BinaryMessenger messenger, int id, PluginRegistry.Registrar registrar) {
        AppMethodBeat.i(1737);
        this.context = context;
        this.svgView = new SvgViewImpl(context);
        this.registrar = registrar;
        // The id suffix gives each view instance its own channel, so the Dart side must use the
        // same name and id to reach this view.
        channel = new MethodChannel(messenger, "XMSVGAPlayer/" + id);
        channel.setMethodCallHandler(this);
        parser = new i(context);
        AppMethodBeat.o(1737);
    }

    @Override
    public View getView() {
        AppMethodBeat.i(1738);
        // post defers the walk until after this call returns, when Flutter may have added the view
        // to a parent; with no parent the helper simply returns.
        svgView.post(this::makeWindowTransparent);
        AppMethodBeat.o(1738);
        return svgView;
    }

    @Override
    public void dispose() {
        // Once these are null, a later setUrl with an asset path throws inside onMethodCall's try
        // and is reported as an error.
        svgView = null;
        parser = null;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        AppMethodBeat.i(1739);
        // Method names other than setUrl fall through the switch without any call on result.
        switch (methodCall.method) {
            case "setUrl": {
                // The early return repeats the closing AppMethodBeat call because the one at the
                // end of the method is skipped.
                if (!methodCall.hasArgument("url")) {
                    result.error("-1", "no url", null);
                    AppMethodBeat.o(1739);
                    return;
                }
                // A url key with a null value makes startsWith throw, and the outer catch sends an
                // error carrying the exception message.
                String url = (String) methodCall.argument("url");
                try {
                    // Only Flutter asset paths pass: "assets/a.svga" is resolved through the
                    // registrar, while a plain file path gets the unsupported url error.
                    if (url.startsWith("assets/")) {
                        url = registrar.lookupKeyForAsset(url);
                        // Only assetName changes here, so a localSvgFile or url already on the
                        // view still wins over this asset under the order below.
                        svgView.setmAssetName(url);
                        // A local file takes precedence over a URL, which takes precedence over an asset.
                        try {
                            if (!TextUtils.isEmpty(svgView.localSvgFile)) {
                                File file = new File(svgView.localSvgFile);
                                // A missing file starts no load, yet the call still reports
                                // success.
                                if (!file.exists()) {
                                    if (svgView.playCallback != null) {
                                        // The play callback has no failure method, so the message goes unused.
                                        new StringBuilder("file ").append(svgView.localSvgFile).append(" not exist");
                                    }
                                } else {
                                    svgView.parser.a(file, new FileParseListener(svgView));
                                }
                            } else if (svgView.url != null) {
                                svgView.parser.a(svgView.url, new UrlParseListener(svgView));
                            } else if (!TextUtils.isEmpty(svgView.assetName)) {
                                svgView.parser.a(svgView.assetName, new AssetParseListener(svgView));
                            }
                        } catch (Exception e) {
                            // Failures while starting the load are only printed, and Flutter still
                            // receives success.
                            e.printStackTrace();
                        }
                        result.success(null);
                    } else {
                        result.error("-1", "unsupported url", null);
                    }
                } catch (Exception e) {
                    result.error("-1", e.getMessage(), null);
                    AppMethodBeat.o(1739);
                    return;
                }
                break;
            }
        }
        AppMethodBeat.o(1739);
    }


    /**
     * Climbs to the topmost ViewParent, reflectively calls that object's own declared getView,
     * reads the mWindow field of the result and clears the Window background. getDeclared* only
     * see members of the exact runtime class, so any mismatch throws, is printed and leaves the
     * window unchanged.
     */
    private void makeWindowTransparent() {
        AppMethodBeat.i(1740);
        try {
            ViewParent viewParent = svgView.getParent();
            if (viewParent == null) {
                AppMethodBeat.o(1740);
                return;
            }

            while (viewParent.getParent() != null) {
                viewParent = viewParent.getParent();
            }
            Method method = viewParent.getClass().getDeclaredMethod("getView");
            Object object = method.invoke(viewParent);
            Class<?> viewClass = object.getClass();
            Field field = viewClass.getDeclaredField("mWindow");
            field.setAccessible(true);

            final Window window = (Window) field.get(object);
            field.setAccessible(false);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AppMethodBeat.o(1740);
    }

}
