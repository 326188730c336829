// Stand-in for Flutter's v1 io.flutter.plugin.common.PluginRegistry (the embedding is not served by
// any registry). Implemented by io.flutter.app.FlutterPluginRegistry.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;
import io.flutter.view.TextureRegistry;

public interface PluginRegistry {
    boolean hasPlugin(String key);

    /** A new Registrar for key; throws IllegalStateException when key is already in use. */
    Registrar registrarFor(String key);

    /**
     * Flutter's Registrar also has activeContext, publish and new-intent and user-leave-hint
     * listeners; this stub lacks them.
     */
    interface Registrar {
        Activity activity();

        /** The application context. */
        Context context();

        BinaryMessenger messenger();

        TextureRegistry textures();

        PlatformViewRegistry platformViewRegistry();

        FlutterView view();

        String lookupKeyForAsset(String asset);

        Registrar addActivityResultListener(ActivityResultListener listener);

        Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener);

        Registrar addViewDestroyListener(ViewDestroyListener listener);
    }

    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    interface ViewDestroyListener {
        boolean onViewDestroy(FlutterNativeView view);
    }
}
