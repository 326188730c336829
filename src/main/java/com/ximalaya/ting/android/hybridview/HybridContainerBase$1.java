package com.ximalaya.ting.android.hybridview;

import com.ximalaya.ting.android.hybridview.view.FadeCallback;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Load-error callback from getClickHandler. A non-zero canRetry builds a retry listener, and
 * every call builds a close listener.
 */
final class HybridContainerBase$1
  implements FadeCallback
{
  final HybridContainerBase container;

  HybridContainerBase$1(HybridContainerBase paramHybridContainerBase)
  {
    this.container = paramHybridContainerBase;
  }

  @Override
  public final void onLoadError(int canRetry) {
    AppMethodBeat.i(32220);
    if (this.container.viewController != null) {
      // the click listeners are created but not attached to any view
      if (canRetry != 0)
      {
        new HybridContainerBase$1$1(this);
      }
      new HybridContainerBase$1$2(this);
    }
    AppMethodBeat.o(32220);
  }
}
