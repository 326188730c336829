/*
 * Component for the debug version of an id, with its files under the manager's debug directory.
 * Because equals always returns false, even for the same instance, collections that rely on equals
 * treat every instance as distinct.
 */
package com.ximalaya.ting.android.hybridview.component;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Component with version "debug". It has a base directory only when HybridEnv.isDebug()
 * is true.
 */
public class DebugComponent extends Component {
    public DebugComponent(String id) {
        super(id, "debug");
    }

    @Override
    public boolean equals(Object o) {
        return false;
    }

    /**
     * Called from the Component constructor before this class's constructor body runs. That works
     * because it reads only the environment and the manager, not instance fields.
     */
    @Override
    protected final String getBaseDir() {
        AppMethodBeat.i(32230);
        if (HybridEnv.isDebug()){
            String debugDir = ComponentManager.SingletonHolder.getInstance().getDebugDir();
            AppMethodBeat.o(32230);
            return debugDir;
        } else {
            AppMethodBeat.o(32230);
            return null;
        }
    }
}
