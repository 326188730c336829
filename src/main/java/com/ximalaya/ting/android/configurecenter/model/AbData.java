/*
 * Parses A/B test plan responses with Gson and checks their signature before returning the plan
 * list. Both parsers return null for a null input, a nonzero ret or a signature mismatch. They
 * differ when plans is absent: parseAbData returns null but parseAbSyncData returns an empty list.
 * Only parseAbData records maxId in the static Plan.MAX_ID.
 */
package com.ximalaya.ting.android.configurecenter.model;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @see Plan
 */
public class AbData {
    public int ret;
    public String msg;
    public String signature;
    public long maxId;
    public List<Plan> plans;

    public static List<Plan> parseAbData(String json, ICreateSignature createSignature) {
        AppMethodBeat.i(6203);
        if (json == null) {
            AppMethodBeat.o(6203);
            return null;
        }
        // Gson maps ret, msg, signature, maxId and plans by name; malformed JSON throws here,
        // outside the try below, so the exception reaches the caller.
        AbData unParsedAbData = new Gson().fromJson(json, AbData.class);

        if (unParsedAbData == null) {
            AppMethodBeat.o(6203);
            return null;
        }

        if (unParsedAbData.ret != 0) {
            AppMethodBeat.o(6203);
            return null;
        }
        if (unParsedAbData.plans == null) {
            AppMethodBeat.o(6203);
            return null;
        }

        try {
            // The signature is computed over the raw plans array as re-serialized by JsonParser,
            // under the single key "plans"; a missing signature field makes equals throw, and the
            // catch turns that into null.
            String plans = new JsonParser().parse(json).getAsJsonObject().get("plans").getAsJsonArray().toString();
            Map<String, String> force = new HashMap<>();
            force.put("plans", plans);
            String signature = createSignature.createSignature(force);
            if (!unParsedAbData.signature.equals(signature)) {
                AppMethodBeat.o(6203);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(6203);
            return null;
        }

        // Set only after the signature check passes, so a rejected response leaves the previous
        // MAX_ID in place.
        Plan.MAX_ID = unParsedAbData.maxId;
        List<Plan> result = unParsedAbData.plans;
        AppMethodBeat.o(6203);
        return result;
    }

    public static List<Plan> parseAbSyncData(String json, ICreateSignature createSignature) {
        AppMethodBeat.i(6204);
        if (json == null) {
            AppMethodBeat.o(6204);
            return null;
        }
        AbData unParsedAbData = new Gson().fromJson(json, AbData.class);

        if (unParsedAbData == null) {
            AppMethodBeat.o(6204);
            return null;
        }

        if (unParsedAbData.ret != 0) {
            AppMethodBeat.o(6204);
            return null;
        }
        if (unParsedAbData.plans == null) {//无命中abplan
            // With an empty list for an absent plans field, callers can tell "no plan hit" apart
            // from the null returned for a failed response.
            List newList = new ArrayList<Plan>();
            AppMethodBeat.o(6204);
            return newList;
        }

        try {
            String plans = new JsonParser().parse(json).getAsJsonObject().get("plans").getAsJsonArray().toString();
            Map<String, String> force = new HashMap<>();
            force.put("plans", plans);
            String signature = createSignature.createSignature(force);
            if (!unParsedAbData.signature.equals(signature)) {
                AppMethodBeat.o(6204);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(6204);
            return null;
        }

        // Unlike parseAbData, Plan.MAX_ID is left untouched here.
        List<Plan> result = unParsedAbData.plans;
        AppMethodBeat.o(6204);
        return result;
    }

}
