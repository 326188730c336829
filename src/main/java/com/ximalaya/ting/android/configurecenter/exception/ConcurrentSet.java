/*
 * An exception whose message joins the server's ret code and error text, so ret 500 with "busy"
 * reads "500: busy".
 */
package com.ximalaya.ting.android.configurecenter.exception;

/**
 * Base of the config center's server errors: the server's ret code and its error text.
 */
public class ConcurrentSet extends Exception {

    public ConcurrentSet(int ret, String error) {
        super(ret + ": " + error);
    }
}
