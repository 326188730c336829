/*
 * Encrypts a string's UTF-8 bytes to Base64 DES ciphertext, or decrypts Base64 ciphertext back to
 * a string, as chosen by mode; any exception makes it return null.
 */
package com.alipay.sdk.security;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密
 * 
 */
public final class DesCipher {

	public static String desCrypt(int mode, String content, String key) {
		AppMethodBeat.i(604);
		try {
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(mode, keySpec);
			byte[] finalBytes = cipher.doFinal(mode == Cipher.DECRYPT_MODE ? Base64Codec.decode(content) : content
					.getBytes("UTF-8"));
			// The key bytes and the decrypted text both use the platform default charset, not
			// UTF-8.
			String encryptedResult = mode == Cipher.DECRYPT_MODE ? new String(finalBytes) : Base64Codec
					.encode(finalBytes);
			AppMethodBeat.o(604);
			return encryptedResult;
		} catch (Exception e) {
			AppMethodBeat.o(604);
			return null;
		}
	}
}
