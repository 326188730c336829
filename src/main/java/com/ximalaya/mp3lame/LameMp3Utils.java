/*
 * Java front end for a native MP3 encoder: the capitalized methods wrap native calls of the same
 * name, adding logging in Encode and Close. Encode, Flush and Close pass mLamePtr to native code,
 * while Init and EncodeFloatFile take no handle.
 */
package com.ximalaya.mp3lame;

import android.util.Log;

import com.ximalaya.android.sleepreport.record.RecordLog;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * To convert mp3.
 */
public class LameMp3Utils {

    private static final String TAG = "LameMp3Utils";

    static {
        // Loading happens once, when the class is initialized; if the library cannot be loaded,
        // System.loadLibrary throws and no method here is usable.
        AppMethodBeat.i(15437);
        System.loadLibrary("lamemp3");
        AppMethodBeat.o(15437);
    }

    /**
     * Native handle passed to encode, flush and close; no Java code here assigns it, and Init
     * passes no handle to native init.
     */
    public long mLamePtr;

    public void Init(int inSampleRate, int numChannels, int outSampleRate, int outBitrate, int quality) {
        AppMethodBeat.i(15432);
        init(inSampleRate, numChannels, outSampleRate, outBitrate, quality);
        AppMethodBeat.o(15432);
    }

    public int Encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf) {
        AppMethodBeat.i(15433);
        RecordLog.log("--encoding");
        // The native return value is passed back unchanged; the Java side checks neither it nor
        // the buffer sizes.
        int encode = encode(mLamePtr, buffer_l, buffer_r, samples, mp3buf);
        AppMethodBeat.o(15433);
        return encode;
    }

    public int EncodeFloatFile(String aacPath, String mp3Path, int sampleRate) {
        AppMethodBeat.i(15434);
        int encodeFloatFile = encodeFloatFile(aacPath, mp3Path, sampleRate);
        AppMethodBeat.o(15434);
        return encodeFloatFile;
    }

    public int Flush(byte[] mp3buf) {
        AppMethodBeat.i(15435);
        int flush = flush(mLamePtr, mp3buf);
        AppMethodBeat.o(15435);
        return flush;
    }

    public void Close() {
        AppMethodBeat.i(15436);
        Log.e(TAG, "--close");
        close(mLamePtr);
        AppMethodBeat.o(15436);
    }

    public native void init(int inSampleRate, int numChannels, int outSampleRate, int outBitrate, int quality);

    public native int encode(long lamePtrId, short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);

    public native int encodeFloatFile(String outputPath, String srcPath, int size);

    public native int encodeFloat(long lamePtr, float[] buffer_l, float[] buffer_r, int samples, byte[] mp3buf);

    public native int flush(long lamePtrId, byte[] mp3buf);

    public native void close(long lamePtrId);

}
