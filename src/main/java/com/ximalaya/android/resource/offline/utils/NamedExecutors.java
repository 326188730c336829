/*
 * Builds a single-thread ExecutorService whose tasks run one at a time in submission order on a
 * thread carrying the given name.
 */
package com.ximalaya.android.resource.offline.utils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NamedExecutors {

  public static ExecutorService createSingleThreadExecutor(final String name) {
    AppMethodBeat.i(2068);
    ExecutorService executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
      @Override
      public Thread newThread(Runnable r) {
        AppMethodBeat.i(1972);
        // Each thread this factory makes, including any replacement the executor creates, receives
        // the same name.
        Thread thread = new Thread(r, name);
        AppMethodBeat.o(1972);
        return thread;
      }
    });
    AppMethodBeat.o(2068);
    return executorService;
  }
}
