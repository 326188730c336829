/*
 * Gson adapter that writes an Announcer as a JSON text held inside a string value, instead of as a
 * nested object. When reading, it accepts either form.
 */
package com.ximalaya.android.sleeping.flutter.channels.player;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.reflect.Type;

public final class AnnouncerJsonAdapter implements JsonDeserializer<Announcer>, JsonSerializer<Announcer>{

    /**
     * This is a plain Gson without this adapter, so the Announcer's fields go through default
     * reflection and the adapter never calls itself.
     */
    private static Gson gson = new Gson();

    @Override
    public Announcer deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        AppMethodBeat.i(1284);
        // A string element is parsed as the JSON text it holds. An object element is first turned
        // back into text and then parsed the same way.
        Announcer fromJson = gson.fromJson(json.isJsonPrimitive() ? json.getAsString() : json.toString(), Announcer.class);
        AppMethodBeat.o(1284);
        return fromJson;
    }

    @Override
    public JsonElement serialize(Announcer announcer, Type type, JsonSerializationContext jsonSerializationContext) {
        AppMethodBeat.i(1283);
        JsonPrimitive jsonPrimitive = new JsonPrimitive(gson.toJson(announcer));
        AppMethodBeat.o(1283);
        return jsonPrimitive;
    }
}
