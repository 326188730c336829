/*
 * Turns a JSON response into Component objects. parseComponents finds the comps array and hands
 * each element to parseComponent, which picks the class from the files field.
 */
package com.ximalaya.ting.android.hybridview.parse;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ComponentParser {

	public static List<Component> parseComponents(String json) throws JSONException {
		AppMethodBeat.i(32473);
		// Null or empty input returns null rather than an empty list, and so does input with no
		// comps array.
		if (TextUtils.isEmpty(json)) {
			AppMethodBeat.o(32473);
			return null;
		}
		JSONArray cs = null;
		try {
			JSONObject jobj = new JSONObject(json);
			JSONObject d = jobj.optJSONObject("data");
			if (d != null) {
				cs = d.optJSONArray("comps");
			} else {
				cs = jobj.optJSONArray("comps");
			}
		} catch (JSONException e) {
			// Text that is not a JSON object is parsed as a bare array of components; if that
			// fails too, the JSONException propagates.
			cs = new JSONArray(json);
		}
		List<Component> components = null;
		if (cs != null) {
			components = new ArrayList<Component>();
			for (int i = 0, n = cs.length(); i < n; i++) {
				JSONObject comp = cs.getJSONObject(i);
				components.add(parseComponent(comp, null));
			}
		}
		AppMethodBeat.o(32473);
		return components;
	}

	public static Component parseComponent(JSONObject comp, String comment)
			throws JSONException {
		AppMethodBeat.i(32474);
		Component component = null;
		// optString yields an empty string for a missing key, so only an entry with a non-empty
		// files value becomes a PresetComponent.
		if (!TextUtils.isEmpty(comp.optString("files"))) {
			component = new PresetComponent(comp, comment);
		} else {
			component = new Component(comp, comment);
		}
		AppMethodBeat.o(32474);
		return component;
	}
}
