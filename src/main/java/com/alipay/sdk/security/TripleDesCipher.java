/*
 * Triple DES in CBC mode with PKCS5 padding, keyed from a string's default-charset bytes. Both
 * directions use the same fixed IV of eight zero bytes, so output from encryptDesede decrypts with
 * decryptDesede. encryptToBase64 wraps encryption by encoding the ciphertext as Base64 text, and
 * decryptFromBase64 decodes Base64 text before decrypting. Every method returns null instead of
 * throwing.
 */
package com.alipay.sdk.security;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class TripleDesCipher {

	/**
	 * Shared by both byte-array methods; encryption and decryption must use the same value.
	 */
	private static String transformation = "DESede/CBC/PKCS5Padding";

	/**
	 * Desede 加密
	 */
	public static byte[] encryptDesede(String keybyte, byte[] src) {
		AppMethodBeat.i(600);
		try {
			SecretKeySpec secretKeySpec = new SecretKeySpec(keybyte.getBytes(), "DESede");
			IvParameterSpec iv = new IvParameterSpec(new byte[8]);
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
			byte[] result = cipher.doFinal(src);
			AppMethodBeat.o(600);
			return result;
		}
		catch (Exception e) {
		}
		AppMethodBeat.o(600);
		return null;
	}

	/**
	 * Desede 解密
	 */
	public static byte[] decryptDesede(String keybyte, byte[] src) {
		AppMethodBeat.i(601);
		try {

			SecretKeySpec secretKeySpec = new SecretKeySpec(keybyte.getBytes(), "DESede");
			IvParameterSpec iv = new IvParameterSpec(new byte[8]);

			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);

			byte[] result = cipher.doFinal(src);
			AppMethodBeat.o(601);
			return result;
		}
		catch (Exception e) {
		}
		AppMethodBeat.o(601);
		return null;
	}

	public static String encryptToBase64(String key, String srcString) {
		AppMethodBeat.i(602);
		String resultString = null;

		try {
			// If encryptDesede returns null, Base64Codec.encode(null) also returns null.
			byte[] result = encryptDesede(key, srcString.getBytes());
			resultString = Base64Codec.encode(result);
		}
		catch (Exception e) {
		}
		AppMethodBeat.o(602);
		return resultString;
	}

	public static String decryptFromBase64(String key, String cryptString) {
		AppMethodBeat.i(603);
		String resultString = null;

		try {
			byte[] cryptBytes = Base64Codec.decode(cryptString);
			byte[] result = decryptDesede(key, cryptBytes);
			// A null from decryptDesede makes new String throw, and the catch turns that into a
			// null result; the text uses the default charset.
			resultString = new String(result);
		}
		catch (Exception e) {
		}
		AppMethodBeat.o(603);
		return resultString;
	}

}
