/*
 * Lets script register for page-pause notifications: each call stores the script callback in a
 * listener attached to the page, keeping at most one listener per page in a weak map. attachPage
 * clears that page's entry and nulls the stored callback before the base class takes the page, so
 * a later call for the same page creates and adds a fresh listener.
 */
package com.ximalaya.ting.android.openplatform.jssdk.navigation;

import com.ximalaya.ting.android.hybridview.HybridListener;
import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.WeakHashMap;

import org.json.JSONObject;

public class PagePauseAction extends PageJsAction {

    // one listener per page; repeated calls only replace its callback
    private WeakHashMap<HybridPage, PagePauseCallback> callbacks;

    public PagePauseAction() {
        AppMethodBeat.i(40247);
        callbacks = new WeakHashMap<>();
        AppMethodBeat.o(40247);
    }

    @Override
    public final void handlePage(HybridPage page, JSONObject params, JsAction.Callback callback, Component sender, String tag) {
        AppMethodBeat.i(40248);
        super.handlePage(page, params, callback, sender, tag);
        PagePauseCallback pageCallback = callbacks.get(page);
        if (pageCallback != null) {
            pageCallback.callback = callback;
            AppMethodBeat.o(40248);
            return;
        }
        PagePauseCallback newCallback = new PagePauseCallback(callback);
        // The listener is added to the page before it is recorded, and the WeakHashMap key lets
        // the entry go once the page itself is no longer referenced elsewhere.
        page.addListener(newCallback);
        callbacks.put(page, newCallback);
        AppMethodBeat.o(40248);
    }

    @Override
    public final void attachPage(HybridPage page) {

        AppMethodBeat.i(40249);

        PagePauseCallback pageCallback = callbacks.remove(page);
        if (pageCallback != null) {
            // Nulling the callback keeps the removed listener from holding on to the old script
            // callback.
            pageCallback.callback = null;
        }
        super.attachPage(page);

        AppMethodBeat.o(40249);

    }

    final class PagePauseCallback extends HybridListener.NoOpListener {

        JsAction.Callback callback;

        public PagePauseCallback(JsAction.Callback callback) {
            this.callback = callback;
        }

    }
}
