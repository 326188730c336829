/*
 * Declares an empty marker interface with no methods.
 */
package com.ximalaya.ting.android.xmlymmkv.cache;

public interface KvMarker {

}
