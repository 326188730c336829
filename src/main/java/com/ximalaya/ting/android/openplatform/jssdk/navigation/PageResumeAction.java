/*
 * Mirrors the pause action for page-resume notifications: a script call either reuses the page's
 * existing listener by swapping in the new callback or creates one, adds it to the page and
 * records it in a weak map keyed by page. When a page is attached, its recorded listener is
 * dropped from the map and its callback cleared before the base attachPage runs.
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

public class PageResumeAction extends PageJsAction {

    // one listener per page; repeated calls only replace its callback
    private WeakHashMap<HybridPage, PageResumeCallback> callbacks;

    public PageResumeAction() {
        AppMethodBeat.i(39763);

        this.callbacks = new WeakHashMap<>();
        AppMethodBeat.o(39763);
    }

    @Override
    public final void handlePage(HybridPage page, JSONObject params, JsAction.Callback callback, Component sender, String tag) {

        AppMethodBeat.i(39764);
        super.handlePage(page, params, callback, sender, tag);
        PageResumeCallback pageResumeCallback = callbacks.get(page);
        if (pageResumeCallback != null) {
            pageResumeCallback.callback = callback;
            AppMethodBeat.o(39764);
            return;
        }
        PageResumeCallback newCallback = new PageResumeCallback(callback);
        page.addListener(newCallback);
        // Recording the listener only after addListener keeps the map in step with what the page
        // holds; the weak key releases the entry when the page is otherwise unreferenced.
        callbacks.put(page, newCallback);
        AppMethodBeat.o(39764);

    }

    @Override
    public final void attachPage(HybridPage page) {

        AppMethodBeat.i(39765);

        PageResumeCallback pageResumeCallback = callbacks.remove(page);
        if (pageResumeCallback != null) {
            // Clearing the callback releases the reference to the previous script callback.
            pageResumeCallback.callback = null;
        }
        super.attachPage(page);

        AppMethodBeat.o(39765);

    }

    final class PageResumeCallback extends HybridListener.NoOpListener {
        JsAction.Callback callback;

        public PageResumeCallback(JsAction.Callback callback) {
            this.callback = callback;
        }
    }
}
