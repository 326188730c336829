/*
 * Type token whose constructor ignores its parser argument; StatusMapParser only calls getType on
 * it.
 */
package com.ximalaya.ting.android.openplatform.request;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Keeps the generic Map<Long, Integer> type available at runtime so Gson can build typed keys.
 */
final class StatusMapType extends TypeToken<Map<Long, Integer>> {
   StatusMapType(StatusMapParser parser) {}
}
