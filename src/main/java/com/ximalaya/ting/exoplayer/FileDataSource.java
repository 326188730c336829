/*
 * Reads a local file as an ExoPlayer data source, serving the first bytes of .x2m files from a
 * decrypted copy held in memory. open opens the file, reads and decrypts that header from the
 * start, then seeks to the requested position. read serves bytes from the header while position is
 * inside it and from the file after it, counting down bytesRemaining; close clears all state.
 */
package com.ximalaya.ting.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.ximalaya.ting.exoplayer.FileDataSource.FileDataSourceException;
import com.ximalaya.ting.android.player.MediadataCrytoUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileDataSource extends ListenableDataSource
{

	private long           bytesRemaining;
	private Uri            uri;
	private String         uriString;
	/**
	 * Absolute offset of the next byte to serve, tracked apart from the file pointer so read can
	 * tell when a request begins inside the decrypted header.
	 */
	private long           position;
	private boolean        opened;
	private byte[]         header;
	private RandomAccessFile file;

	@Override
	public final long open( DataSpec dataSpec ) throws IOException
	{
		AppMethodBeat.i( 43782 );
		try
		{
			uri = dataSpec.uri;
			file = new RandomAccessFile( dataSpec.uri.getPath(), "r" );
			// For a 1000-byte file opened at position 200 with unset length this gives 800; a
			// start past the end gives a negative count, rejected below.
			bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? file.length() - dataSpec.position : dataSpec.length;
			uriString = uri.toString();
			position = dataSpec.position;

			// the first bytes of a .x2m file are encrypted
			if ( uriString.endsWith( ".x2m" ) )
			{
				header = new byte[ MediadataCrytoUtil.ENCRYPT_DATA_LENGTH ];
				// Runs before the seek, while the freshly opened file pointer is still at offset
				// 0, so the header comes from the start of the file.
				file.read( header, 0, MediadataCrytoUtil.ENCRYPT_DATA_LENGTH );
				header = MediadataCrytoUtil.getInstance().decryptData( header );
			}

			file.seek( position );

			// A file of length 1000 opened at 1200 gives -200; the EOFException is caught just
			// below and wrapped like any other IOException.
			if ( bytesRemaining < 0 )
			{
				EOFException e = new EOFException();
				AppMethodBeat.o( 43782 );
				throw e;
			}
		} catch ( IOException e )
		{
			FileDataSourceException exception = new FileDataSourceException( e );
			AppMethodBeat.o( 43782 );
			throw exception;
		}

		opened = true;
		long remaining = bytesRemaining;
		AppMethodBeat.o( 43782 );
		return remaining;
	}

	@Override
	public final int read( byte[] buffer, int offset, int readLength ) throws IOException
	{
		AppMethodBeat.i( 43783 );
		// A zero-length request returns 0 even at end of input; only a non-empty request with
		// bytesRemaining at 0 reports end (-1).
		if ( readLength == 0 )
		{
			AppMethodBeat.o( 43783 );
			return 0;
		} else if ( bytesRemaining == 0 )
		{
			AppMethodBeat.o( 43783 );
			return -1;
		}
		int bytesRead;
		readLength = (int) Math.min( bytesRemaining, readLength );
		if ( position < MediadataCrytoUtil.ENCRYPT_DATA_LENGTH && header != null )
		{
			// Bytes of header left from position: 10 bytes before its end with readLength 100
			// gives 10 copied from the header and 90 read from the file after it.
			int fileReadLength = (int) ( MediadataCrytoUtil.ENCRYPT_DATA_LENGTH - position );
			fileReadLength = Math.min( fileReadLength, readLength );

			System.arraycopy( header, (int) position, buffer, offset, fileReadLength );
			// Moves the file pointer past the header bytes on disk so the rest of the request is
			// read from the file after them.
			file.seek( position + fileReadLength );

			int fileLength = readLength - fileReadLength;
			if ( fileLength > 0 )
			{
				fileLength = file.read( buffer, offset + fileReadLength, fileLength );
			}

			bytesRead = fileReadLength + fileLength;
		} else
		{
			try
			{
				bytesRead = file.read( buffer, offset, readLength );
			} catch ( IOException e )
			{
				FileDataSourceException exception = new FileDataSourceException( e );
				AppMethodBeat.o( 43783 );
				throw exception;
			}
		}

		// position advances in both branches to stay equal to the file pointer; bytesRemaining
		// only drops for a positive count.
		position += bytesRead;
		if ( bytesRead > 0 )
		{
			bytesRemaining -= bytesRead;
		}
		AppMethodBeat.o( 43783 );
		return bytesRead;
	}

	@Override
	public final Uri getUri()
	{
		return uri;
	}

	@Override
	public final void close() throws IOException
	{
		AppMethodBeat.i( 43784 );
		uri = null;
		uriString = null;
		position = 0L;
		header = null;
		try
		{
			if ( file != null )
			{
				file.close();
			}
		} catch ( IOException e )
		{
			FileDataSourceException exception = new FileDataSourceException( e );
			AppMethodBeat.o( 43784 );
			throw exception;
		} finally
		{
			// Runs in finally so a failed close still drops the handle and the opened flag.
			file = null;
			if ( opened )
			{
				opened = false;
			}
		}
		AppMethodBeat.o( 43784 );
	}

	@Override
	public final void setPriority( int priority )
	{

	}

	/**
	 * An IOException of reading the local file.
	 */
	public static final class FileDataSourceException extends IOException
	{
		public FileDataSourceException( IOException cause )
		{
			super( cause );
		}
	}
}
