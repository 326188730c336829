/*
 * The device's storage behind android.os.StatFs under Robolectric: a path no test registered stats
 * for reports the blocks of the machine's file system that holds it, as a device reports its own
 * (Robolectric answers 0 blocks there, a full disk on which FileDownloader refuses every download
 * of known size). Stats registered through ShadowStatFs.registerStats answer as before.
 * Needs, in robolectric.properties: shadows=shadows.ShadowDeviceStatFs
 */
package shadows;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@Implements(StatFs.class)
public class ShadowDeviceStatFs extends ShadowStatFs {
    private File machine;

    @Implementation
    @Override
    protected void restat(String path) {
        super.restat(path);
        machine = null;
        if (super.getBlockCountLong() == 0) {
            // the nearest existing folder is on the same file system as the path
            for (machine = new File(path).getAbsoluteFile(); machine != null && !machine.exists(); ) {
                machine = machine.getParentFile();
            }
        }
    }

    @Implementation
    @Override
    protected long getBlockCountLong() {
        return machine == null ? super.getBlockCountLong() : machine.getTotalSpace() / BLOCK_SIZE;
    }

    @Implementation
    @Override
    protected long getFreeBlocksLong() {
        return machine == null ? super.getFreeBlocksLong() : machine.getFreeSpace() / BLOCK_SIZE;
    }

    @Implementation
    @Override
    protected long getAvailableBlocksLong() {
        return machine == null ? super.getAvailableBlocksLong() : machine.getUsableSpace() / BLOCK_SIZE;
    }

    @Implementation
    @Override
    protected int getBlockCount() {
        return (int) getBlockCountLong();
    }

    @Implementation
    @Override
    protected int getFreeBlocks() {
        return (int) getFreeBlocksLong();
    }

    @Implementation
    @Override
    protected int getAvailableBlocks() {
        return (int) getAvailableBlocksLong();
    }
}
