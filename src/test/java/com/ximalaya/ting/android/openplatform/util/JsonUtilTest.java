/*
 * Checks the JSON helpers that turn server text into plain maps and lists: integers stay Integer,
 * doubles stay Double, nulls stay inside lists, and bad input or a top-level null gives null.
 * Trailing whitespace is accepted but trailing text is not. GsonUtils.jsonToMap refuses a
 * non-object, and bundleToJson turns a Bundle's extras into JSON text, giving "{}" for a null
 * bundle.
 */
package com.ximalaya.ting.android.openplatform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    /** What the request and player channels hand to Flutter: plain maps and lists, ints kept. */
    @Test
    @SuppressWarnings("unchecked")
    public void parseGivesCodecStructures() {
        Map<String, Object> m = (Map<String, Object>) JsonUtil.parse(
                "{\"ret\":0,\"data\":{\"list\":[1,\"a\",null,true],\"rate\":1.5}}");
        // 0 must come back as an Integer, not a Long or Double, or assertEquals against the int
        // fails.
        assertEquals(0, m.get("ret"));
        Map<String, Object> data = (Map<String, Object>) m.get("data");
        assertEquals(Arrays.asList(1, "a", null, true), (List<Object>) data.get("list"));
        assertEquals(1.5, data.get("rate"));
        // Broken text and the literal "null" both give null rather than throwing.
        assertNull(JsonUtil.parse("not json {"));
        assertNull(JsonUtil.parse("null"));
    }

    /** Server bodies often end with a newline. */
    @Test
    public void parseAcceptsTrailingWhitespace() {
        assertEquals(0, JsonUtil.toMap("{\"ret\":0}\n").get("ret"));
        // Whitespace after the object is allowed; any other trailing text makes the whole parse
        // fail.
        assertNull(JsonUtil.parse("{\"ret\":0} x"));
    }

    /** TrackAction reads metaId as Integer and fails on a null map. */
    @Test
    public void jsonToMapKeepsIntegersAndRefusesNonObjects() {
        // 22628 must be an Integer, which is the type the caller reads.
        assertEquals(22628, GsonUtils.jsonToMap("{\"metaId\":22628}").get("metaId"));
        assertNull(GsonUtils.jsonToMap("[1,2]"));
    }

    /** HybridViewChannelHandler sends intent extras as JSON text. */
    @Test
    public void bundleToJsonCarriesExtras() throws Exception {
        Bundle b = new Bundle();
        b.putString("from", "web");
        b.putInt("n", 3);
        JSONObject o = new JSONObject(JsonUtil.bundleToJson(b));
        assertEquals("web", o.getString("from"));
        assertEquals(3, o.getInt("n"));
        // A null bundle gives an empty object, not null.
        assertEquals("{}", JsonUtil.bundleToJson(null));
    }
}
