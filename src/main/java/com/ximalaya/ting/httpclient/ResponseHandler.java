package com.ximalaya.ting.httpclient;

/**
 * Type of the handler a RequestCall carries (RequestCall.handler); nothing in the code sets one.
 */
public interface ResponseHandler {
}
