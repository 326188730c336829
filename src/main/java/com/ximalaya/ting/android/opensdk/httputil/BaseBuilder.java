/*
 * Static factories that return OkHttp Request.Builder objects, so callers can still add headers
 * before build(); the multipart overload instead returns a bare RequestBody for the caller to
 * attach. Query strings come from appendParams and form bodies from formBody, and null values are
 * turned into empty strings throughout instead of being rejected.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the OkHttp requests of the SDK: GET/HEAD with a query string, form or text POST/PUT,
 * multipart uploads and gzip-compressed posts.
 */
public class BaseBuilder {

    /** Longest URL a request may have. */
    public static final int URL_MAX_LENGTH = 8 * 1024;

    public static Request.Builder urlGet(String url) {
        return urlGet(url, null);
    }

    public static Request.Builder urlGet(String url, Map<String, String> params) {
        // Encoding is on by default, so urlGet(url, params) URL-encodes every value.
        return urlGet(url, params, true);
    }

    /**
     * The params go into the query string, appended to any query the URL already has. With
     * isSecret the values are URL-encoded; otherwise they are used as given.
     */
    public static Request.Builder urlGet(String url, Map<String, String> params, boolean isSecret) {
        return new Request.Builder().url(appendParams(url, params, isSecret)).get();
    }

    public static Request.Builder urlHead(String url) {
        return new Request.Builder().url(url).head();
    }

    public static Request.Builder urlPost(String url, Map<String, String> params) {
        return new Request.Builder().url(url).post(formBody(params));
    }

    public static Request.Builder urlPost(String url, String content, String contentType) {
        // A null content sends an empty body, and a contentType that MediaType.parse cannot read
        // gives a null media type, so the body goes out without a content type.
        return new Request.Builder().url(url).post(RequestBody.create(MediaType.parse(contentType), content == null ? "" : content));
    }

    /** A multipart body: each file as a part of the given content type, then the params as fields. */
    public static RequestBody urlPost(String contentType, Map<String, File> files, Map<String, String> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                if (file != null) {
                    // Every file part shares the one contentType, a null file entry is skipped,
                    // and each file is read only when the body is written, not here.
                    builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MediaType.parse(contentType), file));
                }
            }
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Fields come after the files in the body, and a null value is sent as an empty
                // field.
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return builder.build();
    }

    public static Request.Builder urlPut(String url, Map<String, String> params) {
        return new Request.Builder().url(url).put(formBody(params));
    }

    public static Request.Builder urlPut(String url, String content, String contentType) {
        return new Request.Builder().url(url).put(RequestBody.create(MediaType.parse(contentType), content == null ? "" : content));
    }

    /** Posts bytes that are already gzip-compressed, marked with Content-Encoding: gzip. */
    public static Request.Builder urlGzipedPost(String url, byte[] gzipped, String contentType) {
        // Nothing is compressed here: the bytes are sent exactly as given, so they must already be
        // gzip data for the header to be true.
        return new Request.Builder().url(url).header("Content-Encoding", "gzip")
                .post(RequestBody.create(MediaType.parse(contentType), gzipped));
    }

    private static RequestBody formBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null key is skipped and a null value sent as an empty field, e.g. {a=null}
                // posts "a=".
                if (entry.getKey() != null) {
                    builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }
        return builder.build();
    }

    private static String appendParams(String url, Map<String, String> params, boolean encode) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        boolean first = !url.contains("?");
        if (first) {
            sb.append('?');
        } else if (!url.endsWith("?") && !url.endsWith("&")) {
            sb.append('&');
        }
        boolean needSeparator = false;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null or empty key are dropped, and needSeparator rather than the loop
            // position decides each '&', so a dropped first entry leaves no stray separator.
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            if (needSeparator) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always there
                }
            }
            sb.append(entry.getKey()).append('=').append(value);
            needSeparator = true;
        }
        return sb.toString();
    }
}
