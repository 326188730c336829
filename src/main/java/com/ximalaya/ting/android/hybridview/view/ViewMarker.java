/*
 * Declares no methods; implementing it only tags a type and adds no behavior.
 */
package com.ximalaya.ting.android.hybridview.view;

public interface ViewMarker {


}
