/*
 * Checked exception with no fields or constructors beyond the implicit no-argument one.
 */
package com.ximalaya.ting.android.configurecenter.exception;

public final class ConfigException extends Exception {
}
