/*
 * Checks SignUtil.sign against an MD5 computed here by hand. Keys and values are lowercased,
 * entries are sorted by key and joined with &, and the secret string follows after a final &,
 * giving 32 lowercase hex digits.
 */
package com.ximalaya.android.sleeping.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignUtilTest {

    @Test
    public void signsTheSortedLowercasedParametersWithTheSecret() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("version", "2.1.0");
        params.put("Channel", "Huawei");
        params.put("empty", "");
        params.put("appId", "7");
        // The key with an empty value adds nothing but its separator, hence the && before version.
        String text = "appid=7&channel=huawei&&version=2.1.0&sign_secret_placeholder";
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // %032x keeps the leading zeros that BigInteger drops, so a digest starting with a zero
        // byte still gives 32 digits.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), SignUtil.sign(params));
    }
}
