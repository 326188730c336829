/*
 * Builds a PlatformWebView with id 7 on an activity-backed DartSide and a recording host, then
 * drives it from Dart over two channels. webview_7 serves the title bar, and platform_7 serves
 * show, hide and destroy. Clicks on the bar's share and back buttons are checked as method calls
 * sent to Dart. The host's log shows which host call each Dart command caused, and after destroy
 * no more calls reach Dart.
 */
package com.ximalaya.android.sleeping.flutter.channels.platformview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.android.sleep.R;
import com.ximalaya.android.sleeping.PlatformViewHost;
import com.ximalaya.android.sleeping.flutter.DartSide;
import com.ximalaya.android.sleeping.flutter.channels.platformview.webview.PlatformWebView;
import com.ximalaya.ting.android.hybridview.HybridEnv;

import io.flutter.plugin.common.DartListener;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.PluginRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The native web view overlay as a host stacks it: Dart shows, hides and destroys it, and its bar answers. */
@RunWith(RobolectricTestRunner.class)
public class PlatformWebViewTest {

    /** The host side the overlay talks to (MainActivity in the app): it keeps what it is asked. */
    private static final class Host implements PlatformViewHost {
        /**
         * Log of apply, capture and dispose requests in order, compared as a whole at the end.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Only one view is kept, so getViewCount is 0 or 1 and isViewAttached matches this view's
         * id alone.
         */
        PlatformView view;

        @Override
        public void attachView(PlatformView platformView) {
            view = platformView;
        }

        @Override
        public boolean isViewAttached(int viewId) {
            return view != null && view.getId() == viewId;
        }

        @Override
        public boolean applyViewParams(int viewId, Map<String, Object> params) {
            calls.add("apply " + viewId + " " + params);
            // Always accepts the parameters; the test only checks what was passed.
            return true;
        }

        @Override
        public void disposeView(int viewId) {
            calls.add("dispose " + viewId);
        }

        @Override
        public int getViewCount() {
            return view == null ? 0 : 1;
        }

        @Override
        public Bitmap captureView(int viewId) {
            calls.add("capture " + viewId);
            // Returns a small 4 by 3 bitmap as the captured image; the test checks only that
            // capture was asked for.
            return Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        }
    }

    @Test
    public void dartDrivesTheOverlayAndItsTitleBar() {
        // The hybrid environment gets its application and app name before the view is built.
        HybridEnv.setApplication(RuntimeEnvironment.getApplication());
        HybridEnv.setAppName("iting(main)/1.0.0/android_1/dk");
        // A real activity, set up through its lifecycle, so the registrar handed to the view
        // carries it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DartSide dart = new DartSide(activity);
        final List<String> invoked = new ArrayList<>();
        // Replaces DartSide itself as listener, so events are no longer recorded, and calls the
        // view makes to Dart are logged as channel:method.
        dart.messenger.setDartListener(new DartListener() {
            @Override
            public void onInvokeMethod(String channel, MethodCall call) {
                invoked.add(channel + ":" + call.method);
            }
        });
        PluginRegistry.Registrar registrar = dart.view.getPluginRegistry().registrarFor("xm");
        Host host = new Host();
        Map<String, Object> params = new HashMap<>();
        // showTitleBar 2 and a title are the creation params; the title text is checked right
        // after construction.
        params.put("showTitleBar", 2);
        params.put("title", "Sleep");
        // The id 7 shows up in both channel names, webview_7 and platform_7.
        PlatformWebView view = new PlatformWebView(registrar, host, 7, params);
        host.attachView(view);
        TextView title = view.findViewById(R.id.title);
        assertEquals("Sleep", title.getText().toString());

        // setTitle and showShare both reply
        assertEquals(null, dart.call("plugins.flutter.io/webview_7", "setTitle", "Night"));
        assertEquals("Night", title.getText().toString());
        View share = view.findViewById(R.id.share);
        // The share button starts hidden until Dart calls showShare with true.
        assertEquals(View.GONE, share.getVisibility());
        assertEquals(null, dart.call("plugins.flutter.io/webview_7", "showShare", true));
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        view.findViewById(R.id.back).performClick();
        assertEquals(List.of("plugins.flutter.io/webview_7:share", "plugins.flutter.io/webview_7:back"), invoked);

        Map<String, Object> layout = Collections.singletonMap("layout", (Object) Collections.singletonMap("top", 10));
        // show hands the inner layout map to the host, logged as apply 7 {top=10}.
        assertEquals(null, dart.call("plugins.flutter.io/platform_7", "show", layout));
        // hide captures the view through the host and replies with its id and a texture id of type
        // Long.
        Map<?, ?> hidden = (Map<?, ?>) dart.call("plugins.flutter.io/platform_7", "hide", null);
        assertEquals(7, hidden.get("id"));
        assertTrue(hidden.get("textureId") instanceof Long);
        // destroy makes the host dispose view 7.
        assertEquals(null, dart.call("plugins.flutter.io/platform_7", "destroy", null));
        assertEquals(List.of("apply 7 {top=10}", "capture 7", "dispose 7"), host.calls);
        // once destroyed, the bar's clicks reach Dart no more
        share.performClick();
        // Still only the two calls made before destroy.
        assertEquals(2, invoked.size());
    }
}
