/*
 * Encrypts a string's UTF-8 bytes with an RSA public key supplied as Base64 X.509 text, using
 * PKCS#1 padding, and returns the ciphertext blocks joined together. Any exception, such as a key
 * that does not parse, makes it return null.
 */
package com.alipay.sdk.security;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密
 * 
 */
public final class RsaEncryptor {
	public static byte[] encryptRsa(final String content, final String publicKey) {
		AppMethodBeat.i(595);
		ByteArrayOutputStream writer = null;
		byte[] result = null;
		try {
			byte[] keyBytes = Base64Codec.decode(publicKey);
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey key = keyFactory.generatePublic(x509KeySpec);

			// 对数据加密
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);

			byte[] bytes = content.getBytes("UTF-8");
			// 分段加密
			int blockSize = cipher.getBlockSize();

			writer = new ByteArrayOutputStream();

			// Each chunk holds at most getBlockSize() bytes and gets its own doFinal call; with a
			// block size of 100, 250 bytes give chunks of 100, 100 and 50. Empty content gives an
			// empty array.
			for (int i = 0; i < bytes.length; i += blockSize) {
				if (i + blockSize < bytes.length) {
					writer.write(cipher.doFinal(bytes, i, blockSize));
				}
				else {
					writer.write(cipher.doFinal(bytes, i, bytes.length - i));
				}
			}
			result = writer.toByteArray();
		} catch (Exception e) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
		AppMethodBeat.o(595);
		return result;
	}
}
