/*
 * Encrypts a UTF-8 string with an RC6-style block cipher keyed by a 32-character seed and returns
 * the result Base64-encoded. Prga turns the seed into a stream of ints, and each 16-byte block
 * draws its own round count and round keys from that stream. Blocks must therefore be processed in
 * order, and decryption must replay the same stream from the same seed in the same block order.
 */
package com.ximalaya.ting.android.xmriskdatacollector.util;

import com.ximalaya.ting.android.xmriskdatacollector.util.encoder.Base64Encoder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class Rc6Util2 {

    /**
     * Rotates the four words one place toward index 0 after each cipher round; orderRightMove
     * undoes it.
     */
    private static void orderLeftMove(int[] word) {
        int temp = word[0];
        word[0] = word[1];
        word[1] = word[2];
        word[2] = word[3];
        word[3] = temp;
    }

    private static void orderRightMove(int[] word) {
        int temp = word[3];
        word[3] = word[2];
        word[2] = word[1];
        word[1] = word[0];
        word[0] = temp;
    }

    private static void rc6Encrypt4Bytes(int[] inputString, Prga prga) {
        AppMethodBeat.i(2496);
        // Java's % keeps the sign of a negative int, so re ranges from 3 to 21 rounds. s holds
        // 2*re+4 keys, so each block consumes 2*re+5 values from prga.
        int re = prga.getRandom() % 10 + 12;
        int[] s = new int[2 * re + 4];
        for (int i = 0; i < s.length; i++) {
            s[i] = prga.getRandom();
        }

        inputString[1] += s[0];
        inputString[3] += s[1];
        for (int i = 1; i <= re; i++) {
            // t and u come from words 1 and 3 through x*(2x+1) and a rotation by 5. Int overflow
            // wraps, and the decrypt side reproduces it exactly.
            int t = leftCircuMove(inputString[1] * (2 * inputString[1] + 1), 5);
            int u = leftCircuMove(inputString[3] * (2 * inputString[3] + 1), 5);
            inputString[0] = leftCircuMove(inputString[0] ^ t, u) + s[2 * i];
            inputString[2] = leftCircuMove(inputString[2] ^ u, t) + s[2 * i + 1];
            orderLeftMove(inputString);
        }
        inputString[0] += s[2 * re + 2];
        inputString[2] += s[2 * re + 3];
        AppMethodBeat.o(2496);
    }

    /**
     * Undoes rc6Encrypt4Bytes step by step in reverse. It must draw the same re and s from prga,
     * and it uses the keys from s[2*re+3] backward.
     */
    private static void rc6Decrypt4Bytes(int[] inputString, Prga prga) {
        AppMethodBeat.i(2497);
        int re = prga.getRandom() % 10 + 12;
        int s[] = new int[2 * re + 4];
        for (int i = 0; i < s.length; i++) {
            s[i] = prga.getRandom();
        }
        inputString[2] -= s[2 * re + 3];
        inputString[0] -= s[2 * re + 2];
        // The rotation comes first here because encryption rotated last. t and u can be recomputed
        // because the round left words 1 and 3 unchanged.
        for (int i = re; i > 0; i--) {
            orderRightMove(inputString);
            int t = leftCircuMove(inputString[1] * (2 * inputString[1] + 1), 5);
            int u = leftCircuMove(inputString[3] * (2 * inputString[3] + 1), 5);
            inputString[0] = rightCircuMove(inputString[0] - s[2 * i], u) ^ t;
            inputString[2] = rightCircuMove(inputString[2] - s[2 * i + 1], t) ^ u;
        }
        inputString[1] -= s[0];
        inputString[3] -= s[1];
        AppMethodBeat.o(2497);
    }

    private static void byte2int(int[] word, byte[] str) {
        /*byte数组每四个位合成int*/
        for (int i = 0; i < word.length; i++) {
            // Bytes are packed little-endian: 01 02 03 04 gives 0x04030201. str must hold at least
            // 4*word.length bytes.
            int a = (int) ((str[i * 4] & 0xff) | ((str[i * 4 + 1] & 0xff) << 8)
                    | ((str[i * 4 + 2] & 0xff) << 16) | ((str[i * 4 + 3] & 0xff) << 24));
            word[i] = a;
        }
    }

    private static void int2Byte(int word[], byte[] str) {
        for (int i = 0; i < word.length; i++) {
            str[i * 4 + 3] = (byte) ((word[i] >> 24) & 0xff);
            str[i * 4 + 2] = (byte) ((word[i] >> 16) & 0xff);
            str[i * 4 + 1] = (byte) ((word[i] >> 8) & 0xff);
            str[i * 4 + 0] = (byte) (word[i] & 0xff);
        }
    }

    private static byte[] rc6EncrpytStr(byte[] input, Prga prga) {
        AppMethodBeat.i(2498);
        int length = input.length;
        // diff is always 1 to 16. A 5-byte input gets 11 pad bytes of value 11, and a 16-byte
        // input gets a whole extra block of sixteen 16s, so the last byte always gives the pad
        // length.
        int diff = 16 * (length / 16 + 1) - length;
        int len16 = length + diff;
        byte[] byteInput = new byte[len16];
        int[] intInput = new int[len16 / 4];
        System.arraycopy(input, 0, byteInput, 0, length);

        for (; length < byteInput.length; length++) {
            byteInput[length] = (byte) diff;
        }
        byte2int(intInput, byteInput);
        int t[] = new int[4];
        for (int i = 0; i < intInput.length; i = i + 4) {
            System.arraycopy(intInput, i, t, 0, 4);
            rc6Encrypt4Bytes(t, prga);
            System.arraycopy(t, 0, intInput, i, 4);
        }
        int2Byte(intInput, byteInput);
        AppMethodBeat.o(2498);
        return byteInput;
    }

    /**
     * Reverses rc6EncrpytStr. The input must be whole 16-byte blocks, and the last decrypted byte
     * must give a pad length whose bytes all equal it; otherwise the same exception is thrown.
     */
    private static byte[] rc6DecryptStr(byte[] input, Prga prga) throws Exception {
        AppMethodBeat.i(2499);
        if (input.length % 16 != 0) {
            Exception ex = new Exception("RC6: decrypt str is illegal");
            AppMethodBeat.o(2499);
            throw ex;
        }
        int len = input.length;
        int t[] = new int[4];
        int[] intInput = new int[len / 4];
        byte2int(intInput, input);
        for (int i = 0; i < intInput.length; i += 4) {
            System.arraycopy(intInput, i, t, 0, 4);
            rc6Decrypt4Bytes(t, prga);
            System.arraycopy(t, 0, intInput, i, 4);
        }
        byte[] tmpRes = new byte[len];
        int2Byte(intInput, tmpRes);
        // The byte is signed, so values 0x80 and above arrive negative and fail the range check.
        int fillNum = tmpRes[len - 1];
        if (fillNum > 16 || fillNum < 0) {
            Exception ex = new Exception("RC6: decrypt str is illegal");
            AppMethodBeat.o(2499);
            throw ex;
        }
        int trueLen = len - fillNum;
        for (int i = trueLen; i < len; i++) {
            if (tmpRes[i] != fillNum) {
                Exception ex = new Exception("RC6: decrypt str is illegal");
                AppMethodBeat.o(2499);
                throw ex;
            }
        }
        byte[] res = new byte[trueLen];
        System.arraycopy(tmpRes, 0, res, 0, trueLen);
        AppMethodBeat.o(2499);
        return res;
    }

    public static String rc6Encrypt(String input, String seed) throws Exception {
        AppMethodBeat.i(2500);
        // A null or empty input or seed is rejected before the seed length is checked. Prga reads
        // only the first 32 bytes of the seed's default-charset encoding.
        if (null == input || null == seed || 0 == input.length() || 0 == seed.length()) {
            IllegalArgumentException ex = new IllegalArgumentException("Input or Seed can't be null");
            AppMethodBeat.o(2500);
            throw ex;
        } else if (seed.length() != 32) {
            IllegalArgumentException ex = new IllegalArgumentException("Seed is illegal");
            AppMethodBeat.o(2500);
            throw ex;
        }
        Prga prga = new Prga(seed.getBytes());
        byte[] res = rc6EncrpytStr(input.getBytes("UTF-8"), prga);
        String resString = null;
        Base64Encoder encoder = new Base64Encoder();
        byte[] retd = encoder.encode(res);
        // Line breaks in the encoder's output are removed so the result is a single line.
        resString = new String(retd).replaceAll("\r|\n", "");
        AppMethodBeat.o(2500);
        return resString;
    }

    private static int leftCircuMove(int a, int b) {
        // Only the low five bits of b count, so a shift of 37 rotates by 5. A shift of 0 returns a
        // unchanged, because Java masks a 32-bit shift to 0.
        b &= 0x1f;
        return ((a >> (32 - b)) & ((1 << b) - 1)) | (a << b);
    }

    private static int rightCircuMove(int a, int b) {
        b &= 0x1f;
        return ((a >> b) & ((1 << (32 - b)) - 1)) | (a << (32 - b));
    }


    /**
     * A generator over eight words that hands them out in order. Once all eight are used,
     * getRandom remixes them in place, each from five words, a comparison bit and a rotation by
     * another word, and restarts at index 0.
     */
    static class Prga {
        private int idx;
        private int[] array;

        int getRandom() {
            AppMethodBeat.i(2297);
            if (idx == 8) {
                array[0] = array[0] ^ leftCircuMove((array[6] + array[7] + array[0] + array[1] + array[2] + (array[5] > array[3] ? 0 : 1)), array[4]);
                array[1] = array[1] ^ leftCircuMove((array[7] + array[0] + array[1] + array[2] + array[3] + (array[6] > array[4] ? 0 : 1)), array[5]);
                array[2] = array[2] ^ leftCircuMove((array[0] + array[1] + array[2] + array[3] + array[4] + (array[7] > array[5] ? 0 : 1)), array[6]);
                array[3] = array[3] ^ leftCircuMove((array[1] + array[2] + array[3] + array[4] + array[5] + (array[0] > array[6] ? 0 : 1)), array[7]);
                array[4] = array[4] ^ leftCircuMove((array[2] + array[3] + array[4] + array[5] + array[6] + (array[1] > array[7] ? 0 : 1)), array[0]);
                array[5] = array[5] ^ leftCircuMove((array[3] + array[4] + array[5] + array[6] + array[7] + (array[2] > array[0] ? 0 : 1)), array[1]);
                array[6] = array[6] ^ leftCircuMove((array[4] + array[5] + array[6] + array[7] + array[0] + (array[3] > array[1] ? 0 : 1)), array[2]);
                array[7] = array[7] ^ leftCircuMove((array[5] + array[6] + array[7] + array[0] + array[1] + (array[4] > array[2] ? 0 : 1)), array[3]);
                idx = 0;
            }
            int res = array[idx++];
            AppMethodBeat.o(2297);
            return res;
        }

        Prga(byte[] seed) {
            AppMethodBeat.i(2298);
            this.array = new int[8];
            byte2int(this.array, seed);
            // idx starts at 8, so the first getRandom mixes the seed words. The loop then calls
            // getRandom nine times, because i is decremented after the check, and discards those
            // values.
            idx = 8;

            int i = 8;
            while (i >= 0) {
                i--;
                getRandom();
            }
            AppMethodBeat.o(2298);
        }
    }
}
