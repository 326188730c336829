/*
 * Checked exception that adds no state; only the implicit no-argument constructor exists.
 */
package com.ximalaya.ting.android.configurecenter.exception;

public final class ConfigLoadException extends Exception {
}
