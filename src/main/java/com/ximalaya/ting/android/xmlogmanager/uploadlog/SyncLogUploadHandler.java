/*
 * Sends single log strings to the server right away instead of waiting for file batches.
 * uploadSyncLog submits a producer to a cached pool, and the producer puts the text on a bounded
 * queue and starts a Consumer on a lazily created single-thread executor. The Consumer drains the
 * queue. When inside the nextDelay window after the last upload, or when the inherited canUpload
 * is false, it diverts one entry to XmLogger.log and stops. Otherwise it gzips global JSON plus
 * the text, XOR-encodes it, posts it, and on a failed response re-logs the text. The offsetMillis
 * and nextDelay values are shared across consumer runs.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.action.IUploadSyncLogHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 及时的回捞log的上传方式
 */
public final class SyncLogUploadHandler extends LogUploadPolicy implements IUploadSyncLogHandler {

    private UploadConfig config;
    /**
     * Runs one producer task per uploadSyncLog call.
     */
    private ExecutorService syncExecutor; // 及时抓取任务的线程池
    /**
     * Holds at most 150 entries, and put blocks producers while it is full.
     */
    private BlockingQueue<String> logQueue;
    /**
     * At most one thread, so consumer tasks run one after another in order.
     */
    private ThreadPoolExecutor uploadExecutor; // 及时抓取的上传线程池
    /**
     * Seconds, replaced after each successful response by the JSON nextDelay (0 when it is
     * absent).
     */
    private int nextDelay = 0; // 及时抓取log的下次默认上传间隔时间
    private Context context;
    private String uploadUrl;

    public SyncLogUploadHandler(Context context, UploadConfig config) {
        this.config = config;
        uploadUrl = getXlsUrl();
        syncExecutor = Executors.newCachedThreadPool();
        logQueue = new LinkedBlockingQueue<String>(150);
        this.context = context;
    }

    /**
     * Producer任务，向共享队列中生产数据
     */
    final class SyncLogProducer implements Callable<Void> {
        private BlockingQueue<String> queue;
        private String logText = null;

        public SyncLogProducer(BlockingQueue<String> queue, String text) {
            this.queue = queue;
            this.logText = text;
        }

        @Override
        public Void call() {
            // Exits after one successful put and consumer submission, or once sync logging is
            // disabled. Any other exception makes it retry.
            while (XmLogger.enableSyncLog()) {
                try {
                    this.queue.put(logText);
                    // Every put submits a Consumer. Later consumers that find the queue already
                    // drained just return.
                    createConsumerExecutor();
                    uploadExecutor.execute(new Consumer());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    continue;
                } catch (Exception e) {
                    continue;
                }
                break;
            }
            return null;
        }
    }

    /**
     * 向队列中存放数据
     */
    @Override
    public final void uploadSyncLog(String logText) {
        // Once sync logging is disabled, the pool is shut down. From then on every call takes the
        // else branch, so this instance stops sync uploads.
        if (XmLogger.enableSyncLog() && !syncExecutor.isShutdown()) {
            syncExecutor.submit(new SyncLogProducer(logQueue, logText));
        } else {
            syncExecutor.shutdown();
        }

    }

