// Stand-in for Flutter's v1 io.flutter.app.FlutterPluginRegistry (the embedding is not served by any
// registry): hands out one Registrar per key, keeps the listeners the plugins add, and is told by
// FlutterFragmentActivity of activity results, permission results and the view's end.
package io.flutter.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.plugin.platform.PlatformViewRegistryImpl;
import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;
import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlutterPluginRegistry implements PluginRegistry {
    private final Context context;
    private final Activity activity;
    private final FlutterView view;
    private final FlutterNativeView nativeView;
    private final PlatformViewRegistryImpl platformViewRegistry;
    private final Set<String> keys = new HashSet<>();
    private final List<ActivityResultListener> activityResultListeners = new ArrayList<>();
    private final List<RequestPermissionsResultListener> permissionsResultListeners = new ArrayList<>();
    private final List<ViewDestroyListener> viewDestroyListeners = new ArrayList<>();

    public FlutterPluginRegistry(Context context, FlutterView view, FlutterNativeView nativeView) {
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.view = view;
        this.nativeView = nativeView;
        this.platformViewRegistry = new PlatformViewRegistryImpl(context);
    }

    @Override
    public boolean hasPlugin(String key) {
        return keys.contains(key);
    }

    @Override
    public Registrar registrarFor(String key) {
        if (!keys.add(key)) {
            throw new IllegalStateException("Plugin key " + key + " is already in use");
        }
        return new KeyRegistrar();
    }

    /** Host side: the factories the plugins registered, to create platform views by type. */
    public PlatformViewRegistryImpl getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    /** True when a listener took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener listener : new ArrayList<>(activityResultListeners)) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    /** True when a listener took the result. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (RequestPermissionsResultListener listener : new ArrayList<>(permissionsResultListeners)) {
            if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return true;
            }
        }
        return false;
    }

    /** Tells every view-destroy listener; true when one of them keeps the native view. */
    boolean onViewDestroy(FlutterNativeView view) {
        boolean retained = false;
        for (ViewDestroyListener listener : new ArrayList<>(viewDestroyListeners)) {
            if (listener.onViewDestroy(view)) {
                retained = true;
            }
        }
        return retained;
    }

    private final class KeyRegistrar implements Registrar {
        @Override
        public Activity activity() {
            return activity;
        }

        @Override
        public Context context() {
            return context.getApplicationContext();
        }

        @Override
        public BinaryMessenger messenger() {
            return nativeView;
        }

        @Override
        public TextureRegistry textures() {
            return view;
        }

        @Override
        public PlatformViewRegistry platformViewRegistry() {
            return platformViewRegistry;
        }

        @Override
        public FlutterView view() {
            return view;
        }

        @Override
        public String lookupKeyForAsset(String asset) {
            // Flutter packs the app's assets under flutter_assets/ in the APK's assets.
            return "flutter_assets/" + asset;
        }

        @Override
        public Registrar addActivityResultListener(ActivityResultListener listener) {
            activityResultListeners.add(listener);
            return this;
        }

        @Override
        public Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
            permissionsResultListeners.add(listener);
            return this;
        }

        @Override
        public Registrar addViewDestroyListener(ViewDestroyListener listener) {
            viewDestroyListeners.add(listener);
            return this;
        }
    }
}
