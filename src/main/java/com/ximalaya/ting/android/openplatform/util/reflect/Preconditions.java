/*
 * Throws IllegalArgumentException with a message built by String.format from the template and
 * arguments whenever the given condition is false.
 */
package com.ximalaya.ting.android.openplatform.util.reflect;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

final class Preconditions {
    static void checkArgument(boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
        AppMethodBeat.i(40053);
        if (!expression) {
            // The message is formatted only on failure, so passing checks pay no formatting cost.
            IllegalArgumentException illegalArgumentException = new IllegalArgumentException(String.format(errorMessageTemplate, errorMessageArgs));
            AppMethodBeat.o(40053);
            throw illegalArgumentException;
        }
        AppMethodBeat.o(40053);
    }
}
