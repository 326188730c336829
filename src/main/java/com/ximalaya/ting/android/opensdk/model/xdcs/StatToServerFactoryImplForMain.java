/*
 * Hands the player's statistics layer a new StatToServerForMain on each getStatToServer call, so
 * no two callers share one pending event list.
 */
package com.ximalaya.ting.android.opensdk.model.xdcs;

import com.ximalaya.ting.android.player.xdcs.IStatToServer;
import com.ximalaya.ting.android.player.xdcs.IStatToServerFactory;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class StatToServerFactoryImplForMain implements IStatToServerFactory {
    @Override
    public IStatToServer getStatToServer() {
        AppMethodBeat.i(43009);
        StatToServerForMain statToServerForMain = new StatToServerForMain();
        AppMethodBeat.o(43009);
        return statToServerForMain;
    }
}
