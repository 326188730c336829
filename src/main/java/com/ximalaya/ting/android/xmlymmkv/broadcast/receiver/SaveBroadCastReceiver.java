/*
 * Receives save-change broadcasts. When the message key is among this process's local save keys,
 * it stores the key and its value in the shared save-values cache; all other broadcasts are
 * ignored.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.android.xmlymmkv.broadcast.KvBroadcastMessage;
import com.ximalaya.ting.android.xmlymmkv.broadcast.trigger.TriggerKeys;
import com.ximalaya.ting.android.xmlymmkv.cache.KvCacheManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Description: 存储value广播接收器
 */
public class SaveBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppMethodBeat.i(6440);
        Object extra;
        // Deserialization failures are swallowed, so an unreadable extra is treated like a missing
        // one and nothing is cached.
        try {
            extra = intent.getSerializableExtra("KV_Serializable");
        } catch (RuntimeException e) {
            extra = null;
        }
        if (extra instanceof KvBroadcastMessage) {
            KvBroadcastMessage msg = (KvBroadcastMessage) extra;
            String key = msg.key;
            if (TriggerKeys.localSaveKeys.contains(key)) {
                KvCacheManager.getInstance().saveValues.put(key, msg.value);
            }
        }
        AppMethodBeat.o(6440);
    }

}
