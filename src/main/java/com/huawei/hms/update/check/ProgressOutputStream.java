/*
 * Writes a download to a file and records progress as it goes. After each write it saves the
 * running byte count to the owner's download record and sends a prompt to the owner, at most about
 * once per second, plus a report when the count reaches totalLength.
 */
package com.huawei.hms.update.check;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

class ProgressOutputStream extends RandomAccessOutputStream {
    private int bytesWritten;

    /**
     * 记录上一次上报进度时的时间点
     */
    private long lastReportTime;

    final Request owner;

    final int totalLength;

    ProgressOutputStream(Request owner, File file, int pos, int totalLength)
        throws FileNotFoundException, IOException {
        super(file, pos);
        AppMethodBeat.i(28748);
        this.owner = owner;
        this.totalLength = totalLength;

        lastReportTime = 0L;
        // Counting starts from the size already saved, so a resumed download keeps counting past
        // what was written before.
        bytesWritten = owner.downloadRecord.getDownloadedSize();

        AppMethodBeat.o(28748);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        AppMethodBeat.i(28749);
        super.write(b, off, len);

        bytesWritten += len;

        long current = System.currentTimeMillis();
        // Throttles reports to one per second, and abs also covers a clock set backwards; with
        // lastReportTime at 0, the first write always reports.
        if (Math.abs(current - lastReportTime) > 1000L) {
            lastReportTime = current;
            reportProgress(bytesWritten);
        }

        // Forces a final report on the write that lands exactly on totalLength; it may repeat a
        // report made just above in that same call.
        if (bytesWritten == totalLength) {
            reportProgress(bytesWritten);
        }
        AppMethodBeat.o(28749);
    }

    private void reportProgress(int downloadCount) {
        AppMethodBeat.i(28750);
        owner.downloadRecord.saveDownloadedSize(owner.getContext(), downloadCount);
        owner.sendUpdatePrompt(2100, downloadCount, totalLength);

        AppMethodBeat.o(28750);
    }
}
