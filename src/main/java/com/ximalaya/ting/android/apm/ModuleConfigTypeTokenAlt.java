/*
 * The same Map<String, ModuleConfig> type token, used by requestConfig's callback to parse a
 * config received from the server.
 */
package com.ximalaya.ting.android.apm;

import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.apmbase.ModuleConfig;

import java.util.Map;

final class ModuleConfigTypeTokenAlt extends TypeToken<Map<String, ModuleConfig>> {
    final ConfigManager configManager;

    ModuleConfigTypeTokenAlt(ConfigManager configManager) {
        this.configManager = configManager;
    }
}
