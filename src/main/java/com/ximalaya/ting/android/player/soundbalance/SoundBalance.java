/*
 * Runs audio byte buffers through the native "soundbalance" library using a handle that the native
 * code creates. The static initializer tries to load the library and records the result in
 * loadSoIsSuccess. A lazily created singleton then asks init() for a handle, but only when loading
 * worked. processBytes hands each buffer to native code and falls back to the input when there is
 * nothing to do. The static release frees the handle and drops the singleton, so the next
 * getInstance builds a fresh one.
 */
package com.ximalaya.ting.android.player.soundbalance;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class SoundBalance {
    public static boolean loadSoIsSuccess = false;
    private static SoundBalance mSoundBalance = null;
    /**
     * Native handle. Zero means not created yet or already freed, and processBytes recreates it on
     * demand when it sees zero.
     */
    private long soundBalanceInC = 0;

    private SoundBalance() {
        AppMethodBeat.i(35238);
        // If the library failed to load, init is never called and the handle stays 0.
        if (loadSoIsSuccess) {
            soundBalanceInC = init();
        }
        AppMethodBeat.o(35238);
    }

    public static SoundBalance getInstance() {
        AppMethodBeat.i(35237);
        try {
            if (mSoundBalance == null) {
                synchronized (SoundBalance.class) {
                    if (mSoundBalance == null) {
                        mSoundBalance = new SoundBalance();
                    }
                }
            }
            return mSoundBalance;
        } finally {
            AppMethodBeat.o(35237);
        }
    }

    static {
        AppMethodBeat.i(35241);
        try{
            System.loadLibrary("soundbalance");
            loadSoIsSuccess = true;
        } catch (Throwable e) {
            e.printStackTrace();
            loadSoIsSuccess = false;
        } finally {
            AppMethodBeat.o(35241);
        }
    }

    public synchronized byte[] processBytes(byte[] buffer) {
        AppMethodBeat.i(35239);

        // Without the native library, audio passes through unmodified rather than failing.
        if (!loadSoIsSuccess) {
            AppMethodBeat.o(35239);
            return buffer;
        }

        // Covers an instance whose handle was freed by release, or was never created in the
        // constructor.
        if (soundBalanceInC == 0) {
            soundBalanceInC = init();
        }

        int bufferSize;
        byte[] processedByte;

        // A null buffer yields null and is never passed to native code.
        if (buffer != null){
            bufferSize = buffer.length;
            processedByte = processBytes(soundBalanceInC, buffer, bufferSize);
        }
        else {
            AppMethodBeat.o(35239);
            return null;
        }

        // When the native call gives nothing back, the caller still gets the original bytes.
        if(processedByte == null)
        {
            AppMethodBeat.o(35239);
            return buffer;
        }

        AppMethodBeat.o(35239);
        return processedByte;
    }

    public synchronized static void release() {
        AppMethodBeat.i(35240);

        // Locks the instance, the same monitor processBytes holds, so the handle cannot be freed
        // in the middle of processing a buffer.
        if (loadSoIsSuccess && mSoundBalance != null) {
            SoundBalance instance = mSoundBalance;
            synchronized (instance) {
                instance.release(instance.soundBalanceInC);
                instance.soundBalanceInC = 0;
            }
            mSoundBalance = null;
        }

        AppMethodBeat.o(35240);
    }

    public final native long init();
    public final native byte[] processBytes(long soundInC, byte[] buffer, int buffersize);
    public final native void release(long soundInC);

}
