/*
 * Adapts a RandomAccessFile to the OutputStream interface for a file that is reused. On open, the
 * file is cut or padded to pos, and writes go wherever seek last placed the pointer.
 */
package com.huawei.hms.update.check;

import com.huawei.hms.util.IOUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessOutputStream extends OutputStream {
    private RandomAccessFile file;

    public RandomAccessOutputStream(File file, int pos)
        throws FileNotFoundException, IOException {
        AppMethodBeat.i(28825);
        try {
            // In "rwd" mode, each content write is flushed synchronously to the storage device
            // before write returns.
            this.file = new RandomAccessFile(file, "rwd");
            // Drops any bytes past pos, for example 5000 bytes with pos 3000 leaves 3000; the
            // pointer of a freshly opened file stays at 0 until seek is called.
            this.file.setLength(pos);
        } catch (FileNotFoundException e) {
            // This catch must come before the IOException catch, because FileNotFoundException is
            // a subclass; here the file was never opened, so there is nothing to close.
            AppMethodBeat.o(28825);
            throw e;
        } catch (IOException e) {
            IOUtils.closeQuietly(this.file);
            AppMethodBeat.o(28825);
            throw e;
        }
        AppMethodBeat.o(28825);
    }

    @Override
    public void close() throws IOException {
        AppMethodBeat.i(28826);
        file.close();
        AppMethodBeat.o(28826);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        AppMethodBeat.i(28827);
        file.write(b, off, len);
        AppMethodBeat.o(28827);
    }

    @Override
    public void write(int b) throws IOException {
        AppMethodBeat.i(28828);
        // Routed through the array form so that a subclass override of it, such as the progress
        // counting, also sees single bytes.
        write(new byte[] {(byte) b}, 0, 1);
        AppMethodBeat.o(28828);
    }

    public void seek(long offset) throws IOException {
        AppMethodBeat.i(28829);
        file.seek(offset);
        AppMethodBeat.o(28829);
    }
}
