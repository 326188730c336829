/*
 * Feeds the player bytes from a local file through IMediaDataSource. open() opens the given path
 * read-only and records its length. For paths ending in .x2m, it also reads the first
 * ENCRYPT_DATA_LENGTH bytes and keeps a copy decrypted by MediadataCrytoUtil. readAt() serves
 * offsets inside that leading range from the decrypted copy and every later offset straight from
 * the file. close() and release() drop the handle, and the progress and speed getters return fixed
 * values.
 */
package com.ximalaya.ting.android.xmplaysdk;

import com.ximalaya.ting.android.player.MediadataCrytoUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.VideoLogger;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public final class FileMediaSource implements IMediaDataSource {

    private long size;
    private String uri;
    private RandomAccessFile file;
    /**
     * Holds the decrypted leading bytes and is set only for .x2m files. While it is null, readAt
     * reads the file unchanged.
     */
    private byte[] header;

    public FileMediaSource(String uri) {
        AppMethodBeat.i(41408);
        VideoLogger.d("FileMediaDataSource", "FileMediaDataSource");
        this.uri = uri;
        AppMethodBeat.o(41408);
    }

    @Override
    public void open(String uri, String extra) throws IOException {
        AppMethodBeat.i(41409);
        try {
            File file = new File(uri);
            // The path passed to open() is used, not the one given to the constructor. If the file
            // is missing, the exception is caught below and file stays null, so readAt returns -1.
            // Other IOExceptions propagate.
            this.file = new RandomAccessFile(file, "r");
            this.size = this.file.length();
            if (uri.endsWith(".x2m")) {
                this.header = new byte[MediadataCrytoUtil.ENCRYPT_DATA_LENGTH];
                this.file.read(this.header, 0, MediadataCrytoUtil.ENCRYPT_DATA_LENGTH);
                this.header = MediadataCrytoUtil.getInstance().decryptData(this.header);
            }
        } catch (FileNotFoundException e) {
            VideoLogger.d("FileMediaDataSource", "oop no such file!");
        }
        AppMethodBeat.o(41409);
    }

    @Override
    public int readAt(long position, byte[] buffer, int size) throws IOException {
        AppMethodBeat.i(41410);
        VideoLogger.d("FileMediaDataSource", "file read from java  position " + position + " size " + size);
        // Returns -1 both when open() failed to find the file and after close().
        if (this.file == null) {
            AppMethodBeat.o(41410);
            return -1;
        }
        // Seeks only when the file pointer is not already at the requested offset, so sequential
        // reads skip the seek.
        if (this.file.getFilePointer() != position) {
            this.file.seek(position);
        }
        if (size == 0) {
            AppMethodBeat.o(41410);
            return 0;
        } else if (this.header == null || position >= ((long) MediadataCrytoUtil.ENCRYPT_DATA_LENGTH)) {
            int count = this.file.read(buffer, 0, size);
            AppMethodBeat.o(41410);
            return count;
        } else {
            // This call copies at most up to the end of the decrypted range. Example with header
            // length L: position L-10 and size 100 copy 10 bytes and return 10. The caller then
            // asks again from L and takes the plain-file path.
            int copyLength = Math.min(size, (int) (((long) MediadataCrytoUtil.ENCRYPT_DATA_LENGTH) - position));
            System.arraycopy(this.header, (int) position, buffer, 0, copyLength);
            // Moves the file pointer past the bytes just served, so the next call at that offset
            // needs no seek.
            this.file.seek(((long) copyLength) + position);
            AppMethodBeat.o(41410);
            return copyLength;
        }
    }

    @Override
    public long getSize() throws IOException {
        return this.size;
    }

    @Override
    public void close() throws IOException {
        AppMethodBeat.i(41411);
        // Reset so getSize() reports 0 after closing. The decrypted header is kept.
        this.size = 0;
        if (this.file != null) {
            this.file.close();
        }
        this.file = null;
        this.uri = null;
        AppMethodBeat.o(41411);
    }

    @Override
    public void release() {
        AppMethodBeat.i(41412);
        try {
            // Same as close(), except that an IOException is printed instead of thrown.
            close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(41412);
    }

    @Override
    public int getBufferPercentage() {
        return 100;
    }

    @Override
    public String getUri() {
        return this.uri;
    }

    @Override
    public double getNetSpeed() {
        return 0.0d;
    }
}
