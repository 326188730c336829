/*
 * Carries a server return code and an error message, passing both to the superclass constructor.
 */
package com.ximalaya.ting.android.configurecenter.exception;

public final class ServerConfigException extends ConcurrentSet {

    public ServerConfigException(int ret, String error) {
        super(ret, error);
    }

}
