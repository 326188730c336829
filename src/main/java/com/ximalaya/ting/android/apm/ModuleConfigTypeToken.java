/*
 * Gson type token for Map<String, ModuleConfig>, used by loadModuleConfigs to parse the cached
 * config string; it keeps the ConfigManager passed to it.
 */
package com.ximalaya.ting.android.apm;

import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.apmbase.ModuleConfig;

import java.util.Map;

final class ModuleConfigTypeToken extends TypeToken<Map<String, ModuleConfig>> {
    final ConfigManager configManager;

    ModuleConfigTypeToken(ConfigManager configManager) {
        this.configManager = configManager;
    }
}
