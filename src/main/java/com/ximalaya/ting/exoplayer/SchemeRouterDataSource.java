/*
 * Routes each open to a data source picked from the URI: local files, assets, content, RTMP, data
 * and raw resource URIs get their own sources, and every other scheme goes to MediaDataSource.
 * Each source is created on first use and kept for later opens; the chosen one becomes
 * currentSource, to which read, getUri, close and setPriority delegate. Listeners registered here
 * are copied into a listenable delegate at each open and also added to the current one at once, so
 * they reach sources chosen both before and after registration.
 */
package com.ximalaya.ting.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSchemeDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.media.data.CacheConfig;

import java.io.IOException;

/**
 * Chooses the data source for a data spec by the scheme of its URI.
 */
public final class SchemeRouterDataSource extends ListenableDataSource
{

	private Context           context;
	private CacheConfig mediaData;

	public SchemeRouterDataSource( Context context )
	{
		this.context = context;
	}

	/**
	 * Takes the Context from the CacheConfig, so asset, content and raw resource sources still get
	 * one.
	 */
	public SchemeRouterDataSource( CacheConfig mediaData )
	{
		AppMethodBeat.i( 43774 );
		this.mediaData = mediaData;
		context = this.mediaData.context;
		AppMethodBeat.o( 43774 );
	}

	private DataSource fileSource;
	private DataSource assetSource;
	private DataSource contentSource;
	private DataSource rtmpSource;
	private DataSource mediaSource;
	private DataSource dataUriSource;
	private DataSource rawResourceSource;

	/**
	 * Null until the first open and kept after close; every call other than open acts on it.
	 */
	private DataSource currentSource;

	@Override
	public final long open( DataSpec dataSpec ) throws IOException
	{
		AppMethodBeat.i( 43775 );
		String scheme = dataSpec.uri.getScheme();

		// Checked before the scheme tests: ExoPlayer treats a URI with no scheme or the file
		// scheme as local, and a local path under /android_asset/ is read as an asset.
		if ( Util.isLocalFileUri( dataSpec.uri ) )
		{
			if ( dataSpec.uri.getPath().startsWith( "/android_asset/" ) )
			{
				currentSource = getAssetDataSource();
			} else
			{
				if ( fileSource == null )
				{
					fileSource = new FileDataSource();
				}
				currentSource = fileSource;
			}
		} else if ( "asset".equals( scheme ) )
		{
			currentSource = getAssetDataSource();
		} else if ( "content".equals( scheme ) )
		{
			if ( contentSource == null )
			{
				contentSource = new ContentDataSource( context );
			}
			currentSource = contentSource;
		} else if ( "rtmp".equals( scheme ) )
		{
			if ( rtmpSource == null )
			{
				rtmpSource = new RtmpDataSource();
			}
			currentSource = rtmpSource;
		} else if ( "data".equals( scheme ) )
		{
			if ( dataUriSource == null )
			{
				dataUriSource = new DataSchemeDataSource();
			}
			currentSource = dataUriSource;
		} else if ( "rawresource".equals( scheme ) )
		{
			if ( rawResourceSource == null )
			{
				rawResourceSource = new RawResourceDataSource( context );
			}
			currentSource = rawResourceSource;
		} else
		{
			// Any scheme not matched above, including http and https, is read through the
			// fetcher-backed source.
			if ( mediaSource == null )
			{
				if ( mediaData != null )
				{
					mediaSource = new MediaDataSource( mediaData );
				} else
				{
					mediaSource = new MediaDataSource( context );
				}
			}
			currentSource = mediaSource;
		}
		// Copies into the delegate's set at every open; the HashSet drops repeats, and nothing
		// here ever removes a listener from the delegate.
		if ( currentSource instanceof ListenableDataSource )
		{
			( (ListenableDataSource) currentSource ).listeners.addAll( listeners );
		}

		// The returned length is the delegate's, such as C.LENGTH_UNSET from MediaDataSource when
		// its length is unknown.
		long fileSize = currentSource.open( dataSpec );
		AppMethodBeat.o( 43775 );
		return fileSize;
	}

	@Override
	public final int read( byte[] buffer, int offset, int readLength ) throws IOException
	{
		AppMethodBeat.i( 43776 );
		int byteSize = currentSource.read( buffer, offset, readLength );
		AppMethodBeat.o( 43776 );
		return byteSize;
	}

	@Override
	public final Uri getUri()
	{
		AppMethodBeat.i( 43777 );
		Uri uri = currentSource != null ? currentSource.getUri() : null;
		AppMethodBeat.o( 43777 );
		return uri;
	}

	@Override
	public final void close() throws IOException
	{
		AppMethodBeat.i( 43778 );
		if ( currentSource != null )
		{
			currentSource.close();
		}
		AppMethodBeat.o( 43778 );
	}

	@Override
	public final void setPriority( int priority )
	{
		AppMethodBeat.i( 43779 );
		// Only listenable delegates take a priority: MediaDataSource closes its fetch,
		// FileDataSource does nothing.
		if ( currentSource != null && currentSource instanceof ListenableDataSource )
		{
			( (ListenableDataSource) currentSource ).setPriority( priority );
		}
		AppMethodBeat.o( 43779 );
	}

	/**
	 * Also kept in this object's own set so delegates chosen later receive it at their next open.
	 */
	@Override
	public final void addListener( ListenableDataSource.Listener listener )
	{
		AppMethodBeat.i( 43780 );
		if ( currentSource != null && currentSource instanceof ListenableDataSource )
		{
			( (ListenableDataSource) currentSource ).addListener( listener );
		}
		super.addListener( listener );
		AppMethodBeat.o( 43780 );
	}

	/**
	 * Shared by the /android_asset/ path and the asset scheme, so both use one instance.
	 */
	private DataSource getAssetDataSource()
	{
		AppMethodBeat.i( 43781 );
		if ( assetSource == null )
		{
			assetSource = new AssetDataSource( context );
		}
		DataSource source = assetSource;
		AppMethodBeat.o( 43781 );
		return source;
	}

}
