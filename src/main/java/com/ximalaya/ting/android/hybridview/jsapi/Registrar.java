/*
 * Empty interface; ProviderRegistry keeps one in its public registrar field.
 */
package com.ximalaya.ting.android.hybridview.jsapi;

public interface Registrar {

}
