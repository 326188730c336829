/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, producing and reading
 * uppercase hex text. Each public operation first tries a password-based path: createKeySpec draws
 * a random 16-byte salt, a key is derived from the password and that salt, and the salt is stored
 * in front of the ciphertext so decrypt can rebuild the same key. If that path throws, both
 * operations fall back to a key from generateKeyBytes with no salt prefix. Callers in this package
 * pass deriveKeyString() as the password.
 */
package com.alipay.secure.common.core.util.crypto;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import com.alipay.b.a.a.util.StringUtils;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher operation.
 */
public final class AesCipher {
    /**
     * Seed text sampled by deriveKeyString; it is assigned only in the static initializer.
     */
    private static String keySeed;

    static {
        AppMethodBeat.i(75);
        keySeed = new String("");
        AppMethodBeat.o(75);
    }

    /**
     * Builds the key string from every fourth character of the seed.
     */
    public static String deriveKeyString() {
        AppMethodBeat.i(67);
        String result = new String();
        int len = keySeed.length();
        // Takes characters at indexes 0, 4, 8 and so on while i < len - 1; a 9-character seed
        // yields indexes 0 and 4 only, because 8 is not below 8, so the last character is never
        // taken.
        for (int i = 0; i < len - 1; i += 4) {
            result += keySeed.charAt(i);
        }
        AppMethodBeat.o(67);
        return result;
    }

    /**
     * Encrypt the content using the key derived by v.
     */
    public static String encrypt(String v, String clear) {
        AppMethodBeat.i(68);
        try {
            // A fresh random salt on every call means encrypting the same text twice gives
            // different output.
            PBEKeySpec spec = createKeySpec(v);
            byte[] plainText = clear.getBytes();
            // Any failure in key derivation jumps to the fallback path below instead of returning.
            byte[] keyBytes = SecretKeyFactory.getInstance("").generateSecret(spec).getEncoded();
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is a block-sized array of zero bytes, so decrypt can rebuild it without
            // storing it.
            byte[] ivParams = new byte[cipher.getBlockSize()];
            IvParameterSpec ivSpec = new IvParameterSpec(ivParams);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            byte[] salt = spec.getSalt();
            int outLen = cipher.getOutputSize(plainText.length);
            // Output layout is salt then ciphertext; a 5-byte input pads to one 16-byte block, so
            // the buffer holds 16 + 16 = 32 bytes and the hex text is 64 characters.
            ByteBuffer outBuf = ByteBuffer.allocate(salt.length + outLen);
            outBuf.put(salt);
            // doFinal writes right after the salt, because put advanced the buffer's position past
            // it.
            cipher.doFinal(ByteBuffer.wrap(plainText), outBuf);
            byte[] res = outBuf.array();
            String hex = toHex(res);
            AppMethodBeat.o(68);
            return hex;
        } catch (Exception ex) {
        }
        // The fallback output has no salt prefix and is just the ciphertext, matching the decrypt
        // fallback.
        try {
            byte[] keyBytes = generateKeyBytes(v.getBytes());
            byte[] result = aesEncrypt(keyBytes, clear.getBytes());
            String hex = toHex(result);
            AppMethodBeat.o(68);
            return hex;
        } catch (Exception ex) {
            AppMethodBeat.o(68);
            return null;
        }
    }

    /**
     * Builds a spec with the password, a 16-byte salt filled by nextBytes on a reflectively loaded
     * class, 10 iterations and a 128-bit key length.
     */
    private static PBEKeySpec createKeySpec(String v) {
        try {
            AppMethodBeat.i(72);
            Class c = Class.forName(new String(ByteCodec.decode("")));
            Object instance = c.newInstance();
            byte[] seed = new byte[16];
            Method nextBytes = c.getMethod("nextBytes", seed.getClass());
            nextBytes.setAccessible(true);
            nextBytes.invoke(instance, seed);
            PBEKeySpec  pBEKeySpec=new PBEKeySpec(v.toCharArray(), seed, 10, 128);
            AppMethodBeat.o(72);
            return pBEKeySpec;
        } catch (Throwable th) {
            // Rethrows the original throwable without wrapping it, so encrypt and decrypt see the
            // real exception and switch to their fallback.
            throw sneakyThrow(th);
        }
    }

    /**
     * Builds a 128-bit AES key from a seeded instance of a reflectively loaded class; decrypt's
     * fallback calls this with the same password bytes as encrypt's fallback.
     */
    private static byte[] generateKeyBytes(byte[] seed) {
        try {
            AppMethodBeat.i(70);
            KeyGenerator _generator = KeyGenerator.getInstance("AES");
			Class _cls = Class.forName(new String(ByteCodec.decode("")));
			Object _strong = _cls.getMethod("getInstance", new Class[]{String.class, String.class}).invoke(null, new Object[]{"", "Crypto"});
			Method _meth = _cls.getMethod("setSeed", new Class[]{seed.getClass()});
			_meth.setAccessible(true);
			_meth.invoke(_strong, new Object[]{seed});
            KeyGenerator.class.getMethod("init", new Class[]{Integer.TYPE, _cls}).invoke(_generator, new Object[]{Integer.valueOf(128), _strong});
            byte[] ir = _generator.generateKey().getEncoded();
            AppMethodBeat.o(70);
            return ir;
        } catch (Throwable ct) {
            throw sneakyThrow(ct);
        }
    }

