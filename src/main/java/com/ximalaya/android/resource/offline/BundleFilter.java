/*
 * Decides, from a bundle's name alone, whether that bundle is accepted.
 */
package com.ximalaya.android.resource.offline;

/**
 *
 * bundle过滤器
 *
 */


public interface BundleFilter {
    boolean accept(String bundleName);
}
