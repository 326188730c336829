/*
 * Installs a preset component bundled with the app and reports the outcome to its callback. If the
 * database copy is already configured and the same or newer, it just reports success. If there is
 * no database record but the preset carries config, it saves the preset directly. Otherwise it
 * assembles the preset's files, saves the record and returns whether the save worked.
 */
package com.ximalaya.ting.android.hybridview.assembler;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.cache.CacheListener;
import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;

public final class PresetTask extends ComponentTask<PresetComponent> {

    public PresetTask(PresetComponent component, CacheListener.Callback listener, int priority) {
        super(component, listener, priority);
    }

    @Override
    public final Object call() throws Exception {
        AppMethodBeat.i(32460);
        String id = component.id;
        ComponentManager manager = ComponentManager.SingletonHolder.getInstance();
        Boolean status = false;
        Component dbComponent  = ComponentManager.SingletonHolder.getInstance().getDbComponent(id);
        if(dbComponent != null && dbComponent.hasConfig() &&
                (dbComponent.isNewerThan(component) || component.equals(dbComponent))){
            if(listener != null) {
                listener.onComplete(id, true, new SyncStatus(0));
            }
            AppMethodBeat.o(32460);
            return true;
        }else if(dbComponent == null && component.hasConfig()) {
            status = ComponentManager.SingletonHolder.getInstance().saveComponent(component);
            if(listener != null) {
                listener.onComplete(id, status, new SyncStatus(0));
            }
            AppMethodBeat.o(32460);
            return status;
        }

        // Reached when the database copy is older or has no config, or when there is no record and
        // the preset has no config.
        ComponentAssembler assembler = new ComponentAssembler(HybridEnv.getApplication(), manager);
        File file = assembler.assemblePreset(component);
        if(file != null && file.exists()) {
            status = ComponentManager.SingletonHolder.getInstance().saveComponent(component);
            // Status 1 when the record was saved, 2 when the files exist but saving failed.
            int errState = 1;
            if(!status){
                errState = 2;
            }

            if(listener != null) {
                listener.onComplete(id, status, new SyncStatus(errState));
            }
            AppMethodBeat.o(32460);
            return status;
        }else {
            if(listener != null) {
                // No assembled file: reports failure with status 4 and returns false.
                listener.onComplete(id, false, new SyncStatus(4));
            }
            AppMethodBeat.o(32460);
            return Boolean.valueOf(status);
        }
    }



}
