/*
 * Lazily created singleton holding three key-to-value maps, which the save, delete and update
 * broadcast receivers fill from incoming messages.
 */
package com.ximalaya.ting.android.xmlymmkv.cache;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: KV缓存管理器
 */
public class KvCacheManager {

    private static volatile KvCacheManager instance;

    /**
     * Double-checked locking over the volatile field, so at most one instance is created even if
     * threads race on first use.
     */
    public static  KvCacheManager getInstance(){
        AppMethodBeat.i(6389);
        if(instance!=null){
            KvCacheManager cached = instance;
            AppMethodBeat.o(6389);
            return cached;
        }
        synchronized (KvCacheManager.class){
            if(instance==null){
                instance = new KvCacheManager();
            }
        }
        KvCacheManager created = instance;
        AppMethodBeat.o(6389);
        return created;
    }

    /**
     * Plain HashMaps with no synchronization. A repeated key overwrites the earlier value.
     */
    public Map<String,Object> saveValues;

    public Map<String,Object> deleteValues;

    public Map<String,Object> updateValues;

    private KvCacheManager() {
        AppMethodBeat.i(6390);
        saveValues = new HashMap<>();
        deleteValues = new HashMap<>();
        updateValues = new HashMap<>();
        AppMethodBeat.o(6390);
    }

}
