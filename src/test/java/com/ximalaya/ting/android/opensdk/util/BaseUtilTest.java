/*
 * Checks small utilities under Robolectric: process-name checks against the app's package,
 * MethodUtil reflection with null or empty arguments, MyAsyncTask's background run and main-thread
 * result, and recursive deletion under the private root directory.
 */
package com.ximalaya.ting.android.opensdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The test process is the app's main process, not its player process. */
    @Test
    public void processChecks() {
        // Under Robolectric, the process name is the package name, which makes this the main
        // process.
        assertEquals(context.getPackageName(), BaseUtil.getCurProcessName(context));
        assertTrue(BaseUtil.isMainProcess(context));
        assertFalse(BaseUtil.isPlayerProcess(context));
        // A null context gives false instead of throwing.
        assertFalse(BaseUtil.isMainProcess(null));
    }

    /** MethodUtil calls a no-argument method when args and types are null. */
    @Test
    public void methodUtilInvokesWithNullArgs() throws Exception {
        // A call with null args and types reaches the no-argument toString.
        assertEquals("abc", MethodUtil.invokeMethod(new StringBuilder("abc"), "toString", null, null));
        // Empty arrays work too, and the boxed Integer 3 comes back.
        assertEquals(3, MethodUtil.invokeMethod("abc", "length", new Object[0], new Class[0]));
    }

    /** execute runs the runnable off the caller; myexec posts the result to the main thread. */
    @Test
    public void asyncTaskRunsInBackgroundThenPosts() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        final AtomicReference<Thread> worker = new AtomicReference<>();
        MyAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                worker.set(Thread.currentThread());
                ran.countDown();
            }
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The runnable must have run on a thread other than the test's own.
        assertNotEquals(Thread.currentThread(), worker.get());

        final AtomicReference<String> posted = new AtomicReference<>();
        MyAsyncTask<String, Void, String> task = new MyAsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return params[0] + "!";
            }

            @Override
            protected void onPostExecute(String result) {
                posted.set(result);
            }
        };
        task.myexec("done");
        // get waits for doInBackground, which returns "done" plus "!".
        assertEquals("done!", task.get(5, TimeUnit.SECONDS));
        // onPostExecute is posted to the main looper, so the looper is idled before posted is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("done!", posted.get());
    }

    /** The update download dir sits under the private root; a deleted tree is gone entirely. */
    @Test
    public void privateRootAndTreeDelete() throws Exception {
        File dir = new File(FileUtilBase.getPrivateRootDir(context) + "/ting/update/x");
        // mkdirs must create the whole chain, including "ting", "update" and "x".
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "a.apk").createNewFile());
        File top = new File(FileUtilBase.getPrivateRootDir(context) + "/ting");
        // Deleting from "ting" must also remove the nested directories and the file.
        FileUtilBase.deleFileNoCheckDownloadFile(top);
        assertFalse(top.exists());
    }
}
