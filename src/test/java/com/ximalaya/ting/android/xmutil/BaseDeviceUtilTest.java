/*
 * Checks BaseDeviceUtil's channel lookup, UUID generation and user agent on a Robolectric
 * application. The channel is kept in static state, so the test clears it with
 * setChannelInApk(null) before setting a provider. The UUID tests write ANDROID_ID through
 * Settings.Secure and grant phone-state permission to steer which source the id is derived from.
 */
package com.ximalaya.ting.android.xmutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BaseDeviceUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void channelComesFromTheProviderTheAppSetsAndIsKept() {
        BaseDeviceUtil.setChannelInApk(null);
        // as OpenPlatform.initialize sets it
        final int[] asked = {0};
        BaseDeviceUtil.setChannelProvider(new ChannelProvider() {
            @Override
            public String getChannel() {
                asked[0]++;
                return "and-sleep";
            }
        });
        assertEquals("and-sleep", BaseDeviceUtil.getChannelInApk(context));
        assertEquals("and-sleep", BaseDeviceUtil.getChannelInApk(context));
        assertEquals(1, asked[0]);

        // With both the kept channel and the provider cleared, the lookup falls back to default.
        BaseDeviceUtil.setChannelInApk(null);
        BaseDeviceUtil.setChannelProvider(null);
        assertEquals("default", BaseDeviceUtil.getChannelInApk(context));
    }

    @Test
    public void uuidFollowsTheAndroidIdAndSkipsListedBadIds() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        String first = BaseDeviceUtil.generateUUID(context);
        assertEquals(first, BaseDeviceUtil.generateUUID(context));

        // This id counts as unusable: two calls return different values, so no stable id is
        // derived from it.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertNotEquals(BaseDeviceUtil.generateUUID(context), BaseDeviceUtil.generateUUID(context));
    }

    @Test
    public void withoutAUsableAndroidIdTheUuidFollowsTheImeiWhenPhoneStateIsGranted() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");

        // The expected value is the name-based (version 3, MD5) UUID of the IMEI's UTF-8 bytes.
        String expected = UUID.nameUUIDFromBytes("860000000000001".getBytes(StandardCharsets.UTF_8)).toString();
        assertEquals(expected, BaseDeviceUtil.generateUUID(context));
    }

    @Test
    public void userAgentNamesVersionModelAndApiLevel() {
        // Clearing the kept agent forces it to be built again.
        BaseDeviceUtil.mUserAgent = "";
        String ua = BaseDeviceUtil.getUserAgent(context);
        assertTrue(ua, ua.startsWith("ting_") && ua.endsWith(",Android" + android.os.Build.VERSION.SDK_INT + ")"));
    }
}
