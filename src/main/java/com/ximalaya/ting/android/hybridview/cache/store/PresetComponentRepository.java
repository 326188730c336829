/*
 * Exposes the components bundled with the app, read from the asset comps/presetconfig through
 * ComponentParser. Nothing is cached: each findComponent and getComponents call reopens and
 * reparses the asset. The result is reordered so the component with id "index" comes first. The
 * repository is read-only, and add and remove always return false.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.cache.ComponentRepository;
import com.ximalaya.ting.android.hybridview.parse.ComponentParser;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.io.IoUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class PresetComponentRepository implements ComponentRepository {
    private Context context;
    /** 预制组件配置文件路径 */
    private String presetConfigPath = "comps/presetconfig";

    private static String logTag = "comp_preset_repo";

    public PresetComponentRepository(Context context) {
        this.context = context;
    }

    @Override
    public final Component findComponent(String componentName) {
        AppMethodBeat.i(32277);
        if(!TextUtils.isEmpty(componentName)) {
            List<Component> list = loadPresetComponents();
            if (list != null) {
                for (Component c : list) {
                    // Requires an exact id match, and the first match in the reordered list wins.
                    if(c.id.equals(componentName)) {
                        AppMethodBeat.o(32277);
                        return c;
                    }
                }
            }
        }
        AppMethodBeat.o(32277);
        return null;
    }

    @Override
    public final boolean addComponent(Component componentRecord) { return false; }

    @Override
    public final boolean removeComponent(Component componentRecord) { return false; }

    @Override
    public final boolean removeComponentByName(String componentName) { return false; }

    @Override
    public final List<Component> getComponents() {
        AppMethodBeat.i(32279);
        List<Component> components = loadPresetComponents();
        AppMethodBeat.o(32279);
        return components;
    }

    /**
     * Returns null when the asset cannot be opened or parsed, because result is assigned only
     * after parsing. A null parse result gives an empty list.
     */
    private List<Component> loadPresetComponents() {
        AppMethodBeat.i(32278);
        InputStream input = null;
        List<Component> result = null;
        try {
            input = context.getAssets().open(presetConfigPath);
            List<Component> comps = ComponentParser.parseComponents(IoUtils.readString(input));
            result = new ArrayList<Component>();
            Component indexComp = null;
            // 将index放在components中第一个
            for (int i = 0, size = comps != null ? comps.size() : 0; i < size; i++) {
                if ("index".equals(comps.get(i).id)) {
                    indexComp = comps.get(i);
                    break;
                }
            }
            if(indexComp != null){result.add(indexComp);}
            for (int i = 0, size = comps != null ? comps.size() : 0; i < size; i++) {
                if (!"index".equals(comps.get(i).id)) {
                    result.add(comps.get(i));
                }
            }
        } catch (Exception e) {
            // The failure is logged and swallowed, so callers get null and not an exception.
            Log.w(logTag, "preset config query failed!", e);
        } finally {
            IoUtils.closeQuietly(input);
        }
        AppMethodBeat.o(32278);
        return result;
    }

}
