/*
 * Base for the player's data sources: ExoPlayer transfer listeners are ignored, and a set of
 * Listener callbacks receives errors and buffering percentages instead.
 */
package com.ximalaya.ting.exoplayer;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.HashSet;

public abstract class ListenableDataSource implements DataSource
{

	@Override
	public final void addTransferListener( TransferListener transferListener ) {}

	/**
	 * A HashSet, so adding the same listener twice keeps one entry.
	 */
	protected HashSet< Listener > listeners = new HashSet<>();

	public void addListener( Listener listener )
	{
		listeners.add( listener );
	}

	public interface Listener
	{
		void onError( final Exception e );

		void onBufferingUpdate( int percent );
	}

	public abstract void setPriority( int priority );
}
