/*
 * Hands ExoPlayer one lazily created SchemeRouterDataSource: every createDataSource call returns
 * the same instance, kept in the public dataSource field.
 */
package com.ximalaya.ting.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.media.data.CacheConfig;

public final class RouterDataSourceFactory implements DataSource.Factory
{

	private Context           context;
	private CacheConfig mediaData;

	public RouterDataSourceFactory( Context context )
	{
		this.context = context;
	}

	public RouterDataSourceFactory( CacheConfig mediaData )
	{
		this.mediaData = mediaData;
	}

	/**
	 * Assigning this field replaces the instance that every later call returns.
	 */
	public SchemeRouterDataSource dataSource;

	public final SchemeRouterDataSource getDataSource()
	{
		AppMethodBeat.i( 43785 );
		if ( dataSource != null )
		{
			AppMethodBeat.o( 43785 );
			return dataSource;
		}

		// A CacheConfig, when given, wins; the Context constructor leaves mediaData null.
		if (mediaData!=null) {
			dataSource = new SchemeRouterDataSource(mediaData);
		} else {
			dataSource = new SchemeRouterDataSource(context);
		}
		SchemeRouterDataSource routerDataSource = dataSource;
		AppMethodBeat.o( 43785 );
		return routerDataSource;
	}


	@Override
	public final DataSource createDataSource()
	{
		AppMethodBeat.i( 43786 );
		SchemeRouterDataSource dataSource = getDataSource();
		AppMethodBeat.o( 43786 );
		return dataSource;
	}
}