    /**
     * 消费者任务，将队列中的数据上传
     */
    class Consumer implements Runnable {
        @Override
        public void run() {

            // Loops while the queue has entries. An empty queue falls through to the final break,
            // and exceptions move on to the next round.
            while (true) {
                try {
                    if (logQueue.size() > 0) {
                        // Inside the delay window, for example offsetMillis = T and nextDelay = 10
                        // before T + 10000 ms, one entry goes to the normal logger and this
                        // consumer ends.
                        if (offsetMillis > 0 && nextDelay > 0) {
                            if (offsetMillis + (nextDelay * 1000)
                                    - System.currentTimeMillis() > 0) {
                                String logText = logQueue.take();
                                if (XmLogger.enableAsyncLog())
                                    XmLogger.log(logText);
                                break;
                            }
                        } else if (!canUpload()) {
                            String logText = logQueue.take();
                            if (XmLogger.enableAsyncLog())
                                XmLogger.log(logText);
                            break;
                        }
                        String logText = logQueue.take();
                        Global global = null;
                        try {
                            //空指针处理：预防在app没有初始话去调用的时候导致的崩溃
                            global = config.getGlobal();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        byte[] gzipStr = null;
                        String jsonStr = null;
                        short jsonLen = 0;
                        if (global != null) {
                            try {
                                jsonStr = global.createJsonStr();
                                // The UTF-8 byte length of the JSON is cast to short and passed to
                                // gzipWithHeader together with the JSON-plus-text string.
                                jsonLen = (short) jsonStr.getBytes("UTF-8").length;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        if (jsonStr != null)
                            gzipStr = UploadLogUtils.gzipWithHeader(
                                    jsonStr + logText, jsonLen,"UTF-8");
                        else
                            gzipStr = UploadLogUtils.gzipWithHeader(logText,
                                    jsonLen,"UTF-8");
                        // If compression yields nothing, the consumer stops, and the entry it took
                        // is not re-logged.
                        if (gzipStr == null)
                            break;

                        final byte[] bytes = XorCodec.xorBytes(gzipStr,"");
                        try {
                            com.ximalaya.ting.httpclient.HttpClient preBuild = null;
                            okhttp3.OkHttpClient preBuild2 = null;
                            if (config != null) {
                                preBuild2 = config.getOkHttpClient();
                            }
                            // The shared HttpRequestClient is initialized again for each entry,
                            // using the configured OkHttp client when there is one.
                            if (preBuild2 == null) {
                                com.ximalaya.ting.httpclient.HttpRequestClient.getInstance().init(com.ximalaya.ting.httpclient.HttpClient.getInstance(context));
                            } else {
                                com.ximalaya.ting.httpclient.HttpClient.Builder builder = new com.ximalaya.ting.httpclient.HttpClient.Builder(context);
                                builder.client = preBuild2;
                                preBuild = builder.build();
                                com.ximalaya.ting.httpclient.HttpRequestClient.getInstance().init(preBuild);
                            }
                            // Stamped before the request, so the next delay window starts at send
                            // time.
                            offsetMillis = System.currentTimeMillis();
                            nextAllowedTime = 0;
                            Response result = com.ximalaya.ting.httpclient.HttpRequestClient.getInstance().url(getXlsUrl())
                                    .param("log", bytes)
                                    .execute();
                            // A missing or unsuccessful response re-logs the text, raises
                            // backoffLevel and moves on to the next queued entry.
                            if(result==null){
                                if (XmLogger.enableAsyncLog())
                                    XmLogger.log(logText);
                                backoffLevel++;
                                continue;
                            }

                            if (!result.isSuccessful()) {
                                if (XmLogger.enableAsyncLog())
                                    XmLogger.log(logText);
                                backoffLevel++;
                                continue;
                            }
                            backoffLevel = 0;
                            String body = result.body().string();
                            JSONObject json = new JSONObject(body);
                            nextDelay = json.optInt("nextDelay", 0);
                        } catch (IOException e) {
                            backoffLevel++;
                            e.printStackTrace();
                        } catch (Exception e) {
                            backoffLevel++;
                        }
                        continue;
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    continue;
                } catch (Exception e2) {
                    continue;
                }
                break;
            }

        }
    }

    /**
     * 创建线程池
     */
    private void createConsumerExecutor() {
        // Double-checked creation under the instance lock, so concurrent producers share one
        // executor.
        if (uploadExecutor == null) {
            synchronized (SyncLogUploadHandler.this) {
                if (uploadExecutor == null) {
                    // Core size 0 and maximum 1, with an unbounded task queue.
                    uploadExecutor = new ThreadPoolExecutor(0, 1,
                            0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable runnable) {
                                    Thread thread = new Thread(runnable,
                                            "");
                                    return thread;
                                }
                            });
                }
            }
        }
    }
}
