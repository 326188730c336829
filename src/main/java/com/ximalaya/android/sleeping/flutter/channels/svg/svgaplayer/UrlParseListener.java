/*
 * Returns an entity parsed from a URL to one SvgViewImpl held in a field. The view's canPlay picks
 * between showing it now and leaving it in pendingEntity, the field this listener and the view
 * share.
 */
package com.ximalaya.android.sleeping.flutter.channels.svg.svgaplayer;

import com.opensource.svgaplayer.i;
import com.opensource.svgaplayer.q;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

/**
 * Parse listener for the URL source. If the view cannot play yet, the entity is kept in
 * pendingEntity for the next attach. Otherwise it is shown and restarted at once.
 */
public final class UrlParseListener implements i.d {

    final SvgViewImpl view;

    public UrlParseListener(SvgViewImpl view) {
        this.view = view;
    }

    @Override
    public final void a(q entity) {
        AppMethodBeat.i(1547);
        // An entity waiting in pendingEntity is replaced by a newer one, so only the latest parse
        // is kept.
        if (!view.canPlay()) {
            view.pendingEntity = entity;
            AppMethodBeat.o(1547);
            return;
        }
        // The entity is set ahead of restartAnimation, so the restart plays the new animation.
        view.setSVGAVideoEntity(entity);
        view.restartAnimation();
        AppMethodBeat.o(1547);
    }

    @Override
    public final void a() {
        AppMethodBeat.i(1548);
        // Only log when no play callback is registered.
        if (view.playCallback != null) {
            AppMethodBeat.o(1548);
            return;
        }
        Logger.error("svg", "svg parse error");
        AppMethodBeat.o(1548);
    }
}
