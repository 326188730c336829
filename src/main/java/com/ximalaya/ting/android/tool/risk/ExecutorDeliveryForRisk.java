/*
 * Delivers risk verification results to an IRiskVerifyCallback on the thread of the Handler given
 * to the constructor. Each post method wraps its result in a ResponseDeliveryRunnable and hands it
 * to an Executor that calls handler.post. The callback therefore runs later on that Handler's
 * looper, not on the caller's thread.
 */
package com.ximalaya.ting.android.tool.risk;

import android.os.Handler;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.concurrent.Executor;

public class ExecutorDeliveryForRisk {
    private final Executor mResponsePoster;

    public ExecutorDeliveryForRisk(final Handler handler) {
        AppMethodBeat.i(2944);
            mResponsePoster = new Executor() {
                @Override
                public void execute(Runnable command) {
                    AppMethodBeat.i(2926);
                    handler.post(command);
                    AppMethodBeat.o(2926);
                }
            };
            AppMethodBeat.o(2944);
    }

        public <T> void postSuccess(IRiskVerifyCallback callback, String verifyToken) {
        AppMethodBeat.i(2945);
        // postCode 0 makes run call onSuccess with the token; code and message keep their
        // defaults.
        mResponsePoster.execute(new ResponseDeliveryRunnable(0, verifyToken, callback));
        AppMethodBeat.o(2945);
    }

    public <T> void postError(int errCode, String message, IRiskVerifyCallback callback) {
        AppMethodBeat.i(2946);
        // postCode 1 makes run call onFail with the code and message; the token is null.
        mResponsePoster.execute(new ResponseDeliveryRunnable(1, errCode, message, null, callback));
        AppMethodBeat.o(2946);
    }

    class ResponseDeliveryRunnable implements Runnable {

        /**
         * Selects the callback method: 0 for success, 1 for failure; any other value delivers
         * nothing.
         */
        private int postCode;
        private int code;
        private String message;
        private String token;
        private IRiskVerifyCallback callback;

        public ResponseDeliveryRunnable(int postCode, int code, String message, String token, IRiskVerifyCallback callback) {
            this.postCode = postCode;
            this.code = code;
            this.message = message;
            this.callback = callback;
            this.token = token;
        }

        public ResponseDeliveryRunnable(int postCode, String verifyToken, IRiskVerifyCallback callback) {
            this.postCode = postCode;
            this.callback = callback;
            this.token = verifyToken;
        }

        @Override
        public void run() {
            AppMethodBeat.i(2939);
            // A null callback drops the result without error.
            if (callback != null) {

                if (postCode == 0) {
                    callback.onSuccess(this.token);
                } else if (postCode == 1) {
                    callback.onFail(code, message);
                }
            }
            AppMethodBeat.o(2939);
        }
    }
}
