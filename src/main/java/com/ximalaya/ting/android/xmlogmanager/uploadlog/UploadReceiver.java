/*
 * Listens for the XMLog broadcast and calls LogUploadHandler.randomDelayMillis when another
 * process, named in the "prc" extra, sent it. Broadcasts without that extra, or sent from this
 * process, are ignored.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.manager.Util;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class UploadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppMethodBeat.i(5900);
        if ("com.ximalaya.ting.android.XMLog".equals(intent.getAction())) {
            String prc = intent.getStringExtra("prc");
            if (TextUtils.isEmpty(prc)) {
                AppMethodBeat.o(5900);
                return;
            }
            // broadcasts sent by this same process are ignored
            if (prc.equals(Util.getProcessName(context))) {
                AppMethodBeat.o(5900);
                return;
            }
            // Reached only for the XMLog action with a non-empty prc that names a different
            // process.
            LogUploadHandler.randomDelayMillis();
        }
        AppMethodBeat.o(5900);
    }
}
