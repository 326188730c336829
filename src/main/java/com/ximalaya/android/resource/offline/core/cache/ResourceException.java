/*
 * Unchecked wrapper that keeps the original failure as its cause.
 */
package com.ximalaya.android.resource.offline.core.cache;

/**
 * Unchecked failure to read a bundle or file entry from its JSON description; it wraps the cause.
 */
public final class ResourceException extends RuntimeException {

    /**
     * The detail message is taken from the cause.
     */
    public ResourceException(Throwable cause) {
        super(cause);
    }
}
