/*
 * Two public String fields, both null until the caller assigns them.
 */
package com.ximalaya.ting.android.apm.data;

/** An entry of ApmModules: the module's config name and the class created for it by name. */
public final class ModuleInfo {
    public String mName;
    public String mClazzName;
}
