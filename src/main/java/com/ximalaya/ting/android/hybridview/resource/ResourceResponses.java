/*
 * Resolves a WebResourceResponse for a component's named resource. Both the guard for a null
 * component or empty name and the main path return null, so callers must treat null as having no
 * local response.
 */
package com.ximalaya.ting.android.hybridview.resource;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ResourceResponses {

	public static WebResourceResponse resolveResponse(Component comp, String resName) {
        AppMethodBeat.i(32221);
        if (comp == null || TextUtils.isEmpty(resName)) {
            AppMethodBeat.o(32221);
            return null;
		}
		WebResourceResponse res = null;
        AppMethodBeat.o(32221);
        return res;
	}

}
