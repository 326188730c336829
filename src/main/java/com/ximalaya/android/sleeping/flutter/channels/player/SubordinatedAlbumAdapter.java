/*
 * Makes Gson carry a SubordinatedAlbum as a JSON string that holds the album's own JSON text, and
 * read it back from either that string form or a plain JSON object. Both directions use a private
 * plain Gson with no adapters registered, so the nested conversion never comes back into this
 * adapter.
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
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.reflect.Type;

public final class SubordinatedAlbumAdapter implements JsonDeserializer, JsonSerializer {
    private static Gson gson;

    static {
        AppMethodBeat.i(688);
        gson = new Gson();
        AppMethodBeat.o(688);
    }

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        AppMethodBeat.i(687);
        SubordinatedAlbum subordinatedAlbum;
        // A string primitive is unwrapped to the JSON text inside it, while an object is
        // re-serialised as is; either way the text is then parsed as SubordinatedAlbum.
        subordinatedAlbum = gson.fromJson(json.isJsonPrimitive() ? json.getAsString() : json.toString(), SubordinatedAlbum.class);
        AppMethodBeat.o(687);
        return subordinatedAlbum;
    }

    @Override
    public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        AppMethodBeat.i(686);
        SubordinatedAlbum subordinatedAlbum = (SubordinatedAlbum) src;
        // The album's JSON is wrapped as a string primitive, so the album appears in the output as
        // one quoted string of JSON text rather than as a nested object.
        JsonElement jsonElement = new JsonPrimitive(gson.toJson(subordinatedAlbum));
        AppMethodBeat.o(686);
        return jsonElement;
    }
}
