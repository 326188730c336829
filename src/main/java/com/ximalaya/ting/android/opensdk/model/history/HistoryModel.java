/*
 * History type declared with no fields or methods, so an instance carries no data.
 */
package com.ximalaya.ting.android.opensdk.model.history;

public class HistoryModel {
}
