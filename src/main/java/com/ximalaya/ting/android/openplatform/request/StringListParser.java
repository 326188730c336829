/*
 * Response parser that returns the "data" member as a list of strings when the answer's ret is
 * zero, and null for any other ret.
 */
package com.ximalaya.ting.android.openplatform.request;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

import org.json.JSONObject;

final class StringListParser implements CommonRequestM.ResponseParser {
   @Override
   public final Object success(String content) throws Exception {
      AppMethodBeat.i(40361);
      JSONObject json = new JSONObject(content);
      // Only ret == 0 counts as success. A missing or non-numeric ret defaults to -1, so the
      // parser returns null.
      if(json.optInt("ret", -1) == 0) {
         // optString gives an empty string when data is missing, and Gson reads empty text as
         // null, so the result is null then too.
         List list = (List)(new Gson()).fromJson(json.optString("data"), (new StringListType(this)).getType());
         AppMethodBeat.o(40361);
         return list;
      } else {
         AppMethodBeat.o(40361);
         return null;
      }
   }
}
