/*
 * A Gson adapter that maps between the server's log JSON and LogModel. Deserializing rewrites the
 * incoming object in place: it adds server fields under LogModel's names, turns the playIds array
 * into a comma string and stamps the current user id. The result then goes to a plain Gson
 * instance that does not have this adapter. Serializing runs through toJson, which renames fields
 * back and splits playIds into an array. The two directions differ: duration, startedAt and
 * endedAt are written but not read, and updatedAt is read into both startTime and endTime.
 */
package com.ximalaya.android.sleeping.statistics.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ximalaya.android.sleeping.statistics.data.model.LogModel;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.reflect.Type;

public final class LogModelTypeAdapter implements JsonDeserializer, JsonSerializer {
    /**
     * This Gson has no adapter registered, so fromJson on LogModel in deserialize uses the default
     * field mapping instead of calling back into this class.
     */
    private static Gson gson;

    static{
        AppMethodBeat.i(1109);
        Gson gson = new Gson();
        LogModelTypeAdapter.gson = gson;
        AppMethodBeat.o(1109);
    }

    @Override
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        AppMethodBeat.i(1108);
        JsonObject jsonObject = jsonElement.getAsJsonObject();


        // A playIds array such as [12, 0, 34] becomes the string "12,34". Ids of zero or less are
        // dropped and the trailing comma is removed.
        JsonElement playIdsJson = jsonObject.get("playIds");
        if (null != playIdsJson) {
            JsonArray playIds = playIdsJson.getAsJsonArray();
            StringBuilder msb = new StringBuilder();

            for (JsonElement playId : playIds) {
                long id = playId.getAsLong();
                if (id > 0) {
                    msb.append(id);
                    msb.append(",");
                }
            }
            if (msb.length() > 0) {
                msb.deleteCharAt(msb.lastIndexOf(","));
            }
            // add replaces the array stored under the same key with the joined string.
            jsonObject.add("playIds", new JsonPrimitive(msb.toString()));
        }

        if (jsonObject.has("breakSecond")) {
            // convertElement with long.class returns a boxed Long, which the cast unboxes. The
            // original breakSecond stays in the object next to trackProgress.
            long breakSecond = (long) LogModelTypeAdapter.convertElement(long.class, jsonObject.get("breakSecond"));
            jsonObject.add("trackProgress", new JsonPrimitive(breakSecond));
        }

        if (jsonObject.has("length")) {
            long length = (long) LogModelTypeAdapter.convertElement(long.class, jsonObject.get("length"));
            jsonObject.add("trackLength", new JsonPrimitive(length));
        }

        if (jsonObject.has("type")) {
            // type and category are re-added under their own names, which turns a value such as
            // the string "2" into the number 2 before Gson reads it.
            int typeValue = (int) LogModelTypeAdapter.convertElement(int.class, jsonObject.get("type"));
            jsonObject.add("type", new JsonPrimitive(typeValue));
        }

        if (jsonObject.has("category")) {
            int category = (int) LogModelTypeAdapter.convertElement(int.class, jsonObject.get("category"));
            jsonObject.add("category", new JsonPrimitive(category));
        }

        if (jsonObject.has("createdAt")) {
            long createdAt = (long) LogModelTypeAdapter.convertElement(long.class, jsonObject.get("createdAt"));
            jsonObject.add("recordTime", new JsonPrimitive(createdAt));
        }

        if (jsonObject.has("itemId")) {
            long itemId = (long) LogModelTypeAdapter.convertElement(long.class, jsonObject.get("itemId"));
            jsonObject.add("contentId", new JsonPrimitive(itemId));
        }

        // The same updatedAt value fills both startTime and endTime, so a deserialized record
        // spans zero time, and toJson would give it a duration of 0.
        if (jsonObject.has("updatedAt")) {
            long startTime = (long) LogModelTypeAdapter.convertElement(long.class, jsonObject.get("updatedAt"));
            jsonObject.add("startTime", new JsonPrimitive(startTime));
            jsonObject.add("endTime", new JsonPrimitive(startTime));
        }

        // The user id always comes from the signed-in account and overwrites any userId already in
        // the JSON.
        jsonObject.add("userId", new JsonPrimitive(AccountManager.getUserId()));
        LogModel record = gson.fromJson(jsonObject, LogModel.class);
        AppMethodBeat.o(1108);
        return record;
    }

    @Override
    public final JsonElement serialize(Object obj, Type type, JsonSerializationContext jsonSerializationContext) {
        AppMethodBeat.i(1107);
        LogModel model = (LogModel) obj;
        JsonElement jsonObject = toJson(model);
        AppMethodBeat.o(1107);
        return jsonObject;
    }

    /**
     * Picks the JsonElement getter that matches the requested primitive or Gson type. A null
     * element returns null, and an unmatched class is logged and also returns null.
     */
    private static Object convertElement(Class<? extends java.lang.Object> cls, JsonElement jsonElement) {
        AppMethodBeat.i(1105);
        if (jsonElement == null) {
            AppMethodBeat.o(1105);
            return null;
        }
        if (cls.isAssignableFrom(Long.TYPE)) {
            Long longValue = Long.valueOf(jsonElement.getAsLong());
            AppMethodBeat.o(1105);
            return longValue;
        } else if (cls.isAssignableFrom(Integer.TYPE)) {
            Integer intValue = Integer.valueOf(jsonElement.getAsInt());
            AppMethodBeat.o(1105);
            return intValue;
        } else if (cls.isAssignableFrom(Double.TYPE)) {
            Double doubleValue = Double.valueOf(jsonElement.getAsDouble());
            AppMethodBeat.o(1105);
            return doubleValue;
        } else if (cls.isAssignableFrom(Float.TYPE)) {
            Float floatValue = Float.valueOf(jsonElement.getAsFloat());
            AppMethodBeat.o(1105);
            return floatValue;
        } else if (cls.isAssignableFrom(JsonArray.class)) {
            JsonArray asJsonArray = jsonElement.getAsJsonArray();
            AppMethodBeat.o(1105);
            return asJsonArray;
        } else if (cls.isAssignableFrom(JsonObject.class)) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            AppMethodBeat.o(1105);
            return jsonObject;
        } else {
            Log.e("LogModelTypeAdapter", " error cls:" + cls.getName());
            AppMethodBeat.o(1105);
            return null;
        }
    }


    private static JsonElement toJson(LogModel model) {
        AppMethodBeat.i(1106);
        String playIdsSrc = model.getPlayIds();
        // Ids go back out as a number array, so "12,34" gives [12, 34]. Parts that fail to parse
        // are printed and skipped.
        JsonArray json = new JsonArray();
        if (!TextUtils.isEmpty(playIdsSrc)) {
            String[] src = playIdsSrc.split(",");
            if (src.length > 0) {
                for (String id : src) {
                    try {
                        json.add(Integer.valueOf(id));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        JsonObject object = new JsonObject();
        object.addProperty("type", model.getType());
        object.addProperty("category", model.getCategory());
        object.addProperty("itemId", model.getContentId());
        object.addProperty("breakSecond", model.getTrackProgress());
        object.addProperty("length", model.getTrackLength());
        // The time difference is divided by 1000 and clamped at 0. Start 1000 and end 61000 give
        // 60, while an end before the start gives 0.
        object.addProperty("duration", Math.max((model.getEndTime() - model.getStartTime()) / 1000, 0));
        object.addProperty("endedAt", model.getEndTime());
        object.addProperty("startedAt", model.getStartTime());
        object.add("playIds", json);
        AppMethodBeat.o(1106);
        return object;
    }
}
