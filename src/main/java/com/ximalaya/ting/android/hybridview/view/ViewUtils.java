/*
 * A final class with an empty body: no fields and no methods, so it adds no behavior.
 */
package com.ximalaya.ting.android.hybridview.view;

public final class ViewUtils {


}
