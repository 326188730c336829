/*
 * Notified with the host when a page attaches; NoOpListener does nothing.
 */
package com.ximalaya.ting.android.hybridview;

public abstract interface HybridListener
{
  public abstract void onAttach(HybridHost paramHybridHost);

  public static class NoOpListener
    implements HybridListener
  {
    @Override
    public void onAttach(HybridHost host)
    {
    }
  }
}
