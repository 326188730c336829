/*
 * Streams a URI through a FetchManager whose DataFetcher downloads on its own thread into a
 * BoundedBlockQueue of chunks. open asks any earlier fetch thread to stop, joins it, resets the
 * fetcher for the new URL and start position, reopens the queue and starts a new thread. read
 * takes the chunk covering readPosition and copies from it; close shuts the queue, drops the
 * connection and wakes every waiter. The fetcher, its queue and its thread fields are shared with
 * the fetch thread, so open resets them under this object's lock and queue fields change under the
 * queue's lock.
 */
package com.ximalaya.ting.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.media.data.CacheConfig;
import com.ximalaya.ting.media.data.DataChunk;
import com.ximalaya.ting.media.data.DataFetcher;
import com.ximalaya.ting.media.data.FetchInfo;
import com.ximalaya.ting.media.data.FetchManager;
import com.ximalaya.ting.media.data.cache.BoundedBlockQueue;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Data is produced by a DataFetcher running on its own thread into a BoundedBlockQueue. read copies from
 * the chunk that covers readPosition.
 */
public final class MediaDataSource extends ListenableDataSource
{
	/**
	 * Length reported by the fetcher at open; 0 or less means unknown, which turns off the end
	 * check in read.
	 */
	private long        contentLength;
	private DataSpec     dataSpec;
	private String      url;
	/**
	 * Absolute offset in the resource of the next byte read returns; starts at the spec position.
	 */
	private long        readPosition;
	private FetchManager fetcher;
	/**
	 * Lets close run once per open; open clears it.
	 */
	private boolean        closed;
	private CacheConfig mediaData;

	public MediaDataSource( Context context )
	{
		AppMethodBeat.i( 43766 );
		CacheConfig.Builder builder = new CacheConfig.Builder( context );
		builder.name = "XExoMediaPlayer";
		initFetcher( builder.build() );
		AppMethodBeat.o( 43766 );
	}

	public MediaDataSource( CacheConfig mediaData )
	{
		AppMethodBeat.i( 43767 );
		initFetcher( mediaData );
		AppMethodBeat.o( 43767 );
	}

	/**
	 * One FetchManager is built per source and reused by every open; each progress percentage goes
	 * to whatever listeners are registered when that callback arrives.
	 */
	private void initFetcher( CacheConfig mediaData )
	{
		AppMethodBeat.i( 43768 );
		this.mediaData = mediaData;
		this.fetcher = new FetchManager( mediaData );
		this.fetcher.addProgressListener( new FetchManager.ProgressListener()
		{
			@Override
			public final void onProgress( int percent )
			{
				AppMethodBeat.i( 43773 );
				for ( Listener listener : listeners )
				{
					listener.onBufferingUpdate( percent );
				}
				AppMethodBeat.o( 43773 );
			}
		} );
		AppMethodBeat.o( 43768 );
	}

