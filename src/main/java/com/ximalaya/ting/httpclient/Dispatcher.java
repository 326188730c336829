/*
 * Turns a RequestCall into an OkHttp Request and runs it on httpClient's OkHttp client, either
 * blocking or enqueued. The request gets the call's non-null headers and, for any method but GET,
 * a body chosen from the call's raw body, its params or its multipart entries. For enqueued calls
 * OkCallback reads the whole body on OkHttp's thread and fills the HttpCallback's request, url,
 * headers and status. It then passes a task to deliver, which runs it on the chosen scheduler.
 */
package com.ximalaya.ting.httpclient;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends RequestCalls over the HttpClient's OkHttp client: execute waits for the response, enqueue
 * sends in the background and hands the outcome to the call's HttpCallback through the call's
 * scheduler (the main thread when it has none): the body text of a 2xx response, the status code
 * of any other, the exception of a failed exchange.
 */
public class Dispatcher {

    private static final MediaType TEXT_BODY = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType BYTES = MediaType.parse("application/octet-stream");

    /**
     * Set by HttpRequestClient.init; execute and enqueue read its client without a null check, so
     * init must come first.
     */
    protected HttpClient httpClient;

    public Response execute(RequestCall call) throws IOException {
        // Marks the call as sent and stamps its start time before the request is built, and stores
        // the OkHttp Call on the RequestCall.
        call.executed = true;
        call.startTime = System.currentTimeMillis();
        call.call = httpClient.client.newCall(buildRequest(call));
        return call.call.execute();
    }

    public void enqueue(RequestCall call) {
        call.executed = true;
        call.startTime = System.currentTimeMillis();
        call.call = httpClient.client.newCall(buildRequest(call));
        call.call.enqueue(new OkCallback(call));
    }

    static Request buildRequest(RequestCall call) {
        Request.Builder builder = new Request.Builder().url(call.url);
        if (call.headers != null) {
            for (Map.Entry<String, String> header : call.headers.entrySet()) {
                // A header with a null name or value is skipped rather than passed to OkHttp.
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        // GET keeps the builder's default method and sends no body; every other method gets a body
        // from requestBody, even an empty form.
        if (!"GET".equals(call.method)) {
            builder.method(call.method, requestBody(call));
        }
        return builder.build();
    }

    private static RequestBody requestBody(RequestCall call) {
        // A raw body wins: params and entries are then ignored.
        if (call.body != null) {
            return RequestBody.create(TEXT_BODY, call.body);
        }
        // Multipart is chosen when any byte or file entry exists or any param value is a byte
        // array, e.g. params {a=1, img=byte[]} become a form with a text part a and a file part
        // img.
        boolean multipart = !call.byteEntries.isEmpty() || !call.fileEntries.isEmpty();
        for (Object value : call.params.values()) {
            multipart |= value instanceof byte[];
        }
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> param : call.params.entrySet()) {
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue().toString());
            }
            return form.build();
        }
        MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> param : call.params.entrySet()) {
            Object value = param.getValue();
            if (value instanceof byte[]) {
                // A byte-array param becomes a file part that uses its key as both the part name
                // and the file name.
                parts.addFormDataPart(param.getKey(), param.getKey(), RequestBody.create(BYTES, (byte[]) value));
            } else {
                parts.addFormDataPart(param.getKey(), value == null ? "" : value.toString());
            }
        }
        for (Map.Entry<String, RequestCall.ByteEntry> entry : call.byteEntries.entrySet()) {
            // The file name falls back to the entry's key for byte entries and, below, to the
            // file's own name for file entries.
            String name = entry.getValue().fileName != null ? entry.getValue().fileName : entry.getKey();
            parts.addFormDataPart(entry.getKey(), name, RequestBody.create(BYTES, entry.getValue().bytes));
        }
        for (Map.Entry<String, RequestCall.FileEntry> entry : call.fileEntries.entrySet()) {
            File file = entry.getValue().file;
            String name = entry.getValue().fileName != null ? entry.getValue().fileName : file.getName();
            parts.addFormDataPart(entry.getKey(), name, RequestBody.create(BYTES, file));
        }
        return parts.build();
    }

    final void deliver(RequestCall call, Runnable task) {
        // A call without a scheduler of its own goes to the HandlerScheduler instance, wrapped in
        // a SchedulerTask tied to the call.
        TaskScheduler scheduler = call.scheduler != null ? call.scheduler : TaskSchedulers.HandlerScheduler.instance;
        scheduler.schedule(new SchedulerTask(call, task));
    }

    /** Receives OkHttp's outcome of one RequestCall. */
    final class OkCallback implements Callback {
        final RequestCall requestCall;

        OkCallback(RequestCall requestCall) {
            this.requestCall = requestCall;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            HttpCallback callback = requestCall.callback;
            // With no callback the failure is dropped; otherwise the error is stored on the
            // callback before the task is scheduled.
            if (callback == null) {
                return;
            }
            callback.setRequest(requestCall);
            callback.setUrl(requestCall.url);
            callback.setError(e);
            deliver(requestCall, new OkErrorTask(this, callback, e));
        }

        @Override
        public void onResponse(Call call, Response response) {
            HttpCallback callback = requestCall.callback;
            String text;
            // The body is read to a string and closed on OkHttp's thread even when there is no
            // callback, which releases the connection. A read failure is reported through
            // onFailure like a failed exchange.
            try (ResponseBody body = response.body()) {
                text = body == null ? null : body.string();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }
            if (callback == null) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            // OkHttp lists every value of each header name; they are joined with commas, so two
            // Set-Cookie values a=1 and b=2 become "a=1,b=2".
            for (Map.Entry<String, List<String>> header : response.headers().toMultimap().entrySet()) {
                headers.put(header.getKey(), String.join(",", header.getValue()));
            }
            callback.setRequest(requestCall);
            callback.setUrl(requestCall.url);
            callback.setHeaders(headers);
            callback.setStatusCode(response.code());
            // Only a 2xx response stores the text as the callback's value; any other status still
            // passes the text to DeliverStatusTask.
            if (response.isSuccessful()) {
                callback.setValue(text);
                deliver(requestCall, new DeliverBodyTask(Dispatcher.this, callback, response.code(), text));
            } else {
                deliver(requestCall, new DeliverStatusTask(Dispatcher.this, callback, response.code(), text));
            }
        }
    }
}
