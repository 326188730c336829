/*
 * Maps a URL to its host through Uri.parse. Null or empty input gives "", and input with no host,
 * such as a relative path like page/index.html, comes back unchanged.
 */
package com.ximalaya.ting.android.hybridview;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class UrlHostExtractor implements PathResolver {
	@Override
	public final String resolve(String url) {
		AppMethodBeat.i(39071);
		if (TextUtils.isEmpty(url)) {
			AppMethodBeat.o(39071);
			return "";
		}
		Uri uri = Uri.parse(url);
		if (uri != null) {
			String host = uri.getHost();
			if (host != null) {
				AppMethodBeat.o(39071);
				return host;
			}
		}
		AppMethodBeat.o(39071);
		return url;
	}
}