	@Override
	public final long open( DataSpec dataSpec ) throws IOException
	{
		AppMethodBeat.i( 43769 );
		synchronized ( this )
		{
			closed = false;
			this.dataSpec = dataSpec;
			url = dataSpec.uri.toString();
			readPosition = dataSpec.position;
			// A media load ExoPlayer allows to be cached sets the fetcher's cachingEnabled: in
			// 2.19.1 progressive loads carry FLAG_ALLOW_CACHE_FRAGMENTATION, while flag 1
			// (FLAG_ALLOW_GZIP) marks manifest, playlist, key and subtitle loads.
			boolean cachingEnabled = dataSpec.isFlagSet( DataSpec.FLAG_ALLOW_CACHE_FRAGMENTATION );

			DataFetcher dataFetcher = fetcher.fetcher;
			// Reset on every open; a query parameter such as ?totalLength=5000 sets it to 5000,
			// and a non-numeric value makes parseLong throw NumberFormatException out of open.
			dataFetcher.totalLength = 0L;
			if ( url != null && url.contains( "totalLength" ) )
			{
				String totalLength = Uri.parse( url ).getQueryParameter( "totalLength" );
				if ( !TextUtils.isEmpty( totalLength ) )
				{
					dataFetcher.totalLength = Long.parseLong( totalLength );
				}
			}
			// Set before the join and cleared only after every field below is reset, so the old
			// thread is asked to stop and the new one starts from fresh state.
			dataFetcher.stopRequested = true;
			try
			{
				// wait for the previous fetch to end before resetting the fetcher
				if ( dataFetcher.thread != null )
				{
					dataFetcher.thread.join();
				}
				dataFetcher.cachingEnabled = cachingEnabled;
				dataFetcher.fetchInfo = new FetchInfo();
				dataFetcher.fetchInfo.url = url;
				dataFetcher.fetchInfo.position = readPosition;
				dataFetcher.fetchInfo.startTime = System.currentTimeMillis();
				dataFetcher.contentLength = -1L;
				dataFetcher.thread = null;
				dataFetcher.connection = null;
				dataFetcher.responseCode = -1;
				dataFetcher.url = url;
				dataFetcher.startPosition = readPosition;
				dataFetcher.stopRequested = false;
				dataFetcher.requests.clear();

				BoundedBlockQueue buffer = dataFetcher.buffer;
				// Reopens the queue and drops its current chunk under the queue's own lock;
				// pending chunks are cleared by close, not here.
				buffer.lock.lock();
				try
				{
					buffer.closed = false;
					buffer.current = null;
				} finally
				{
					buffer.lock.unlock();
				}
			} catch ( InterruptedException e )
			{
				// an interrupted wait leaves the fetcher as it was
				Thread.currentThread().interrupt();
				InterruptedIOException interruptedIOException = new InterruptedIOException();
				interruptedIOException.initCause( e );
				AppMethodBeat.o( 43769 );
				throw interruptedIOException;
			}

			// A new thread starts only if the reset cleared the old one. After an interrupted join
			// open throws before reaching here.
			if ( dataFetcher.thread == null )
			{
				dataFetcher.thread = new Thread( dataFetcher, "DataFetcher" );
				dataFetcher.thread.start();
			}
		}

		// Read after leaving the lock; a result of 0 or less goes back to ExoPlayer as
		// C.LENGTH_UNSET.
		contentLength = fetcher.fetcher.getContentLength();

		if ( contentLength > 0 )
		{
			AppMethodBeat.o( 43769 );
			return contentLength;
		}
		AppMethodBeat.o( 43769 );
		return C.LENGTH_UNSET;
	}

	@Override
	public final int read( byte[] buffer, int byteOffset, int readLength ) throws IOException
	{
		AppMethodBeat.i( 43770 );
		//读满了
		if ( contentLength > 0 && readPosition - dataSpec.position >= contentLength )
		{
			AppMethodBeat.o( 43770 );
			return C.RESULT_END_OF_INPUT;
		}
		DataFetcher dataFetcher = fetcher.fetcher;
		// Taken before locking this object, so the synchronized close can still run if acquire
		// waits for data.
		DataChunk chunk = dataFetcher.buffer.acquire( dataFetcher.url, readPosition );
		synchronized ( this )
		{
			if ( chunk == null )
			{
				// A missing chunk surfaces as an unchecked exception, not an IOException.
				RuntimeException runtimeException = new RuntimeException( "Reading data was interrupted" );
				AppMethodBeat.o( 43770 );
				throw runtimeException;
			}

			Exception error = chunk.error;
			if ( error != null )
			{
				// An EOFException from the fetcher ends input without notifying anyone; any other
				// error goes to every listener and is then thrown as an IOException, with a non-IO
				// error's message and cause wrapped.
				if ( error instanceof EOFException )
				{
					AppMethodBeat.o( 43770 );
					return C.RESULT_END_OF_INPUT;
				}
				for ( Listener listener : listeners )
				{
					listener.onError( error );
				}
				if ( error instanceof IOException )
				{
					IOException iOException = (IOException) error;
					AppMethodBeat.o( 43770 );
					throw iOException;
				} else
				{
					IOException ioException = new IOException( error.getMessage(), error.getCause() );
					AppMethodBeat.o( 43770 );
					throw ioException;
				}
			}
			// With chunk.offset 4096 holding 8192 bytes, readPosition 5000 and readLength 10000:
			// rangeOffset 904 and copyLength min(7288, 10000) = 7288, so one call never crosses a
			// chunk end and may return fewer bytes than asked.
			int rangeOffset = (int) ( readPosition - chunk.offset );
			int copyLength = Math.min( chunk.data.length - rangeOffset, readLength );
			System.arraycopy( chunk.data, rangeOffset, buffer, byteOffset, copyLength );
			readPosition += copyLength;
			AppMethodBeat.o( 43770 );
			return copyLength;
		}
	}

