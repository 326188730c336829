/*
 * Holds a single CompCacheAccess created in the static initializer of the nested Holder, so it is
 * built on the first getInstance call; the private constructor prevents any other instance.
 */
package com.ximalaya.ting.android.hybridview.cache2;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class CompCacheAccess {

    public static final class Holder {
        private static final CompCacheAccess instance;

        static {
            AppMethodBeat.i(32424);
            instance = new CompCacheAccess();
            AppMethodBeat.o(32424);
        }

        public static CompCacheAccess getInstance() {
            return instance;
        }
    }

    private CompCacheAccess() {
    }
}
