package com.ximalaya.ting.android.openplatform.view.cache;

/**
 * Settings object that ReferenceCache keeps by id, weakly.
 */
public class CacheSettings {
}
