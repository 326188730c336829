/*
 * Converts between byte arrays and standard Base64 text (A-Z, a-z, 0-9, '+', '/', with '='
 * padding), using two lookup tables that the static blocks build when the class is initialized.
 * encode packs every 3 bytes into 4 table characters and pads the final partial group. decode
 * drops whitespace, then reverses the mapping group by group and checks the padded last group
 * strictly. Both methods return null for null input, and decode also returns null for malformed
 * text rather than throwing.
 */
package com.alipay.sdk.security;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class Base64Codec {

	/**
	 * Maps a 6-bit value 0..63 to its Base64 character.
	 */
	private static final char[] encodeTable;
	/**
	 * Indexed by character code 0..127; holds the 6-bit value of each alphabet character and -1
	 * for every other character, including '='.
	 */
	private static final byte[] decodeTable;

	private static boolean isBase64Char(char c) {
		// The c < 128 test keeps non-ASCII characters from indexing past the 128-entry table.
		return c < 128 && decodeTable[c] != -1;
	}

	private static boolean isPadding(char c) {
		return c == '=';
	}

	/**
	 * 对字节进行Base64编码
	 */
	public static String encode(byte[] data) {
		AppMethodBeat.i(598);
		if (data == null) {
			AppMethodBeat.o(598);
			return null;
		}
		if (data.length * 8 == 0) {
			AppMethodBeat.o(598);
			return "";
		}
		// Example: 4 input bytes are 32 bits, so there is 1 full 24-bit group (dataSize) and 8
		// leftover bits, and allSize is 8 characters.
		int remainingBits = (data.length * 8) % 24; // 剩余的位
		int dataSize = (data.length * 8) / 24; // 数据大小
		int allSize = remainingBits == 0 ? dataSize * 4 : (dataSize + 1) * 4; // 总大小
		char encodedData[] = new char[allSize];
		int encodedIndex = 0;
		int dataIndex = 0;
		int b1, b2, b3;
		int d1, d2, d3, d4;
		for (int i = 0; i < dataSize; i++) {
			b1 = data[dataIndex++];
			b2 = data[dataIndex++];
			b3 = data[dataIndex++];

			// Bytes widen to int with sign extension, so a negative byte shifted right carries 1s
			// into its high bits; the XOR clears the ones that land inside the low byte and the
			// byte cast drops the rest. Example: b1 = -128 (0x80) shifts to -32, and after the XOR
			// with 0xc0 and the cast it is 0x20 = 32, the same as 0x80 >> 2 on the unsigned byte.
			d1 = b1 & ~0x7f; // 取出符号位
			d1 = (byte) (d1 == 0 ? b1 >> 2 : (b1 >> 2) ^ 0xc0); // 非负则右移2位，否则右移后异或（0xc0）去掉符号扩展

			d2 = b2 & ~0x7f;
			d2 = (byte) (d2 == 0 ? b2 >> 4 : (b2 >> 4) ^ 0xf0); // 取出前四位

			d3 = b3 & ~0x7f;
			d3 = (byte) (d3 == 0 ? b3 >> 6 : (b3 >> 6) ^ 0xfc); // 取出前两位
			d4 = b3 & 0x3f;

			// Worked case: 'M','a','n' (77, 97, 110) give indexes 19, 22, 5 and 46, which is
			// "TWFu".
			encodedData[encodedIndex++] = encodeTable[d1];
			encodedData[encodedIndex++] = encodeTable[((b1 & 3) << 4) | d2];
			encodedData[encodedIndex++] = encodeTable[((b2 & 0xf) << 2) | d3];
			encodedData[encodedIndex++] = encodeTable[d4];

		}
		// One leftover byte gives two characters (its top 6 bits, then its low 2 bits shifted up
		// with zero fill) plus "=="; two leftover bytes give three characters plus one '='.
		if (remainingBits == 8) { // 处理剩余的8位
			b1 = data[dataIndex];

			d1 = b1 & ~0x7f;
			d1 = (byte) (d1 == 0 ? b1 >> 2 : (b1 >> 2) ^ 0xc0);// 移动2位

			encodedData[encodedIndex++] = encodeTable[d1];
			encodedData[encodedIndex++] = encodeTable[(b1 & 3) << 4];// 上面的2位取出来，并左移4位（相对8位缺失了4位，因此填充）
			encodedData[encodedIndex++] = '=';
			encodedData[encodedIndex++] = '=';
		}
		else if (remainingBits == 16) { // 处理剩余的16位
			b1 = data[dataIndex++];
			b2 = data[dataIndex];

			d1 = b1 & ~0x7f;
			d1 = (byte) (d1 == 0 ? b1 >> 2 : (b1 >> 2) ^ 0xc0); // 取出前6位

			d2 = b2 & ~0x7f;
			d2 = (byte) (d2 == 0 ? b2 >> 4 : (b2 >> 4) ^ 0xf0); // 取出前4位

			encodedData[encodedIndex++] = encodeTable[d1];
			encodedData[encodedIndex++] = encodeTable[((b1 & 3) << 4) | d2];
			encodedData[encodedIndex++] = encodeTable[(b2 & 0xf) << 2]; // 须要填充2位
			encodedData[encodedIndex++] = '=';
		}

		String res = new String(encodedData);
		AppMethodBeat.o(598);
		return res;
	}

	/**
	 * 解码
	 */
	public static byte[] decode(String charString) {
		AppMethodBeat.i(599);
		if (charString == null) {
			AppMethodBeat.o(599);
			return null;
		}
		char[] chars = charString.toCharArray();
		// 检查并移除无效的字符
		int nLength = 0;
		if (chars != null) {
			char n[] = new char[chars.length];
			char c;
			boolean isValid;
			for (int i = 0, len = chars.length; i < len; i++) {
				c = chars[i];
				// Only space, CR, LF and tab are skipped here; any other character outside the
				// alphabet is kept and later makes the method return null.
				isValid = c == ' ' || c == '\r' || c == '\n' || c == '\t';
				if (isValid) {
					continue;
				}
				else {
					n[nLength] = chars[i];
					nLength++;
				}
			}
			chars = n;
		}

		int dataSize = nLength;
		// After whitespace is removed the length must be a multiple of 4; an empty or
		// all-whitespace string yields an empty array.
		if (dataSize % 4 != 0) {
			AppMethodBeat.o(599);
			return null;
		}
		dataSize /= 4;
		if (dataSize == 0) {
			byte res[] = new byte[0];
			AppMethodBeat.o(599);
			return res;
		}
		byte decodedData[] = new byte[dataSize * 3];
		int decodedIndex = 0;
		char c1, c2, c3, c4;
		byte b1, b2, b3, b4;
		int charsLength = 0;
		int i;
		// Every group but the last must be four alphabet characters, because '=' is accepted only
		// in the last group.
		for (i = 0; i < dataSize - 1; i++) { // 没有处理最后一组数据
			c1 = chars[charsLength++];
			if (isBase64Char(c1)) {
				c2 = chars[charsLength++];
				if (isBase64Char(c2)) {
					c3 = chars[charsLength++];
					if (isBase64Char(c3)) {
						c4 = chars[charsLength++];
						if (isBase64Char(c4)) {

							b1 = decodeTable[c1];
							b2 = decodeTable[c2];
							b3 = decodeTable[c3];
							b4 = decodeTable[c4];

							// Each character carries 6 bits: byte 1 is b1 plus the top 2 bits of
							// b2, byte 2 is the low 4 bits of b2 plus the top 4 of b3, and byte 3
							// is the low 2 bits of b3 plus b4; the byte cast drops bits shifted
							// above bit 7.
							decodedData[decodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
							decodedData[decodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
							decodedData[decodedIndex++] = (byte) (b3 << 6 | b4);
						}
						else { // it should be '='
							AppMethodBeat.o(599);
							return null;
						}
					}
					else {
						AppMethodBeat.o(599);
						return null;
					}
				}
				else {
					AppMethodBeat.o(599);
					return null;
				}
			}
			else {
				AppMethodBeat.o(599);
				return null;
			}
		}
		// 处理最后一组数据
		c1 = chars[charsLength++];
		if (isBase64Char(c1)) {
			c2 = chars[charsLength++];
			if (isBase64Char(c2)) {
				b1 = decodeTable[c1];
				b2 = decodeTable[c2];
				c3 = chars[charsLength++];
				c4 = chars[charsLength++];
				if (isBase64Char(c3) && isBase64Char(c4)) {
					b3 = decodeTable[c3];
					b4 = decodeTable[c4];

					decodedData[decodedIndex++] = (byte) (b1 << 2 | b2 >> 4); // 第一个字节的前6位可以由b1取出，后两位由b2的前两位构成
					decodedData[decodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
					decodedData[decodedIndex++] = (byte) (b3 << 6 | b4);

					AppMethodBeat.o(599);
					return decodedData;
				}
				// Two padding characters mean one output byte, and the 4 bits of b2 it does not
				// use must be zero, so "TQ==" gives 77 ('M') while "TR==" is rejected.
				if (isPadding(c3) && isPadding(c4)) {
					if ((b2 & 0xf) != 0) { // last 4 bits should be zero
						AppMethodBeat.o(599);
						return null;
					}
					// After the loop i is dataSize - 1 and decodedIndex is i * 3, so the full
					// groups are copied and the last byte goes right after them.
					byte tmp[] = new byte[i * 3 + 1];
					System.arraycopy(decodedData, 0, tmp, 0, i * 3);
					tmp[decodedIndex] = (byte) (b1 << 2 | b2 >> 4);
					AppMethodBeat.o(599);
					return tmp;
				}
				// One padding character means two output bytes, and the low 2 bits of b3 must be
				// zero; "TWE=" (19, 22, 4) gives 77 and 97, which is "Ma".
				if (!isPadding(c3) && isPadding(c4)) { // third should not be padding
					b3 = decodeTable[c3];
					if ((b3 & 0x3) != 0) { // last 2 bits should be zero
						AppMethodBeat.o(599);
						return null;
					}
					byte tmp[] = new byte[i * 3 + 2];
					System.arraycopy(decodedData, 0, tmp, 0, i * 3);
					tmp[decodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
					tmp[decodedIndex] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
					AppMethodBeat.o(599);
					return tmp;
				}

				// Any other mix, such as '=' followed by a letter, is rejected.
				AppMethodBeat.o(599);
				return null; // not padding
			}
		}
		// Reached when either of the first two characters of the last group is outside the
		// alphabet.
		AppMethodBeat.o(599);
		return null;
	}

	// 编码表
	static {
		encodeTable = new char[64];
		int k;
		for (k = 0; k <= 25; k++) {
			encodeTable[k] = (char) ('A' + k);
		}

		for (k = 26; k <= 51; k++) {
			encodeTable[k] = (char) ('a' + (k - 26));
		}

		for (k = 52; k <= 61; k++) {
			encodeTable[k] = (char) ('0' + (k - 52));
		}

		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}

	// 解码表
	static {
		decodeTable = new byte[128];
		for (int i = 0; i < 128; i++) {
			decodeTable[i] = -1;
		}
		for (int i = 'Z'; i >= 'A'; i--) {
			decodeTable[i] = (byte) (i - 'A');
		}
		for (int i = 'z'; i >= 'a'; i--) {
			decodeTable[i] = (byte) (i - 'a' + 26);
		}
		for (int i = '9'; i >= '0'; i--) {
			decodeTable[i] = (byte) (i - '0' + 52);
		}

		decodeTable['+'] = 62;
		decodeTable['/'] = 63;
	}

}
