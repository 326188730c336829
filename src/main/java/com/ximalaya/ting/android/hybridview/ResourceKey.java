/*
 * Returns the stored key when it is non-empty (TextUtils.isEmpty treats null and "" alike), and
 * otherwise falls back to this object's toString() output.
 */
package com.ximalaya.ting.android.hybridview;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ResourceKey extends NativeResponse {
	private String key;

	protected ResourceKey() {
		super(0L, null);
	}

	public final String buildFallbackJson() {
		AppMethodBeat.i(39069);
		if (!TextUtils.isEmpty(key)) {
			AppMethodBeat.o(39069);
			return key;
		}

		String json = toString();
		AppMethodBeat.o(39069);
		return json;
	}
}
