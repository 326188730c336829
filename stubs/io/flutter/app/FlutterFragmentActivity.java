// Stand-in for Flutter's v1 io.flutter.app.FlutterFragmentActivity (the embedding is not served by any
// registry): an androidx FragmentActivity that creates its FlutterView in onCreate through the
// overridable createFlutterView (its own FlutterView when that gives null), shows it, and passes
// activity results, permission results and its end to the plugins' listeners.
package io.flutter.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;

public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterView flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterView = createFlutterView(this);
        if (flutterView == null) {
            flutterView = new FlutterView(this, null, createFlutterNativeView());
            flutterView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // An override may already have shown its view (and laid more views over it).
        if (flutterView.getParent() == null) {
            setContentView(flutterView);
        }
    }

    /** Overridable: the view to show; null lets this activity make its own. */
    public FlutterView createFlutterView(Context context) {
        return null;
    }

    /** Overridable: the engine for the view; null lets the view make its own. */
    public FlutterNativeView createFlutterNativeView() {
        return null;
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!flutterView.getPluginRegistry().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!flutterView.getPluginRegistry().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        if (flutterView != null) {
            FlutterNativeView nativeView = flutterView.getFlutterNativeView();
            if (!flutterView.getPluginRegistry().onViewDestroy(nativeView)) {
                nativeView.destroy();
            }
        }
        super.onDestroy();
    }
}
