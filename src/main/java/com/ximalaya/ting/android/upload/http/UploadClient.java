/*
 * Wraps an OkHttp client for uploads: byte-array and multipart uploads run synchronously through
 * execute and return an UploadResponse, while postForm sends asynchronously through enqueueRequest
 * and UploadCallback. Every request is tagged with a fresh RequestStats under Object.class, which
 * the constructor's interceptor fills with elapsed time and remote address for parseResponse or
 * the error paths to copy. Headers come first from a HeaderMap, then from the optional
 * HeaderSetter in the ObjectUploadManager config, whose failure stops the request before it is
 * sent. Failures come back as negative status codes rather than exceptions.
 */
package com.ximalaya.ting.android.upload.http;

import com.ximalaya.ting.android.upload.ObjectUploadManager;
import com.ximalaya.ting.android.upload.UploadErrors;
import com.ximalaya.ting.android.upload.constant.UrlConstants;
import com.ximalaya.ting.android.upload.utils.HeaderMap;
import com.ximalaya.ting.android.upload.utils.HexUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public final class UploadClient
{
    // okhttp client
    private OkHttpClient client;

    // header setter
    public interface HeaderSetter
    {
        /**
         * Gets the builder after the HeaderMap entries are set and may add more; an exception from
         * it makes execute return status -1 and enqueueRequest drop the request unsent.
         */
        Request.Builder addHeader(Request.Builder builder) throws Exception;
    }

    public UploadClient(OkHttpClient client)
    {
        AppMethodBeat.i(32485);
        // newBuilder leaves the given client unchanged and builds a derived one that shares its
        // connection pool and dispatcher.
        OkHttpClient.Builder builder = client.newBuilder();
        // 计算请求耗时并记录远端地址的拦截器
        Interceptor interceptor = new Interceptor()
        {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException
            {
                AppMethodBeat.i(32590);
                Request request = chain.request();

                // Timing covers only proceed; if proceed throws, the stats below are never written
                // and keep their defaults of an empty address and -1 ms.
                final long startMillis = System.currentTimeMillis();
                Response ret = chain.proceed(request);
                final long endMillis = System.currentTimeMillis();

                // stats
                RequestStats stats = (RequestStats) request.tag(Object.class);
                String remoteAddress;
                try
                {
                    Connection con = chain.connection();
                    // With no connection, or if reading the socket address throws, the address is
                    // recorded as an empty string.
                    remoteAddress = con != null ? con.socket().getRemoteSocketAddress().toString() : "";
                } catch (Exception e)
                {
                    remoteAddress = "";
                    e.printStackTrace();
                }

                stats.remoteAddress = remoteAddress;
                stats.elapsedMillis = endMillis - startMillis;

                AppMethodBeat.o(32590);
                return ret;
            }
        };
        if (!builder.interceptors().contains(interceptor))
        {
            builder.addInterceptor(interceptor);
        }

        // 设置超时
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(readTimeout, TimeUnit.SECONDS);
        this.client = builder.build();

        AppMethodBeat.o(32485);
    }

    private int connectTimeout = 10;// 连接超时
    private int readTimeout = 60;// 读取，写入超时


    /**
     * 解析响应
     */
    static UploadResponse parseResponse(Response response,
            String remoteAddress,
            long elapsedMillis,
            String fileKey,
            long fileSize)
    {
        AppMethodBeat.i(32486);

        // The HTTP status is kept as is; ret, code and message below come from the JSON body and
        // do not depend on it.
        int statusCode = response.code();

        JSONObject json = new JSONObject();

        String message = null;

        int ret = 0;

        String code = "";
        try
        {
            // string() consumes the body, so a response can be parsed only once; a failure here,
            // before any JSON is seen, sets the fixed parse-error message.
            String body = response.body().string();
            try
            {
                // If the body is not valid JSON the inner catch leaves json empty, ret 0, code
                // empty and message null.
                json = new JSONObject(body);
                if (json.has("ret") && json.optInt("ret") != 0)
                {
                    ret = json.optInt("ret");
                    message = json.optString("msg");
                }

                // Later checks overwrite message: for {"ret":50001,"msg":"a","data":"b"} it
                // becomes "a" then "b", and a "code" other than "000000" replaces it again with
                // the "message" field.
                if (json.has("ret") && ret == 50001)
                {
                    message = json.optString("data");
                }

                if (json.has("code"))
                {
                    code = json.optString("code");
                    if (!"000000".equals(code))
                    {
                        message = json.optString("message");
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }


        } catch (Exception e)
        {
            message = "数据解析错误";
        }

        HttpUrl headers = response.request().url();

        UploadResponse.RequestBuilder builder = new UploadResponse.RequestBuilder();
        builder.json = json;
        builder.statusCode = statusCode;
        builder.code = code;
        builder.ret = ret;
        builder.headers = headers.host();
        // 去掉端口和前面的主机名部分，只保留地址
        String path = String.valueOf(remoteAddress).split(":")[0];
        // For "h/x:443" the split keeps "h/x" and the substring after the slash keeps "x"; an
        // empty address stays empty because indexOf gives -1 and the start becomes 0.
        builder.path = path.substring(Math.max(0, path.indexOf("/") + 1));
        builder.elapsedMillis = elapsedMillis;
        // Records the size of the request body that was sent, not of the response.
        builder.contentLength = contentLength(response);
        builder.message = message;
        builder.fileKey = fileKey;
        builder.fileSize = fileSize;
        UploadResponse result = builder.build();
        AppMethodBeat.o(32486);
        return result;
    }

    /**
     * 计算请求体大小
     */
    private static long contentLength(Response response)
    {
        AppMethodBeat.i(32487);
        long length = 0;
        try
        {
            RequestBody body = response.request().body();
            // A missing body counts as 0; contentLength may itself return -1 when the size is
            // unknown, and any throwable also yields -1.
            length = body == null ? 0 : body.contentLength();
        } catch (Throwable e)
        {
            length = -1;

        }
        AppMethodBeat.o(32487);
        return length;
    }


    /**
     * 异步执行请求
     */
    private void enqueueRequest(Request.Builder builder, HeaderMap headers)
    {
        AppMethodBeat.i(32488);
        // headers
        headers.forEach(new HeaderMap.EntryConsumer()
        {
            @Override
            public void accept(String key, Object value)
            {
                AppMethodBeat.i(32493);
                builder.header(key, value.toString());
                AppMethodBeat.o(32493);
            }
        });
        // anther setter
        if (ObjectUploadManager.getUploadConfig() != null
                && ObjectUploadManager.getUploadConfig().headerSetter != null)
        {
            try {
                ObjectUploadManager.getUploadConfig().headerSetter.addHeader(builder);
            } catch (Exception e) {
                e.printStackTrace();
                UploadResponse.RequestBuilder errorBuilder = new UploadResponse.RequestBuilder();
                errorBuilder.statusCode = -1;
                errorBuilder.message = e.getMessage();
                errorBuilder.fileKey = null;
                errorBuilder.fileSize = 0;
                UploadResponse errorResponse = errorBuilder.build();
                ResultCallback callback = null;
                if (callback != null)
                {
                    callback.complete(errorResponse, null);
                }
                AppMethodBeat.o(32488);
                return;
            }
        }

        // stats
        final RequestStats stats = new RequestStats();
        Request realReq = builder.tag(Object.class, stats).build();
        // enqueue returns at once; the outcome arrives later on an OkHttp thread through
        // UploadCallback.
        client.newCall(realReq)
                .enqueue(new UploadCallback(this, stats));
        AppMethodBeat.o(32488);
    }



    // ===========================  Public =====================================

    // request stats
    static final class RequestStats
    {
        // 统计
        public String remoteAddress = "";
        /**
         * These defaults remain whenever the interceptor did not complete, so -1 marks an
         * unmeasured request.
         */
        public long elapsedMillis = -1;

        private RequestStats()
        {
        }
    }

    /**
     * 上传字节流
     *
     * @param url 地址
     * @param bytes 字节流
     * @param headers 请求头
     * @param progress 进度回调
     */
    public UploadResponse uploadBytes(String url,
            byte[] bytes, int byteCount,
            HeaderMap headers,
            String fileKey,
            long fileSize,
            ProgressCallback progress, UploadErrors error)
    {
        AppMethodBeat.i(32489);
        RequestBody body;
        // A null or empty array sends an empty body with no media type and ignores byteCount;
        // otherwise the first byteCount bytes are sent, typed from the header map's Content-Type
        // or application/octet-stream.
        if (bytes != null && bytes.length > 0)
        {
            MediaType contentType = MediaType.parse("application/octet-stream");
            if (headers != null)
            {
                Object suppliedContentType = headers.get("Content-Type");
                if (suppliedContentType != null)
                {
                    contentType = MediaType.parse(suppliedContentType.toString());
                }
            }

            body = RequestBody.create(contentType, bytes, 0, byteCount);
        } else
        {
            body = RequestBody.create(null, new byte[0]);
        }

        // progress
        if (progress != null || error != null)
        {
            // Wrapped whenever a progress callback or an UploadErrors object is given, with
            // fileSize passed as the total.
            body = new ProgressRequestBody(body, progress, fileSize, error);
        }
        Logger.e("cf_test", "上传之前:_" + HexUtil.toHexString(bytes));
        // Runs synchronously through execute, so the calling thread blocks until a response or
        // failure; the header map, Content-Type included, is applied there.
        UploadResponse response = execute(new Request.Builder()
                .url(url)
                .method("POST", body),
                headers,
                fileKey,
                fileSize
                );
        AppMethodBeat.o(32489);
        return response;
    }

    /**
     * post multipart
     */
    public UploadResponse postMultipart(String url,
            RequestBody body,
            Map<String, String> attach,
            String fileKey,
            long fileSize,
            ProgressCallback progress,
            UploadErrors error,
            boolean muti)
    {
        AppMethodBeat.i(32490);
        // progress
        if (progress != null || error != null)
        {
            // Progress is wrapped before the multipart step, so it counts only the file part, not
            // the form boundaries.
            body = new ProgressRequestBody(body, progress, fileSize, error);
        }

        if (muti) {
            // With muti set, the body becomes one form-data part named "file" with the filename
            // "blk"; otherwise it is sent as is.
            body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", "blk", body)
                    .build();
        }


        Request.Builder builder = new Request.Builder()
                .url(url)
                .method("POST", body);

        // attach must not be null; addHeader appends, so duplicate names are sent as separate
        // header lines.
        for (Map.Entry<String, String> entry : attach.entrySet())
        {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        UploadResponse response = execute(builder,
                null,
                fileKey,
                fileSize
                );
        AppMethodBeat.o(32490);
        return response;
    }

    /**
     * 执行
     */
    public UploadResponse execute(Request.Builder builder,
            HeaderMap headers,
            String fileKey,
            long fileSize
    )
    {
        AppMethodBeat.i(32491);
        // Map entries go in via header(), replacing same-named headers already on the builder; the
        // config setter then runs last and can add more.
        if (headers != null)
        {
            headers.forEach(new HeaderMap.EntryConsumer()
            {
                @Override
                public void accept(String key, Object value)
                {
                    AppMethodBeat.i(32513);
                    builder.header(key, value.toString());
                    AppMethodBeat.o(32513);
                }
            });
        }

        // anther setter
        if (ObjectUploadManager.getUploadConfig() != null
                && ObjectUploadManager.getUploadConfig().headerSetter != null)
        {
            try {
                ObjectUploadManager.getUploadConfig().headerSetter.addHeader(builder);
            } catch (Exception e) {
                e.printStackTrace();
                // The request is never sent in this case, so the result carries status -1 with no
                // host or timing.
                UploadResponse.RequestBuilder errorBuilder = new UploadResponse.RequestBuilder();
                errorBuilder.statusCode = -1;
                errorBuilder.message = e.getMessage();
                errorBuilder.fileKey = fileKey;
                errorBuilder.fileSize = fileSize;
                UploadResponse response = errorBuilder.build();
                AppMethodBeat.o(32491);
                return response;
            }
        }

        // 真正的请求
        Request realReq = null;
        final RequestStats stats = new RequestStats();
        try
        {
            // build() throws when no URL was set, leaving realReq null and the host empty in the
            // error result.
            realReq = builder.tag(Object.class, stats).build();
            // Arguments are evaluated left to right, so execute() finishes and the interceptor has
            // filled stats before remoteAddress and elapsedMillis are read.
            UploadResponse response = parseResponse(client.newCall(realReq).execute(),
                    stats.remoteAddress,
                    stats.elapsedMillis,
                    fileKey,
                    fileSize
            );
            AppMethodBeat.o(32491);
            return response;
        } catch (Exception e)
        {
            e.printStackTrace();

            // Stays -1 for exceptions matching none of the branches below; for example, an
            // UnknownHostException with no cause is tested as itself and becomes -1003.
            int statusCode = -1;

            String msg = e.getMessage();

            Throwable cause = e.getCause() != null ? e.getCause() : e;

            // The cause, or the exception itself when it has none, is tested for type, but the
            // broken-pipe text is matched on the exception itself and is checked before timeouts.
            if (cause instanceof UnknownHostException)
            {
                statusCode = -1003;
            } else if (msg != null && msg.indexOf("Broken pipe") == 0)
            {
                statusCode = -1005;
            } else if (cause instanceof SocketTimeoutException)
            {
                statusCode = -1001;
            } else if (cause instanceof ConnectException)
            {
                statusCode = -1004;
            }

            HttpUrl headers1 = realReq != null ?
                    realReq.url() :
                    null;


            UploadResponse.RequestBuilder errorBuilder = new UploadResponse.RequestBuilder();
            errorBuilder.statusCode = statusCode;
            errorBuilder.headers = headers1 != null ? headers1.host() : "";
            errorBuilder.message = e.getMessage();
            errorBuilder.elapsedMillis = stats.elapsedMillis;
            errorBuilder.fileKey = fileKey;
            errorBuilder.fileSize = fileSize;
            UploadResponse response = errorBuilder.build();
            AppMethodBeat.o(32491);
            return response;
        }
    }


    /**
     * post form
     */
    public void postForm(String json, boolean isPrimary)
    {
        AppMethodBeat.i(32492);
        // The JSON string is sent as raw bytes with a form-urlencoded media type.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"), json.getBytes());

        Request.Builder builder = new Request.Builder()
                .url(isPrimary ? UrlConstants.primaryUrl() : UrlConstants.backupUrl())
                .method("POST", requestBody);

        HeaderMap headers = new HeaderMap();
        headers.put("Content-Type", "application/octet-stream");

        enqueueRequest(builder, headers);
        AppMethodBeat.o(32492);
    }

}
