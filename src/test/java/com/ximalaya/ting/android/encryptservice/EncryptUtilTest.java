/*
 * Checks EncryptUtil's signing, encoding and encryption, and DeviceTokenUtil's token, with
 * ShadowEncryptUtil registered and the package instrumented so the shadow applies. Each test takes
 * the singleton and initialises it with the Robolectric application first. Most checks compare the
 * outputs of paired calls rather than fixed values; only lengths are fixed.
 */
package com.ximalaya.ting.android.encryptservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import shadows.ShadowEncryptUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncryptUtil.class, instrumentedPackages = "com.ximalaya.ting.android.encryptservice")
public class EncryptUtilTest {

    /**
     * This is the shared singleton, so every test uses the same instance.
     */
    private EncryptUtil util;

    @Before
    public void setUp() {
        util = EncryptUtil.getInstance();
        // as OpenPlatform.initialize does: the library load must not fail without libencrypt
        util.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signedRequestCarriesSignatureOfItsParameters() {
        Map<String, String> params = new HashMap<>();
        params.put("device", "android");
        params.put("uid", "7");
        params.put("empty", "");
        // signWithMode both returns the signature and stores it in the given map under
        // "signature". Its expected length is 64 characters.
        String signature = util.signWithMode(params, 4);
        assertEquals(signature, params.get("signature"));
        assertEquals(64, signature.length());

        // the same parameters sign the same; an empty value is left out; another value or
        // another mode signs differently
        Map<String, String> same = new HashMap<>();
        same.put("uid", "7");
        same.put("device", "android");
        // This map has the opposite insertion order and no "empty" key, yet mode 3 gives the same
        // signature as mode 4 did. Mode 0 below does not.
        assertEquals(signature, util.signWithMode(same, 3));
        same.put("uid", "8");
        assertNotEquals(signature, util.signWithMode(same, 4));
        same.put("uid", "7");
        assertNotEquals(signature, util.signWithMode(same, 0));
    }

    @Test
    public void computeSignatureSkipsEmptyValuesAndEmptyMapGivesEmpty() {
        // An empty map yields the empty string rather than a signature.
        assertEquals("", util.computeSignature(new HashMap<String, String>()));
        Map<String, String> a = new HashMap<>();
        a.put("b", "2");
        a.put("a", "1");
        Map<String, String> withEmpty = new HashMap<>(a);
        withEmpty.put("0", "");
        // "0" sorts first, so leaving it out gives the same joined text
        assertEquals(util.computeSignature(a), util.computeSignature(withEmpty));
        // addSignature writes the entry into the map it is given.
        util.addSignature(a);
        assertNotNull(a.get("signature"));
    }

    @Test
    public void encodeAndEncryptRoundTripAndForeignDataIsRefused() {
        // The encoded text must differ from the input and decode back to it exactly.
        String encoded = util.encodeString("token=abc");
        assertNotEquals("token=abc", encoded);
        assertEquals("token=abc", util.decodeString(encoded));

        assertEquals("ep-value", util.decryptString(util.encryptString("ep-value")));
        byte[] data = {1, 2, 3, 4, 5};
        // Byte arrays get the same check: the ciphertext differs from {1,2,3,4,5} and decrypts
        // back to it.
        byte[] enc = util.encrypt(data);
        assertFalse(java.util.Arrays.equals(data, enc));
        assertTrue(java.util.Arrays.equals(data, util.decrypt(enc)));

        // decodeString of text that was never encoded throws (SecureStorage then keeps the raw value)
        try {
            util.decodeString("plain");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // decryptString catches the failure and answers null
        assertEquals(null, util.decryptString("plain"));
    }

    @Test
    public void deviceTokenIsStable() {
        // Two calls with the same context must return the same 64-character token. A null context
        // gives the empty string rather than an exception.
        String token = DeviceTokenUtil.getDeviceToken(RuntimeEnvironment.getApplication());
        assertEquals(64, token.length());
        assertEquals(token, DeviceTokenUtil.getDeviceToken(RuntimeEnvironment.getApplication()));
        assertEquals("", DeviceTokenUtil.getDeviceToken(null));
    }
}
