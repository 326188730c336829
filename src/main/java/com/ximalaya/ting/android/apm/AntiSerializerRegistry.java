/*
 * Keeps named IAntiSerializer objects in a single process-wide registry and turns a group name,
 * type and JSON string back into an AbsStatData by asking each serializer whether it handles that
 * group and type. findKey uses the same matching to report which name a matching serializer is
 * stored under.
 */
package com.ximalaya.ting.android.apm;

import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class AntiSerializerRegistry {

    Map<String, IAntiSerializer> antiSerializers;


    /**
     * The JVM initializes the holder class only on first access to getInstance, so the registry is
     * built lazily and exactly once.
     */
    public static final class SingletonHolder {
        private static final AntiSerializerRegistry INSTANCE;

        static {
            AppMethodBeat.i(5888);
            INSTANCE = new AntiSerializerRegistry();
            AppMethodBeat.o(5888);
        }

        public static final AntiSerializerRegistry getInstance() {
            return INSTANCE;
        }
        private SingletonHolder() {
        }
    }
    
    private AntiSerializerRegistry() {
        AppMethodBeat.i(5840);
        antiSerializers = new HashMap<>();
        AppMethodBeat.o(5840);
    }



    public final AbsStatData antiSerialize(String groupName, String type, String json) {
        AppMethodBeat.i(5841);
        // HashMap order is unspecified, so when several serializers accept the same group and
        // type, which one answers is not fixed; null entries are skipped and null is returned when
        // none match.
        Collection<IAntiSerializer> values = antiSerializers.values();
        for (IAntiSerializer antiSerializer : values) {
            if (antiSerializer != null && antiSerializer.canHandleType(groupName, type)) {
                AbsStatData data = antiSerializer.antiSerialize(groupName, type, json);
                AppMethodBeat.o(5841);
                return data;
            }
        }
        AppMethodBeat.o(5841);
        return null;
    }

    public final String findKey(String groupName, String type) {
        AppMethodBeat.i(5842);
        for (Map.Entry<String, IAntiSerializer> entry : antiSerializers.entrySet()) {
            IAntiSerializer value = entry.getValue();
            if (value != null && value.canHandleType(groupName, type)) {
                String key = entry.getKey();
                AppMethodBeat.o(5842);
                return key;
            }
        }
        AppMethodBeat.o(5842);
        return null;
    }
}
