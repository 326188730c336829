/*
 * Registers HideKeyboardAction under the action name hideKeyboard with the ActionRouter base, so
 * requests with that name are routed to it.
 */
package com.ximalaya.ting.android.hybridview.jsapi.keyboard;

import com.ximalaya.ting.android.hybridview.jsapi.ActionRouter;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class KeyboardActions extends ActionRouter {

    public KeyboardActions() {
        AppMethodBeat.i(32361);
        registerActionClass("hideKeyboard", HideKeyboardAction.class);
        AppMethodBeat.o(32361);
	}
}
