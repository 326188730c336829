/*
 * Holds four values: ewmaValue starts at -1.0, alpha is 0.05, sampleCount starts at 0, and
 * minSampleCount is Math.ceil(20.0), which is 20.
 */
package com.ss.android.socialbase.downloader.network;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

final class EwmaState {
    double ewmaValue = -1.0;
    final double alpha = 0.05;
    int sampleCount;//样本计数器
    final int minSampleCount = ((int) Math.ceil(20.0));

    public EwmaState() {
        AppMethodBeat.i(22010);
        AppMethodBeat.o(22010);
    }
}
