/*
 * Response parser that takes the text of the JSON object's "status" member and has Gson read it as
 * a map, typed through StatusMapType.
 */
package com.ximalaya.ting.android.openplatform.request;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

import org.json.JSONObject;

final class StatusMapParser implements CommonRequestM.ResponseParser {
   @Override
   public final Object success(String content) throws Exception {
      // Any parse failure throws out of success to the caller, skipping the closing
      // AppMethodBeat.o.
      AppMethodBeat.i(39947);
      // getString throws if "status" is absent. Its text is then parsed as a map from long keys to
      // integer values.
      Map map = (Map)(new Gson()).fromJson((new JSONObject(content)).getString("status"), (new StatusMapType(this)).getType());
      AppMethodBeat.o(39947);
      return map;
   }
}
