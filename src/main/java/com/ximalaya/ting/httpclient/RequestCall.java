/*
 * Describes one HTTP request: Builder collects method, url, parameters, headers, body, byte and
 * file entries, callback and scheduling data, then get or post turns them into a RequestCall and
 * enqueues it on the Dispatcher, while execute runs it synchronously. The constructor builds the
 * final url from the path, appending parameters and prefixing the base url for relative paths.
 * equals and hashCode compare method, parameter maps, tag identity, callback class, cacheKey, key
 * and url.
 */
package com.ximalaya.ting.httpclient;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public final class RequestCall {
    protected okhttp3.Call call;
    public final TaskScheduler scheduler;
    boolean executed;
    /**
     * volatile so a value written on one thread is seen by readers on other threads without
     * locking.
     */
    volatile boolean canceled;

    /**
     * Defaults to the call itself when the builder has no tag; since equals compares tags by
     * identity, such a call equals only itself.
     */
    public final Object tag;
    public final String url;
    public final String method;
    public final String cacheKey;
    public final String key;
    public final Map<String, Object> params;
    public final Map<String, String> headers;
    public final String body;
    public final Map<String, Object> queryParams;
    public final Map<String, Object> pathParams;
    public final Map<String, ByteEntry> byteEntries;
    public final Map<String, FileEntry> fileEntries;
    public final HttpCallback callback;
    public final RequestConfig config;
    public final ResponseHandler handler;
    public final int priority;
    long startTime;
    int retryCount;
    
    public RequestCall(Builder builder) {
        AppMethodBeat.i(6276);
        this.method = builder.method;
        // The maps are the builder's own objects, not copies, so calling params, query or bytes on
        // the builder after get or post also changes this call's maps, while url, computed once
        // below, does not follow.
        this.params = builder.params;
        this.headers = builder.headers;
        this.body = builder.body;
        this.pathParams = builder.pathParams;
        this.queryParams = builder.queryParams;
        this.byteEntries = builder.byteEntries;
        this.fileEntries = builder.fileEntries;
        this.tag = builder.tag != null ? builder.tag : this;
        this.scheduler = builder.scheduler;
        this.callback = builder.callback;
        this.config = builder.config;
        this.handler = builder.handler;
        this.cacheKey = builder.cacheKey;
        this.priority = builder.priority;
        this.key = builder.key;
        String url = builder.path;
        // GET places query and path parameters in the url; other methods leave queryParams out of
        // the url and append only pathParams, all as name=value pairs after the path.
        if (this.method.equals("GET")) {
            url = buildUrl(url, this.queryParams, this.pathParams);
        } else {
            url = buildUrl(url, this.pathParams);
        }
        // The test runs on the finished url, so a path such as "/list?id=1" gets baseUrl in front;
        // baseUrl starts empty, which leaves such a url relative.
        if (!url.startsWith("http")) {
            url = builder.baseUrl + url;
        }
        this.url = url;
        AppMethodBeat.o(6276);
    }

    /**
     * hashCode also appends this text whenever tag defaults to the call itself.
     */
    public final String toString() {
        AppMethodBeat.i(6277);
        String str = this.url + " " + this.queryParams + " " + this.params;
        AppMethodBeat.o(6277);
        return str;
    }

    /**
     * Needs the same method, params, pathParams and queryParams by MapEquality.mapsEqual and the
     * identical tag; then both callbacks null, or both non-null of one class, and matching
     * cacheKey, key and url. Two GET calls sharing tag, parameters and url but with callbacks of
     * different classes are unequal.
     */
    public final boolean equals(Object obj) {
        AppMethodBeat.i(6278);
        if (this == obj) {
            AppMethodBeat.o(6278);
            return true;
        } else if (obj instanceof RequestCall) {
            RequestCall requestCall = (RequestCall) obj;
            if (!TextUtils.equals(this.method, requestCall.method) || !MapEquality.mapsEqual(this.params, requestCall.params) || !MapEquality.mapsEqual(this.pathParams, requestCall.pathParams) || !MapEquality.mapsEqual(this.queryParams, requestCall.queryParams) || this.tag != requestCall.tag) {
                AppMethodBeat.o(6278);
                return false;
            } else if (this.callback == null && requestCall.callback == null) {
                if (!TextUtils.equals(this.cacheKey, requestCall.cacheKey) || !TextUtils.equals(this.key, requestCall.key) || !TextUtils.equals(this.url, requestCall.url)) {
                    AppMethodBeat.o(6278);
                    return false;
                }
                AppMethodBeat.o(6278);
                return true;
            } else if (this.callback == null || requestCall.callback == null) {
                AppMethodBeat.o(6278);
                return false;
            } else if (this.callback.getClass() != requestCall.callback.getClass()) {
                AppMethodBeat.o(6278);
                return false;
            } else if (!TextUtils.equals(this.cacheKey, requestCall.cacheKey)) {
                AppMethodBeat.o(6278);
                return false;
            } else if (!TextUtils.equals(this.key, requestCall.key)) {
                AppMethodBeat.o(6278);
                return false;
            } else if (TextUtils.equals(this.url, requestCall.url)) {
                AppMethodBeat.o(6278);
                return true;
            } else {
                AppMethodBeat.o(6278);
                return false;
            }
        } else {
            AppMethodBeat.o(6278);
            return false;
        }
    }

    /**
     * Hashes one string built from the fields equals compares, with the callback's class in place
     * of the callback and the text null when there is none.
     */
    public final int hashCode() {
        AppMethodBeat.i(6279);
        StringBuilder stringBuilder = new StringBuilder().append(this.method).append(this.params).append(this.pathParams).append(this.queryParams).append(this.tag);
        int hashCode = stringBuilder.append(this.callback == null ? null : this.callback.getClass()).append(this.cacheKey).append(this.key).append(this.url).toString().hashCode();
        AppMethodBeat.o(6279);
        return hashCode;
    }

    /**
     * Appends every map's entries to urlBase as encoded name=value pairs, starting with '?' if
     * urlBase has none yet and '&' otherwise. A separator follows the base and each pair, and the
     * last character is cut, so with no entries "a/b" stays "a/b", and "a?x=1" with {y=2} becomes
     * "a?x=1&y=2"; a null value gives "k=".
     */
    private static String buildUrl(String urlBase, Map<String, Object>... mapArr) {
        AppMethodBeat.i(6280);
        StringBuilder stringBuilder = new StringBuilder(urlBase);
        if (urlBase.contains("?")) {
            stringBuilder.append("&");
        } else {
            stringBuilder.append("?");
        }
        for (Map<String, Object> map : mapArr) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    value = "";
                }
                value = value.toString();
                stringBuilder.append(Uri.encode(entry.getKey()));
                stringBuilder.append("=");
                stringBuilder.append(Uri.encode(value.toString()));
                stringBuilder.append("&");
            }
        }
        String substring = stringBuilder.substring(0, stringBuilder.length() - 1);
        AppMethodBeat.o(6280);
        return substring;
    }

    /**
     * Holds a byte array registered under a name by Builder.bytes; this constructor leaves
     * fileName and listener null.
     */
    protected static final class ByteEntry {
        public final String fileName;
        public final byte[] bytes;
        public final ProgressListener listener;

        public ByteEntry(byte[] bytes) {
            this.fileName = null;
            this.bytes = bytes;
            this.listener = null;
        }
    }

    protected static final class FileEntry {
        public File file;
        public String fileName;
        public ProgressListener listener;
    }

    /**
     * Collects request settings and produces RequestCalls; T is the Dispatcher that get and post
     * enqueue on and execute runs through. Maps start empty, method starts as GET, baseUrl as
     * empty and priority as Integer.MIN_VALUE, and each terminal call reads the builder's current
     * state.
     */
    public static final class Builder<T extends Dispatcher> {
        protected T client;
        protected TaskScheduler scheduler;
        protected String cacheKey;
        protected String key;
        protected String baseUrl;
        protected String method;
        protected String path;
        protected String[] keyNames;
        protected Object tag;
        protected Map<String, Object> params;
        protected Map<String, String> headers;
        protected String body;
        protected Map<String, Object> queryParams;
        protected Map<String, Object> pathParams;
        protected Map<String, ByteEntry> byteEntries;
        protected Map<String, FileEntry> fileEntries;
        protected HttpCallback callback;
        protected ResponseHandler handler;
        protected int priority;
        protected RequestConfig config;

        public Builder(T t) {
            AppMethodBeat.i(6343);
            this.baseUrl = "";
            this.method = "GET";
            this.params = new HashMap();
            this.headers = new HashMap();
            this.queryParams = new HashMap();
            this.pathParams = new HashMap();
            this.byteEntries = new HashMap();
            this.fileEntries = new HashMap();
            this.priority = Integer.MIN_VALUE;
            this.client = t;
            AppMethodBeat.o(6343);
        }

        public final Builder url(String str) {
            AppMethodBeat.i(6344);
            // https hosts containing '_' are requested over plain http
            if (!TextUtils.isEmpty(str) && "https://".regionMatches(true, 0, str, 0, 8)) {
                String substring = str.substring(8, str.length());
                int indexOf = substring.indexOf("/");
                if (indexOf > 0 && substring.substring(0, indexOf).contains("_")) {
                    str = "http://" + substring;
                }
            }
            // key is fixed by the first url call, using baseUrl as it was then; later url calls
            // change path but not key.
            if (TextUtils.isEmpty(this.key)) {
                this.key = str.startsWith("http") ? str : this.baseUrl + str;
            }
            this.path = str;
            AppMethodBeat.o(6344);
            return this;
        }

        /**
         * Replaces the whole map, dropping entries added earlier through param; query does the
         * same for queryParams.
         */
        public final Builder params(Map<String, ?> map) {
            AppMethodBeat.i(6345);
            this.params.clear();
            this.params.putAll(map);
            AppMethodBeat.o(6345);
            return this;
        }

        public final Builder param(String key, Object value) {
            this.params.put(key, value);
            return this;
        }

        public final Builder headers(Map<String, String> map) {
            this.headers.clear();
            if (map != null) {
                this.headers.putAll(map);
            }
            return this;
        }

        public final Builder body(String body) {
            this.body = body;
            return this;
        }

        public final Builder query(Map<String, ?> map) {
            AppMethodBeat.i(6346);
            this.queryParams.clear();
            this.queryParams.putAll(map);
            AppMethodBeat.o(6346);
            return this;
        }

        /**
         * A null array is ignored, and a repeated name replaces the earlier entry.
         */
        public final Builder bytes(String str, byte[] bArr) {
            AppMethodBeat.i(6347);
            if (bArr != null) {
                this.byteEntries.put(str, new ByteEntry(bArr));
            }
            AppMethodBeat.o(6347);
            return this;
        }

        public final Builder scheduler(TaskScheduler taskScheduler) {
            this.scheduler = taskScheduler;
            return this;
        }

        public final Builder cacheKey(String str) {
            this.cacheKey = str;
            return this;
        }

        /**
         * Sets GET and the callback, extends key by buildKey, builds the call and enqueues it
         * before returning it, so the caller receives a call that is already queued.
         */
        public final RequestCall get(HttpCallback httpCallback) {
            AppMethodBeat.i(6348);
            this.method = "GET";
            this.callback = httpCallback;
            buildKey();
            RequestCall requestCall = new RequestCall(this);
            this.client.enqueue(requestCall);
            AppMethodBeat.o(6348);
            return requestCall;
        }

        /**
         * Same sequence as get with POST; buildKey rewrites this.key in place, so every further
         * get, post or execute on this builder appends the key names again.
         */
        public final RequestCall post(HttpCallback httpCallback) {
            AppMethodBeat.i(6349);
            this.method = "POST";
            this.callback = httpCallback;
            buildKey();
            RequestCall requestCall = new RequestCall(this);
            this.client.enqueue(requestCall);
            AppMethodBeat.o(6349);
            return requestCall;
        }

        /**
         * Runs the request synchronously as a POST with whatever callback the builder already
         * holds, returning the OkHttp Response and passing any IOException to the caller.
         */
        public final Response execute() throws IOException {
            AppMethodBeat.i(6350);
            this.method = "POST";
            buildKey();
            RequestCall requestCall = new RequestCall(this);
            Response execute = this.client.execute(requestCall);
            AppMethodBeat.o(6350);
            return execute;
        }

        /**
         * With keyNames set, extends key with a space, then name=value for each name found in
         * pathParams, else queryParams, skipping missing names and using no separator between
         * pairs. Example: key "u", keyNames {"id","p"}, pathParams id=3 and queryParams p=2 give
         * "u id=3p=2".
         */
        private void buildKey() {
            AppMethodBeat.i(6351);
            if (this.keyNames == null) {
                AppMethodBeat.o(6351);
                return;
            }
            StringBuilder stringBuilder = new StringBuilder(this.key);
            stringBuilder.append(" ");
            for (String str : this.keyNames) {
                Object obj = this.pathParams.get(str);
                if (obj == null) {
                    obj = this.queryParams.get(str);
                }
                if (obj != null) {
                    stringBuilder.append(str);
                    stringBuilder.append("=");
                    stringBuilder.append(String.valueOf(obj));
                }
            }
            this.key = stringBuilder.toString();
            AppMethodBeat.o(6351);
        }
    }
}
