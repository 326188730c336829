/*
 * Type token for StringListParser; the constructor ignores its argument and only getType matters.
 */
package com.ximalaya.ting.android.openplatform.request;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Keeps List<String> available at runtime so Gson can build a typed list.
 */
final class StringListType extends TypeToken<List<String>> {
   StringListType(StringListParser parser) {}
}
