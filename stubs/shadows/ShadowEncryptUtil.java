/*
 * Stand-in for libencrypt, the native library behind EncryptUtil (it can't be had): a Robolectric
 * shadow of the native methods the project's classes reach. It holds none of the library's keys
 * or values; it signs with HMAC-SHA256 and enciphers with AES under this file's own local key, so
 * that what it signs verifies and what it enciphers deciphers again.
 * Needs, in robolectric.properties: shadows=shadows.ShadowEncryptUtil and
 * instrumentedPackages=com.ximalaya.ting.android.encryptservice
 */
package shadows;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ximalaya.ting.android.encryptservice.EncryptUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.FileReader;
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

@Implements(value = EncryptUtil.class, isInAndroidSdk = false)
public class ShadowEncryptUtil {

    /** This stand-in's own key (random, made for it); every purpose derives its key from it. */
    private static final String LOCAL_KEY = "233acc37f0a5429548a610a17e8a5cdada16cb1353721161fd0c1b276be88ac1";

    // signWithMode: modes 0/2, 1, 3/4, 5, 6
    @Implementation
    protected String XTREcuuiJu(Context context, String[] keys, String[] values, int size) {
        return sign("mode0", join(keys, values, size));
    }

    @Implementation
    protected String PxJuWzQJvA(Context context, String[] keys, String[] values, int size) {
        return sign("mode1", join(keys, values, size));
    }

    @Implementation
    protected String inszwFtcfz(Context context, String[] keys, String[] values, int size) {
        return sign("mode3", join(keys, values, size));
    }

    @Implementation
    protected String XroyGTdBri(Context context, String[] keys, String[] values, int size) {
        return sign("mode5", join(keys, values, size));
    }

    @Implementation
    protected String asxkdreaLk(Context context, String[] keys, String[] values, int size) {
        return sign("mode6", join(keys, values, size));
    }

    // computeSignature: the joined parameter string
    @Implementation
    protected String PnCfrkXKUG(Context context, String params) {
        return sign("params", params);
    }

    // signature over a parameter map
    @Implementation
    public String kkNJCCObKx(Context context, Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                sorted.put(e.getKey(), e.getValue());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sign("map", sb.toString());
    }

    // encrypt / decrypt bytes
    @Implementation
    protected byte[] jjaOJgQplM(Context context, byte[] bytes) throws Exception {
        return encipher("bytes", bytes);
    }

    @Implementation
    protected byte[] vZqKDAmSii(Context context, byte[] bytes) throws Exception {
        return decipher("bytes", bytes);
    }

    // encryptString / decryptString
    @Implementation
    protected String QxTuBiWqER(Context context, String content) throws Exception {
        return encipherText("string", content);
    }

    @Implementation
    protected String fuvCsiTxhX(Context context, String content) throws Exception {
        return decipherText("string", content);
    }

    // encodeString / decodeString
    @Implementation
    protected String dTaZSkftcq(Context context, String data) {
        return encipherText("encode", data);
    }

    @Implementation
    protected String GvzhKmqFlX(Context context, String data) {
        return decipherText("encode", data);
    }

    // rc6 data of getRc6Data
    @Implementation
    public String eraDEFMzvM(Context context, String content) {
        return encipherText("rc6", content);
    }

    // a storage key derived from a name (16 hex characters)
    @Implementation
    public String kZLespPyav(Context context, String content) {
        return sign("key", content).substring(0, 16);
    }

    // device token: a digest of the device id and the package
    @Implementation
    protected String aNVxxlNglZ(Context context) {
        return sign("device", deviceText(context));
    }

    // device info sent with requests
    @Implementation
    public String cDIlDonLqy(Context context) {
        return encipherText("dinfo", deviceText(context) + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT);
    }

    // native device info
    @Implementation
    public String vpFbWFnAyY(Context context) {
        return encipherText("info", Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT);
    }

    // the pid tracing this process, 0 when none
    @Implementation
    public int lMgHDQvZlr(Context context) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("TracerPid:")) {
                    return Integer.parseInt(line.substring("TracerPid:".length()).trim());
                }
            }
        } catch (Exception e) {
            // no /proc: nothing traces
        }
        return 0;
    }

    /**
     * The signature signWithMode(params, mode) gives, for the server stand-ins that sign their
     * replies as the app's server does (it shares the key with the library).
     */
    public static String serverSignature(int mode, Map<String, String> params) {
        TreeMap<String, String> kept = new TreeMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey() != null && !e.getKey().isEmpty() && e.getValue() != null && !e.getValue().isEmpty()) {
                kept.put(e.getKey(), e.getValue());
            }
        }
        String joined = join(kept.keySet().toArray(new String[0]), kept.values().toArray(new String[0]), kept.size());
        String label = mode == 0 || mode == 2 ? "mode0" : mode == 3 || mode == 4 ? "mode3" : "mode" + mode;
        return sign(label, joined);
    }

    /**
     * What the app's server sends enciphered for decrypt (bytes) and decryptString (text) to undo,
     * e.g. a play URL's fileId and ep (it shares the key with the library).
     */
    public static byte[] serverEncipher(byte[] plain) {
        return encipher("bytes", plain);
    }

    public static String serverEncipherText(String plain) {
        return encipherText("string", plain);
    }

    private static String deviceText(Context context) {
        if (context == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return (androidId == null ? "" : androidId) + "|" + context.getPackageName();
    }

    /** The first size pairs, sorted by key, as k=v joined by &. */
    private static String join(String[] keys, String[] values, int size) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (int i = 0; i < size; i++) {
            sorted.put(keys[i], values[i]);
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
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(LOCAL_KEY.getBytes(StandardCharsets.UTF_8));
            return digest.digest(purpose.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String purpose, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key(purpose), "HmacSHA256"));
            byte[] out = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES-CBC; the random IV goes before the cipher text. */
    private static byte[] encipher(String purpose, byte[] plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key(purpose), 16), "AES"),
                    new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws IllegalArgumentException for data this stand-in did not encipher. */
    private static byte[] decipher(String purpose, byte[] data) {
        if (data == null || data.length < 32 || data.length % 16 != 0) {
            throw new IllegalArgumentException("not enciphered data");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key(purpose), 16), "AES"),
                    new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("not enciphered data", e);
        }
    }

    private static String encipherText(String purpose, String text) {
        return Base64.getEncoder().encodeToString(encipher(purpose, text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decipherText(String purpose, String text) {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("not enciphered data", e);
        }
        return new String(decipher(purpose, data), StandardCharsets.UTF_8);
    }
}
