/*
 * Takes a page's JS request to hash or encode a set of values and answers through the JS callback.
 * It reads a type string and a data object from the params and copies each data entry into a
 * string map. It then picks a Hasher by type (md5, sha1 or rsa) and wraps it in an EncryptTask.
 * The task reports through IDataCallBack, and its result map is rebuilt into a JSON object with
 * the same keys. Bad params, empty data and unknown types answer with code -1, and a task error
 * passes its own code and message through.
 */
package com.ximalaya.ting.android.openplatform.jssdk.encrypt;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptAction extends PageJsAction {

    @Override
    public final void handlePage(HybridPage page, JSONObject params, final JsAction.Callback callback, Component component, String message) {
            super.handlePage(page, params, callback, component, message);
            String type = params.optString("type");
            JSONObject data = params.optJSONObject("data");
            // Type must be non-empty and data must be a JSON object; a data value of any other
            // JSON type makes optJSONObject return null and ends here too.
            if(TextUtils.isEmpty(type) || data == null){
                callback.invoke(NativeResponse.withCode(-1,"params error"));
                return;
            }
            Iterator<String> iterator = data.keys();
            // An empty data object such as {} is rejected here instead of being handed to the
            // task.
            if(iterator == null || !iterator.hasNext()){
                callback.invoke(NativeResponse.withCode(-1,"no encrypt data"));
                return;
            }
            Map<String,String> encryptData = new HashMap<>();
            String key;
            while (iterator.hasNext()){
                key = iterator.next();
                // optString turns non-string values into text, so a number 123 is hashed as the
                // string "123".
                encryptData.put(key,data.optString(key));
            }
            EncryptHelper.EncryptExecutor encryptExecutor = null;
            // Matching ignores case, so "MD5" and "Md5" choose the same hasher; any other type
            // leaves the executor null and reaches the unsupported-type reply.
            if("md5".equalsIgnoreCase(type)){
                encryptExecutor = new EncryptTask(new Md5Hasher());
            }else if("sha1".equalsIgnoreCase(type)){
                encryptExecutor = new EncryptTask(new Sha1Hasher());
            }else if("rsa".equalsIgnoreCase(type)){
                encryptExecutor = new EncryptTask(new RsaHasher());
            }
            if(encryptExecutor != null){
                encryptExecutor.execute(encryptData, new IDataCallBack<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> stringStringMap) {
                        if(stringStringMap != null){
                            JSONObject result = new JSONObject();
                            // Keys are copied one by one; a failing put only drops that entry, and
                            // the rest are still sent.
                            for(Map.Entry<String,String> entry: stringStringMap.entrySet()){
                                try {
                                    result.put(entry.getKey(),entry.getValue());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            callback.invoke(NativeResponse.successWithData(result));
                        }else {
                            // A null result map gets a generic failure response rather than an
                            // empty success.
                            callback.invoke(NativeResponse.fail());
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        // The executor's code and message pass through unchanged, e.g. -1 with "no
                        // encrypt data".
                        callback.invoke(NativeResponse.withCode(i,s));
                    }
                });
            }else {
                callback.invoke(NativeResponse.withCode(-1,"only support type: md5, sha1,rsa"));
            }
    }
}
