/*
 * Hashes or encrypts a set of string values for an "encrypt" call. The type picks md5, sha1 or
 * rsa, ignoring case, and each key of the data object is copied into a map with its value as a
 * string. Bad input gets an immediate -1 reply; otherwise an EncryptTask runs on TaskExecutor and
 * EncryptCallback sends back the result map.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.utils.encrypt;

import android.text.TextUtils;

import core.lib.base.app.page.PageContext;
import core.lib.base.app.platform.jssdk.actions.utils.encrypt.EncryptCallback;
import core.lib.base.app.platform.jssdk.actions.utils.encrypt.EncryptTask;
import core.lib.base.app.platform.jssdk.actions.utils.encrypt.Encryptor;
import core.lib.base.app.platform.jssdk.actions.utils.encrypt.Md5Algorithm;
import core.lib.base.app.platform.jssdk.actions.utils.encrypt.RsaAlgorithm;
import core.lib.base.app.platform.jssdk.actions.utils.encrypt.Sha1Algorithm;
import core.thread.async.pool.base.executor.TaskExecutor;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class EncryptAction extends BaseAction {

    @Override
    public boolean needStatRunloop() {
        return false;
    }

    @Override
    public void doAction(PageContext pageContext, JSONObject param, BaseJsSdkAction.ResponseCallback callback, Component component, String tag) {
        String type = param.optString("type");
        JSONObject values = param.optJSONObject("data");
        Map<String,String> params = null;
        // A missing type reads as empty and a missing or non-object data reads as null; both are
        // rejected with "params error".
        if(TextUtils.isEmpty(type) || values == null){
            NativeResponse response = new NativeResponse(-1L,"params error");
            if(callback.enabled){
                callback.onResponse(response);
            }
            return;
        }

        Iterator<String> iterator = values.keys();
        // An empty data object such as {} gets its own -1 reply, "no encrypt data".
        if(iterator == null || !iterator.hasNext()){
            NativeResponse response = new NativeResponse(-1L,"no encrypt data");
            if(callback.enabled){
                callback.onResponse(response);
            }
            return;
        }
        params = new HashMap<>();
        Encryptor encryptor = null;
        while (iterator.hasNext()){
            String key = iterator.next();
            // optString turns non-string values into strings, so {"a":1} puts "1" under key a.
            params.put(key, values.optString(key));
        }
        if("md5".equalsIgnoreCase(type)){
            encryptor = new Encryptor(new Md5Algorithm());
        }else if("sha1".equalsIgnoreCase(type)){
            encryptor = new Encryptor(new Sha1Algorithm());
        }else if("rsa".equalsIgnoreCase(type)){
            encryptor = new Encryptor(new RsaAlgorithm());
        }

        // Any other type, for example "sha256", leaves encryptor null and is rejected.
        if(encryptor == null){
            NativeResponse response = new NativeResponse(-1L,"only support type: md5, sha1,rsa");
            if(callback.enabled){
                callback.onResponse(response);
            }
            return;
        }

        IDataCallBack<Map<String,String>> callBack = new EncryptCallback(this,callback);
        // When the encryptor has no method, the -1 error goes through the same EncryptCallback
        // that a success would use, so the reply path is the same.
        if(encryptor.method == null){
            callBack.onError(-1,"not find encrypt method");
        }else {
            TaskExecutor.INSTANCE.execute(new EncryptTask(encryptor,params, callBack));
        }
    }
}
