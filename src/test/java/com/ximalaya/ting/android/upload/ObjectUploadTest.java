/*
 * Runs ObjectUploadManager against the local BackendServer's upload endpoints. setUp points
 * UrlProvider at the server, gives the manager a config with four-byte blocks, and replaces its
 * listeners with one that records finish and error events. upload writes a temp file, queues an
 * ObjectUploadTask on the manager's task queue, and waits up to 20 seconds for the first event.
 * One test checks a block-wise upload that the server merges; the other checks an empty file
 * refused with the server's code and message.
 */
package com.ximalaya.ting.android.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.android.upload.common.UploadType;
import com.ximalaya.ting.android.upload.common.UrlProvider;
import com.ximalaya.ting.android.upload.config.UploadConfig;
import com.ximalaya.ting.android.upload.http.UploadClient;
import com.ximalaya.ting.android.upload.listener.UploadListener;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.android.upload.model.ToUploadObject;
import com.ximalaya.ting.android.upload.model.UploadItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.UploadEndpoints;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class ObjectUploadTest {

    private ObjectUploadManager manager;
    /**
     * A blocking queue lets the test thread wait for events that the listener adds from whichever
     * thread runs the upload.
     */
    private final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        BackendServer server = BackendServer.start();
        UploadEndpoints.register(server);
        UrlProvider.hostOverride = server.baseUrl();
        // getInstance returns a shared manager, so each setUp overwrites its config and listeners
        // instead of building a new manager.
        manager = ObjectUploadManager.getInstance(RuntimeEnvironment.getApplication());
        UploadConfig.UploadConfigBuilder builder = new UploadConfig.UploadConfigBuilder();
        builder.uploadClient = new UploadClient(new OkHttpClient());
        // Four-byte blocks split the ten-byte file of the first test into three blocks.
        builder.blockSize = 4;
        manager.config = builder.build();
        // A new list drops any listener left from an earlier test, so each result is recorded
        // once.
        manager.listeners = new CopyOnWriteArrayList<>();
        manager.listeners.add(new UploadListener() {
            @Override
            public void onUploadProgress(IToUploadObject object, int percent) {
            }

            @Override
            public void onUploadFinished(IToUploadObject object) {
                events.add(new Object[] {"finished", object});
            }

            @Override
            public void onUploadError(IToUploadObject object, int code, String message) {
                events.add(new Object[] {"error", object, code, message});
            }
        });
    }

    private Object[] upload(byte[] content) throws Exception {
        File file = File.createTempFile("sleep", ".mp3");
        Files.write(file.toPath(), content);
        ToUploadObject object = new ToUploadObject();
        // The key "audioId" is how the item is found again on the finished object.
        object.addUploadItem(new UploadItem(file.getPath(), UploadType.audioDefault.getName(), "audioId"));
        // queued as the sleep report channel does
        manager.taskQueue.put(new ObjectUploadTask(object, manager));
        Object[] event = events.poll(20, TimeUnit.SECONDS);
        assertTrue("no upload result", event != null);
        return event;
    }

    @Test
    public void uploadsFileInBlocksAndServerMergesThem() throws Exception {
        byte[] content = "ten bytes!".getBytes();
        // Only the difference in the request log is compared, so earlier requests to mkblk don't
        // count.
        int blocksBefore = BackendServer.start().received("/clamper-server/mkblk").size();
        Object[] event = upload(content);
        assertEquals("finished", event[0]);
        UploadItem item = ((IToUploadObject) event[1]).getUploadItem("audioId");
        // The bytes stored under the item's upload id equal the file, so the blocks were merged in
        // order.
        assertArrayEquals(content, UploadEndpoints.file(item.getUploadId()));
        assertTrue(item.getFileUrl().endsWith("/clamper-files/" + item.getUploadId()));
        // 10 bytes in blocks of 4: three blocks, then one merge
        assertEquals(3, BackendServer.start().received("/clamper-server/mkblk").size() - blocksBefore);
    }

    @Test
    public void refusedTokenEndsWithServerMessage() throws Exception {
        // An empty file is expected to end in an error event carrying the server's code 50001 and
        // the message "empty file".
        Object[] event = upload(new byte[0]);
        assertEquals("error", event[0]);
        assertEquals(50001, event[2]);
        assertEquals("empty file", event[3]);
    }
}
