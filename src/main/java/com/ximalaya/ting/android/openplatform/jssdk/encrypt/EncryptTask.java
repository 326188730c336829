/*
 * Applies one Hasher to every value of a map inside a ThreadPool task and delivers a new map with
 * the same keys through IDataCallBack.
 */
package com.ximalaya.ting.android.openplatform.jssdk.encrypt;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.util.ThreadPool;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import java.util.HashMap;
import java.util.Map;

public final class EncryptTask implements EncryptHelper.EncryptExecutor {

    EncryptHelper.Hasher hasher;

    public EncryptTask(EncryptHelper.Hasher hasherFactory) {
        this.hasher = hasherFactory;
    }

    @Override
    public void execute(final Map<String, String> data, final IDataCallBack<Map<String, String>> callBack) {
        // A null hasher is reported at once on the calling thread, before anything is queued.
        if (hasher == null) {
            callBack.onError(-1, "not find encrypt method");

            return;
        }

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Null or empty data is reported as an error from inside the queued task.
                if (data == null || data.size() == 0) {
                    callBack.onError(-1, "no encrypt data");
                } else {
                    Map<String, String> resultMap = new HashMap<>(data.size());

                    for (Map.Entry<String, String> stringStringEntry : data.entrySet()) {

                        String paramName = stringStringEntry.getKey();

                        String param = stringStringEntry.getValue();
                        // Empty values skip the hasher; e.g. {a:"x", b:""} yields b as "" and a as
                        // the hash of "x".
                        param = TextUtils.isEmpty(param) ? "" : hasher.hash(param);
                        // a missing hash result is sent as an empty string
                        if (TextUtils.isEmpty(param)) {
                            param = "";
                        }


                        resultMap.put(paramName, param);
                    }


                    callBack.onSuccess(resultMap);

                }
            }
        });
    }
}
