/*
 * Robolectric tests that drive HttpRequestClient against a local BackendServer, whose /echo
 * endpoint answers with the method, the q parameter, the X-Test header and the body, or with a
 * bare status when asked to fail. Each asynchronous call reports to a Recorder, and waitFor polls
 * that Recorder while idling the main looper until some callback has fired. The last two tests
 * check ProgressRequestBody on its own, writing into okio Buffers with no server involved.
 */
package com.ximalaya.ting.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ximalaya.ting.httpclient.internal.ProgressRequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestClientTest {

    /**
     * Keeps what each callback delivered; the fields are volatile because delivery can happen on
     * another thread while the test thread polls them. A status of -1 means no status has arrived
     * yet.
     */
    static final class Recorder extends HttpCallback<Object, Object> {
        volatile Object body;
        volatile int status = -1;
        volatile Exception error;
        volatile Thread thread;

        @Override
        protected void onBody(Object value) {
            body = value;
            // The delivering thread is recorded so a test can tell which scheduler ran onBody.
            thread = Thread.currentThread();
        }

        @Override
        protected void onError(Exception e) {
            error = e;
        }

        @Override
        protected void onStatus(int status) {
            this.status = status;
        }
    }

    private BackendServer server;

    @Before
    public void setUp() {
        // A fresh server is started for every test, and the client singleton is initialised again
        // against the Robolectric application each time.
        server = BackendServer.start();
        // an endpoint that answers from what it is sent
        server.handle("/echo", new BackendServer.Endpoint() {
            @Override
            public BackendServer.Response serve(BackendServer.Request r) {
                // A request such as /echo?fail=503 gets a bare 503 answer, and a non-numeric fail
                // value makes parseInt throw.
                if (r.param("fail") != null) {
                    return BackendServer.Response.status(Integer.parseInt(r.param("fail")));
                }
                // String concatenation turns a missing parameter or header into "null", which is
                // why the POST checks expect "q=null h=null".
                return BackendServer.Response.json(r.method + " q=" + r.param("q") + " h=" + r.header("X-Test") + " b=" + r.bodyText());
            }
        });
        HttpRequestClient.getInstance().init(HttpClient.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * Makes up to 200 rounds of 25 ms, about 5 s in all, and returns quietly on timeout so the
     * assertions that follow report the failure. Idling the main looper is needed because, under
     * Robolectric, work posted to the main thread runs only when the looper is idled.
     */
    private static void waitFor(Recorder rec) throws InterruptedException {
        for (int i = 0; i < 200 && rec.body == null && rec.status < 0 && rec.error == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getDeliversBodyOnMainThreadAndPostSendsBody() throws Exception {
        Recorder rec = new Recorder();
        HttpRequestClient.getInstance().url(server.baseUrl() + "/echo")
                .query(Collections.singletonMap("q", "1"))
                .headers(Collections.singletonMap("X-Test", "yes"))
                .get(rec);
        waitFor(rec);
        assertEquals("GET q=1 h=yes b=", rec.body);
        // With no scheduler given, the body is handed over on the main thread.
        assertEquals(Looper.getMainLooper().getThread(), rec.thread);
        assertEquals(200, rec.getStatusCode());

        Recorder post = new Recorder();
        HttpRequestClient.getInstance().url(server.baseUrl() + "/echo").body("[1]")
                .scheduler(TaskSchedulers.ExecutorScheduler.instance).post(post);
        waitFor(post);
        assertEquals("POST q=null h=null b=[1]", post.body);
        assertTrue(post.thread != Looper.getMainLooper().getThread());

        // execute waits and sends params as a form
        Response response = HttpRequestClient.getInstance().url(server.baseUrl() + "/echo")
                .params(Collections.singletonMap("k", "v")).execute();
        // execute blocks until the response arrives, and the params map is sent as a form body, so
        // k=v shows up as a POST body.
        assertEquals("POST q=null h=null b=k=v", response.body().string());
    }

    @Test
    public void queryValueWithAmpersandArrivesWhole() throws Exception {
        Recorder rec = new Recorder();
        HttpRequestClient.getInstance().url(server.baseUrl() + "/echo")
                .query(Collections.singletonMap("q", "tom & jerry"))
                .get(rec);
        waitFor(rec);
        // The ampersand has to be encoded in the query, or the server would split q at it and see
        // only "tom ".
        assertEquals("GET q=tom & jerry h=null b=", rec.body);
    }

    @Test
    public void errorStatusGoesToOnStatusAndFailedExchangeToOnError() throws Exception {
        Recorder rec = new Recorder();
        HttpRequestClient.getInstance().url(server.baseUrl() + "/echo?fail=503").get(rec);
        waitFor(rec);
        // A 503 reaches onStatus, and onBody is never called.
        assertEquals(503, rec.status);
        assertNull(rec.body);

        Recorder down = new Recorder();
        // a port nothing listens on
        java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int port = s.getLocalPort();
        s.close();
        HttpRequestClient.getInstance().url("http://127.0.0.1:" + port + "/x").get(down);
        waitFor(down);
        assertNotNull(down.error);
    }

    @Test
    public void aProgressBodyWhoseFileIsGoneFailsTheWrite() {
        ProgressRequestBody body = new ProgressRequestBody(
                RequestBody.create(MediaType.parse("audio/mpeg"), new File("no-such-upload.mp3")), null, null);
        // Writing fails with IOException because the file does not exist.
        assertThrows(IOException.class, () -> body.writeTo(new Buffer()));
    }

    @Test
    public void aProgressBodyWrittenAgainGoesToTheNewSink() throws Exception {
        ProgressRequestBody body = new ProgressRequestBody(RequestBody.create(MediaType.parse("text/plain"), "abc"), null, null);
        Buffer first = new Buffer();
        Buffer retry = new Buffer();
        body.writeTo(first);
        // The same body written a second time still puts the full content into the new sink.
        body.writeTo(retry);
        assertEquals("abc", first.readUtf8());
        assertEquals("abc", retry.readUtf8());
    }
}
