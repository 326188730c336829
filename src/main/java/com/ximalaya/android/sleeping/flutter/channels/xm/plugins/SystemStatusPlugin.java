/*
 * Answers three Flutter method calls with device data: system info from DeviceUtil, the music
 * stream volume from AudioUtils, and free space on the data partition computed from StatFs.
 * methodNames lists the names this handler serves, and handle turns the incoming name into an
 * action code and then answers through result. The class keeps no state and attach does nothing,
 * so calls may come in any order.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.ximalaya.android.sleeping.flutter.channels.ChannelHandler;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.AudioUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reports system info, music volume, and free space on the data partition to Flutter.
 */
public final class SystemStatusPlugin implements ChannelHandler {
    @Override
    public List<String> methodNames() {
        // The i and o calls around each method body use the same number, and every return path of
        // handle reaches an o call with the number its i call used.
        AppMethodBeat.i(1552);
        // These strings must match the equals checks in handle exactly, because a name listed here
        // but not matched there never gets an action code.
        List<String> names = Arrays.asList("getSystemInfo", "getSystemVolume", "getAvailSpace");
        AppMethodBeat.o(1552);
        return names;
    }

    @Override
    public void handle(PluginRegistry.Registrar registrar, MethodCall methodCall, MethodChannel.Result result) {
        AppMethodBeat.i(1553);
        // The same hash-then-equals dispatch is used here. 65535 means no known method matched.
        char action = 65535;
        // A matching hash alone does not pick an action, because equals must confirm the name. A
        // different name that happens to share a hash therefore keeps 65535.
        int hashCode = methodCall.method.hashCode();
        if (hashCode != -1586400947) {
            if (hashCode != 344806259) {
                // A name whose hash matches none of the three constants skips every equals check
                // and keeps 65535.
                if (hashCode == 1019623583 && methodCall.method.equals("getSystemVolume")) {
                    action = 1;
                }
            } else if (methodCall.method.equals("getSystemInfo")) {
                action = 0;
            }
        } else if (methodCall.method.equals("getAvailSpace")) {
            action = 2;
        }
        if (action == 0) {
            // DeviceUtil builds the system info from the registrar's context, and that value goes
            // back to Flutter unchanged.
            result.success(DeviceUtil.getSystemInfo(registrar.context()));
            AppMethodBeat.o(1553);
        } else if (action != 1) {
            if (action == 2) {
                registrar.context();
                // free space on the data partition, in MB rounded to two decimals
                String absolutePath = Environment.getDataDirectory().getAbsolutePath();
                StatFs statFs = new StatFs(absolutePath);
                // The block count is widened to long before multiplying, so large partitions do
                // not overflow int. getBlockSizeLong only exists from API 18, so older devices use
                // getBlockSize.
                long availableBlocks = statFs.getAvailableBlocks();
                long availableBytes = (Build.VERSION.SDK_INT >= 18 ? statFs.getBlockSizeLong() : (long) statFs.getBlockSize()) * availableBlocks;
                // The byte count becomes a double before the division, so fractions of a megabyte
                // survive until the two-decimal rounding.
                double bytes = (double) availableBytes;
                // Locale.US forces a '.' decimal separator, which parseDouble requires. For
                // example, 262144 blocks of 4096 bytes give 1073741824 bytes, which is 1024.00 MB.
                result.success(Double.parseDouble(String.format(Locale.US, "%.2f", new Object[]{Double.valueOf(bytes / 1048576.0d)})));
            }
            AppMethodBeat.o(1553);
        } else {
            // The music stream volume is returned as AudioUtils reports it.
            result.success(AudioUtils.getMusicVolume(registrar.context()));
            AppMethodBeat.o(1553);
        }
    }

    /**
     * Nothing is set up when the handler is attached, because every call reads live system state
     * when it runs.
     */
    @Override
    public void attach(PluginRegistry.Registrar registrar) {
    }
}