    /**
     * Returns null instead of throwing on failure; encrypt then hands that null to toHex, which
     * turns it into an empty string.
     */
    private static byte[] aesEncrypt(byte[] key, byte[] clear) {
        AppMethodBeat.i(71);
        try {
            SecretKeySpec kspec = new SecretKeySpec(key, "AES");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] p = new byte[c.getBlockSize()];
            IvParameterSpec spec2 = new IvParameterSpec(p);
            c.init(Cipher.ENCRYPT_MODE, kspec, spec2);
            byte[] encrypted = c.doFinal(clear);
            AppMethodBeat.o(71);
            return encrypted;
        } catch (Throwable e) {
        }
        AppMethodBeat.o(71);
        return null;
    }

    /**
     * Decrypt the content using the key derived by v.
     */
    public static String decrypt(String v, String cipher) {
        AppMethodBeat.i(69);
        try {
            PBEKeySpec spec = createKeySpec(v);
            byte[] encryptedText = hexToBytes(cipher);
            byte[] result = null;
            // Only input longer than 16 bytes can hold a salt plus ciphertext; shorter input
            // leaves result null, which throws into the fallback.
            if (encryptedText.length > 16) {
                // The first 16 bytes are the salt written by encrypt; only the password is reused
                // from the freshly made spec, not its salt.
                byte[] encrypted = Arrays.copyOf(encryptedText, 16);
                PBEKeySpec pbeSpec = new PBEKeySpec(spec.getPassword(), encrypted, 10, 128);
                byte[] keyBytes = SecretKeyFactory.getInstance("").generateSecret(pbeSpec).getEncoded();
                SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
                Cipher ciphers = Cipher.getInstance("AES/CBC/PKCS5Padding");
                byte[] ivParams = new byte[ciphers.getBlockSize()];
                IvParameterSpec iv = new IvParameterSpec(ivParams);
                ciphers.init(Cipher.DECRYPT_MODE, key, iv);
                // A 64-character hex string gives 32 bytes, of which bytes 16 to 31 are decrypted.
                result = ciphers.doFinal(encryptedText, 16, encryptedText.length - 16);
            }
            if (result != null) {
                String s = new String(result);
                // Text that is not ASCII-printable is not returned here; control falls through to
                // the fallback attempt.
                if (StringUtils.isAsciiPrintable(s)) {
                    AppMethodBeat.o(69);
                    return s;
                }
            } else {
                throw new Exception();
            }
        } catch (Exception ignored) {
        }
        // The fallback treats the whole hex string as ciphertext with no salt; it returns null on
        // non-printable text or any error.
        try {
            byte[] keyBytes = generateKeyBytes(v.getBytes());
            byte[] encryptedText = hexToBytes(cipher);
            SecretKeySpec kspec = new SecretKeySpec(keyBytes, "AES");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] p = new byte[c.getBlockSize()];
            IvParameterSpec spec2 = new IvParameterSpec(p);
            c.init(Cipher.DECRYPT_MODE, kspec, spec2);
            byte[] result = c.doFinal(encryptedText);
            String s = new String(result);
            if (StringUtils.isAsciiPrintable(s)) {
                AppMethodBeat.o(69);
                return s;
            } else {
                AppMethodBeat.o(69);
                return null;
            }
        } catch (Exception e) {
            AppMethodBeat.o(69);
            return null;
        }
    }

    /**
     * The generic cast lets a checked throwable escape undeclared; the RuntimeException return
     * type lets callers write throw sneakyThrow(...) so the branch ends.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * A null array gives an empty string; each byte becomes two uppercase digits, high nibble
     * first, so byte -1 (0xFF) gives FF.
     */
    private static String toHex(byte[] buf) {
        AppMethodBeat.i(74);
        if (buf == null) {
            AppMethodBeat.o(74);
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        int i = 0;
        while (i < buf.length) {
            byte b = buf[i];
            result.append("0123456789ABCDEF".charAt(b >> 4 & 15)).append("0123456789ABCDEF".charAt(b & 15));
            i++;
        }
        String s = result.toString();
        AppMethodBeat.o(74);
        return s;
    }

    /**
     * Reads digit pairs; an odd-length string loses its last digit because length / 2 rounds down,
     * and "FF" becomes 255, stored as byte -1.
     */
    private static byte[] hexToBytes(String str) {
        AppMethodBeat.i(73);
        byte[] bytes = new byte[(str.length() / 2)];
        int i = 0;
        while (i < bytes.length) {
            bytes[i] = (byte) Integer.valueOf(str.substring(i * 2, (i * 2) + 2), 16).intValue();
            i++;
        }
        AppMethodBeat.o(73);
        return bytes;
    }
}
