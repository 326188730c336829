/*
 * Context wrapper that answers requests for the input method service with one fixed
 * InputMethodManager and carries that same manager into any display context it creates; all other
 * service names go to the wrapped context.
 */
package com.ximalaya.android.sleeping;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public
class FlutterContextWrapper extends ContextWrapper {

    private InputMethodManager inputMethodManager;

    public FlutterContextWrapper(Context baseContext) {
        this(baseContext, null);
    }

    @Override
    public Object getSystemService(String name) {
        AppMethodBeat.i(1070);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        if ("input_method".equals(name)) {
            Object obj = inputMethodManager;
            AppMethodBeat.o(1070);
            return obj;
        }
        Object systemService = super.getSystemService(name);
        AppMethodBeat.o(1070);
        return systemService;
    }

    public FlutterContextWrapper(Context baseContext, InputMethodManager manager) {
        super(baseContext);
        AppMethodBeat.i(1071);
        // With no manager supplied, one is taken from the base context at construction and reused
        // for every later lookup.
        if (manager == null)
            manager = (InputMethodManager) baseContext.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager = manager;
        AppMethodBeat.o(1071);
    }


    @Override
    public Context createDisplayContext(Display display) {
        AppMethodBeat.i(1072);
        Context displayContext = super.createDisplayContext(display);
        // Wrapping the display context keeps the original manager rather than one resolved for the
        // new display.
        FlutterContextWrapper flutterContextWrapper = new FlutterContextWrapper(displayContext, inputMethodManager);
        AppMethodBeat.o(1072);
        return flutterContextWrapper;
    }

}
