package com.huawei.hms.update.ssl;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

final class SslSocketHelper {
    // Installs the shared socket factory on the connection when it is an SSL one.
    public static void applySslSocketFactory(HttpsURLConnection httpsURLConnection) {
        AppMethodBeat.i(28899);
        SocketFactory factory = SocketFactoryProvider.getSocketFactory();
        // A factory that is not an SSLSocketFactory, including null, is skipped, leaving the
        // connection's existing factory in place.
        if (factory instanceof SSLSocketFactory) {
            httpsURLConnection.setSSLSocketFactory((SSLSocketFactory) factory);
        }
        AppMethodBeat.o(28899);
    }
}
