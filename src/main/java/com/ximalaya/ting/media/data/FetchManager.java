/*
 * Wraps a DataFetcher built from the same config and registers itself as one of that fetcher's
 * callbacks. It then relays each progress percent to every added ProgressListener.
 */
package com.ximalaya.ting.media.data;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashSet;

public class FetchManager implements DataFetcher.FetchCallback {

  private HashSet<Object> observers = new HashSet<>();
  /**
   * Because these are HashSets, adding the same listener twice still notifies it only once, and
   * the order of notification is not fixed.
   */
  private HashSet<ProgressListener> progressListeners = new HashSet<>();
  private CacheConfig config;
  public DataFetcher fetcher;

  public FetchManager(CacheConfig config) {
    AppMethodBeat.i(44496);
    this.config = config;
    this.fetcher = new DataFetcher(config);
    // Registration happens here in the constructor, so no further setup call is needed before
    // progress reaches the listeners.
    this.fetcher.callbacks.add(this);
    AppMethodBeat.o(44496);
  }

  public final void addProgressListener(ProgressListener progressListener) {
    AppMethodBeat.i(44497);
    this.progressListeners.add(progressListener);
    AppMethodBeat.o(44497);
  }

  @Override
  public final void onComplete() {
    AppMethodBeat.i(44498);
    for (Object observer : this.observers) {
    }
    AppMethodBeat.o(44498);
  }

  @Override
  public final void onProgress(int percent) {
    AppMethodBeat.i(44499);
    for (ProgressListener progressListener : this.progressListeners) {
      progressListener.onProgress(percent);
    }
    AppMethodBeat.o(44499);
  }

  public interface ProgressListener {
    void onProgress(int i);
  }

}
