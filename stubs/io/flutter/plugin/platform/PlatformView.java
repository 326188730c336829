// Stand-in for Flutter's io.flutter.plugin.platform.PlatformView (the embedding is not served by any
// registry): a native view that a PlatformViewFactory creates for the Dart side.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
