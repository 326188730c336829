/*
 * Declares the executor contract, which turns a name-to-value map into a result map delivered by
 * callback, and the single-string hasher contract.
 */
package com.ximalaya.ting.android.openplatform.jssdk.encrypt;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import java.util.Map;

public final class EncryptHelper {

    public interface EncryptExecutor{
        void execute(Map<String, String> dataToEncrypt, IDataCallBack<Map<String, String>> callBack);
    }

    public interface  Hasher{
        String hash(String string);
    }
}