	@Override
	public final Uri getUri()
	{
		return dataSpec.uri;
	}

	@Override
	public final synchronized void close() throws IOException
	{
		AppMethodBeat.i( 43771 );
		if ( closed )
		{
			AppMethodBeat.o( 43771 );
			return;
		} else
		{
			closed = true;
		}

		final DataFetcher dataFetcher = fetcher.fetcher;
		dataFetcher.fetchInfo.endTime = System.currentTimeMillis();
		dataFetcher.released = true;
		dataFetcher.stopRequested = true;

		// Shuts and empties the queue and resets its limit to capacity, then signals every queue
		// condition so no producer or consumer stays blocked on a closed queue.
		BoundedBlockQueue buffer = dataFetcher.buffer;
		buffer.lock.lock();
		try
		{
			buffer.closed = true;
			buffer.current = null;
			buffer.pending.clear();
			buffer.queuedBytes = 0L;
			buffer.limit = buffer.capacity;
			buffer.spaceAvailable.signalAll();
			buffer.itemAvailable.signalAll();
			buffer.drained.signalAll();
		} finally
		{
			buffer.lock.unlock();
		}

		// On the main thread the disconnect runs on a separate thread; both paths lock the fetcher
		// while they clear the connection.
		if ( Looper.myLooper() != Looper.getMainLooper() )
		{
			synchronized ( dataFetcher )
			{
				if ( dataFetcher.connection != null )
				{
					try
					{
						dataFetcher.connection.disconnect();
					} catch ( Exception e )
					{
					}
					dataFetcher.connection = null;
				}
			}
		} else
		{
			// the connection is not closed on the main thread
			new Thread()
			{
				@Override
				public void run()
				{
					synchronized ( dataFetcher )
					{
						if ( dataFetcher.connection != null )
						{
							try
							{
								dataFetcher.connection.disconnect();
							} catch ( Exception e )
							{
							}
							dataFetcher.connection = null;
						}
					}
				}
			}.start();
		}

		// Interrupting the fetch thread and signalling each fetcher condition wake it from any
		// wait on the fetcher's lock.
		if ( dataFetcher.thread != null )
		{
			dataFetcher.thread.interrupt();
		}
		dataFetcher.lock.lock();
		try
		{
			dataFetcher.connectCondition.signalAll();
			dataFetcher.readCondition.signalAll();
			dataFetcher.writeCondition.signalAll();
		} finally
		{
			dataFetcher.lock.unlock();
		}
		readPosition = 0;
		AppMethodBeat.o( 43771 );
	}

	@Override
	public final void setPriority( int priority )
	{
		// Any priority value closes the current fetch; the argument is ignored and a failed close
		// is only printed.
		AppMethodBeat.i( 43772 );
		try
		{
			close();
		} catch ( IOException e )
		{
			e.printStackTrace();
			AppMethodBeat.o( 43772 );
			return;
		}
		AppMethodBeat.o( 43772 );
	}
}
