/*
 * Registers each optional APM module as a name plus a class name, and turns an entry into a live
 * IApmModule on demand. The static block fills modules with fifteen entries in a fixed order.
 * loadModule resolves an entry's class by reflection and caches the instance under its name.
 * findModule returns only instances that loadModule has already cached, so a caller must load a
 * module before it can find it. The instance cache is static state shared by the whole process.
 */
package com.ximalaya.ting.android.apm.config;

import android.text.TextUtils;

import com.ximalaya.ting.android.apm.data.ModuleInfo;
import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模块动态检查和加载类，新增模块，需在这里添加一组信息
 * 如不需要某个模块，将这里的list中相应的信息删除即可
 *
 */
public final class ApmModules {
    /**
     * Filled once at class load and open to change by any caller. Callers iterating it see the
     * entries in the order they are added below, from memory to bootNetMonitor.
     */
    public final static List<ModuleInfo> modules = new ArrayList<>();
    static {
        AppMethodBeat.i(5788);
        // mName is the key used by the instance cache and by findModule. mClazzName must name a
        // class that implements IApmModule and has a public no-argument constructor, or loadModule
        // throws.
        ModuleInfo info = new ModuleInfo();
        info.mName = "memory";
        info.mClazzName = "com.ximalaya.ting.android.memorymonitor.ApmMemoryModule";
        modules.add(info);

        ModuleInfo info1 = new ModuleInfo();
        info1.mName = "network";
        info1.mClazzName = "com.ximalaya.ting.android.xmnetmonitor.networkperformance.ApmNetworkPerformanceModule";
        modules.add(info1);

        ModuleInfo info2 = new ModuleInfo();
        info2.mName = "flow";
        info2.mClazzName = "com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor.ApmFlowModule";
        modules.add(info2);

        ModuleInfo info3 = new ModuleInfo();
        info3.mName = "fps";
        info3.mClazzName = "com.ximalaya.ting.android.apm.trace.ApmFPSModule";
        modules.add(info3);

        ModuleInfo info4 = new ModuleInfo();
        info4.mName = "startup";
        info4.mClazzName = "com.ximalaya.ting.android.apm.startup.ApmStartUpModule";
        modules.add(info4);

        ModuleInfo info5 = new ModuleInfo();
        info5.mName = "pages";
        info5.mClazzName = "com.ximalaya.ting.android.apm.fragmentmonitor.ApmPageStartModule";
        modules.add(info5);

        ModuleInfo info6 = new ModuleInfo();
        info6.mName = "cpu";
        info6.mClazzName = "com.ximalaya.ting.android.cpumonitor.ApmCpuModule";
        modules.add(info6);

        ModuleInfo info7 = new ModuleInfo();
        info7.mName = "evilmethod";
        info7.mClazzName = "com.ximalaya.ting.android.xmevilmethodmonitor.ApmEvilMethodModule";
        modules.add(info7);

        ModuleInfo info8 = new ModuleInfo();
        info8.mName = "inflate";
        info8.mClazzName = "com.ximalaya.ting.android.apm.inflate.ApmLayoutInflaterModule";
        modules.add(info8);

        ModuleInfo info9 = new ModuleInfo();
        info9.mName = "filesize";
        info9.mClazzName = "com.ximalaya.ting.android.apm.files.ApmFileSizeModule";
        modules.add(info9);


        ModuleInfo info10 = new ModuleInfo();
        info10.mName = "io";
        info10.mClazzName = "com.ximalaya.ting.android.iomonitor.ApmIOModule";
        modules.add(info10);

        ModuleInfo info11 = new ModuleInfo();
        info11.mName = "networkerror";
        info11.mClazzName = "com.ximalaya.ting.android.xmnetmonitor.networkerror.ApmNetworkErrorModule";
        modules.add(info11);

        ModuleInfo info12 = new ModuleInfo();
        info12.mName = "cdn";
        info12.mClazzName = "com.ximalaya.ting.android.xmnetmonitor.cdnerror.ApmCdnErrorModule";
        modules.add(info12);


        ModuleInfo info13 = new ModuleInfo();
        info13.mName = "appData";
        info13.mClazzName = "com.ximalaya.ting.android.personalevent.ApmPersonalEventModule";
        modules.add(info13);

        ModuleInfo info14 = new ModuleInfo();
        info14.mName = "bootNetMonitor";
        info14.mClazzName = "com.ximalaya.ting.android.xmbootmonitor.ApmBootNetMonitorModule";
        modules.add(info14);
        AppMethodBeat.o(5788);
    }

    public static final Object lock = new Object[0];
    /**
     * Cache of created modules, keyed by ModuleInfo.mName. Nothing here removes entries, so each
     * name keeps the first instance created for it.
     */
    private static Map<String, IApmModule> instances = new HashMap<>();
    /**
     * Returns null for a null entry, and the cached instance when one exists. Otherwise,
     * Class.forName throws ClassNotFoundException if the module's library is not in the build, and
     * the cast fails if the class is not an IApmModule; both exceptions pass to the caller.
     * Example: a second call for "cpu" returns the same ApmCpuModule object without any
     * reflection.
     */
    public static IApmModule loadModule(ModuleInfo module) throws Exception{
        AppMethodBeat.i(5786);
        if (module == null) {
            AppMethodBeat.o(5786);
            return null;
        }
        IApmModule instance = instances.get(module.mName);
        if (instance != null) {
            AppMethodBeat.o(5786);
            return instance;
        }
        Class<?> clazz = Class.forName(module.mClazzName);
        instance = (IApmModule)clazz.newInstance();
        instances.put(module.mName, instance);
        AppMethodBeat.o(5786);
        return instance;
    }

    /**
     * Returns null for a null or empty name and for any name not yet loaded; it never creates an
     * instance.
     */
    public static IApmModule findModule(String module) {
        AppMethodBeat.i(5787);
        if (TextUtils.isEmpty(module)) {
            AppMethodBeat.o(5787);
            return null;
        }
        IApmModule instance = instances.get(module);
        AppMethodBeat.o(5787);
        return instance;
    }
}
