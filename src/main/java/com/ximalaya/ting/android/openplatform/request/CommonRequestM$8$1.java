package com.ximalaya.ting.android.openplatform.request;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Keeps List<String> available at runtime so Gson can build a typed list.
 */
final class CommonRequestM$8$1 extends TypeToken<List<String>> {
   CommonRequestM$8$1(CommonRequestM$8 parser) {}
}
