/*
 * Forms the base a caller extends to receive a request's results: deliverBody, deliverStatus and
 * deliverError forward to the abstract onBody, onStatus and onError hooks, which the task
 * Runnables call. Package-private setters let the library fill in url, headers, value, extra and
 * error before delivery.
 */
package com.ximalaya.ting.httpclient;

import java.util.Map;

public abstract class HttpCallback<T, K> {
    /**
     * Starts at Integer.MIN_VALUE, so isSuccessful stays false until a real status is set.
     */
    protected int statusCode = Integer.MIN_VALUE;
    protected boolean finished;
    protected RequestCall request;
    protected String url;
    protected Map<String, String> headers;
    protected T value;
    protected K extra;
    protected Exception error;

    protected abstract void onBody(T value);

    protected abstract void onError(Exception e);

    protected abstract void onStatus(int status);

    final void setUrl(String url) {
        this.url = url;
    }

    final void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    final void setValue(T value) {
        this.value = value;
    }

    final void setExtra(K extra) {
        this.extra = extra;
    }

    final void setError(Exception error) {
        this.error = error;
    }

    protected final void deliverBody(T data) {
        onBody(data);
    }

    protected final void deliverStatus(int status) {
        onStatus(status);
    }

    protected final void deliverError(Exception e) {
        onError(e);
    }

    public final int getStatusCode() {
        return statusCode;
    }

    /**
     * True only for 2xx codes: 204 passes, while 304 or the initial Integer.MIN_VALUE do not.
     */
    public final boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }

    protected final void setRequest(RequestCall request) {
        this.request = request;
    }

    protected final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
