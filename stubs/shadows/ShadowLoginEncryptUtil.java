/*
 * Stand-in for the native library behind LoginEncryptUtil (the login service's signing and
 * public-key encipherment), which can't be had: a Robolectric shadow of its native methods. It
 * holds none of the library's keys or values; it signs with HMAC-SHA256 and enciphers with AES
 * under this file's own local key, so that what it signs verifies and what it enciphers
 * deciphers again (the passport stand-in uses sign/decipher below to do both).
 * Needs, in robolectric.properties: shadows=shadows.ShadowLoginEncryptUtil and
 * instrumentedPackages=com.ximalaya.ting.android.loginservice
 */
package shadows;

import android.content.Context;

import com.ximalaya.ting.android.loginservice.LoginEncryptUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Implements(value = LoginEncryptUtil.class, isInAndroidSdk = false)
public class ShadowLoginEncryptUtil {

    /** This stand-in's own key (random, made for it); each purpose derives its key from it. */
    private static final String LOCAL_KEY = "9c4f1e0b7a2d4c58b3e6f1a2d9c07e5b41f8a36d2c9e0b7f5a1d3c8e6b2f4a09";

    @Implementation
    protected String createLoginParamSign(Context context, boolean isTest, Map<String, String> params) {
        return sign(isTest, params);
    }

    @Implementation
    protected String encryptByPublicKeyNative(String content) {
        if (content == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key("cipher"), "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected String getSignatureNative(Context context, Map<String, String> params) {
        return hmac("auth", joinSorted(params));
    }

    /** The request signature: HMAC over the sorted k=v pairs (signature itself and nulls left out). */
    public static String sign(boolean isTest, Map<String, String> params) {
        return hmac(isTest ? "login-test" : "login", joinSorted(params));
    }

    /** Deciphers what encryptByPublicKeyNative enciphered; null when it is not such a text. */
    public static String decipher(String text) {
        try {
            byte[] in = Base64.getDecoder().decode(text);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key("cipher"), "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    private static String joinSorted(Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null && !"signature".equals(e.getKey())) {
                    sorted.put(e.getKey(), e.getValue());
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static byte[] key(String purpose) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((LOCAL_KEY + ":" + purpose).getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(digest, 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmac(String purpose, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key(purpose), "HmacSHA256"));
            byte[] out = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
