/*
 * Starts preset components of the primary repository on the shared ComponentExecutor, putting the
 * requested one first. activate looks up the given id and submits it with the flag set to true. It
 * then walks the whole primary list and submits every other non-null entry with the flag false,
 * all with the same callback. The assembler built in the constructor gets the application context
 * and the cache manager.
 */
package com.ximalaya.ting.android.hybridview.assembler;

import android.content.Context;

import com.ximalaya.ting.android.hybridview.cache.CacheListener;
import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.cache.ComponentRepository;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

public final class ComponentDispatcher implements CacheListener {
	/** primary repository */
	private ComponentRepository pri;
	/** secondary repository */
	private ComponentRepository sec;
	private ComponentAssembler loader;
	/** application context */
	private Context context;

	private Object lock = new Object();

	public ComponentDispatcher(Context context, ComponentRepository primaryRepository,
			ComponentRepository secondaryRepository, ComponentManager cacheManager) {
		AppMethodBeat.i(32367);
		this.context = context;
		this.pri = primaryRepository;
		this.sec = secondaryRepository;

		// assemble loader
		loader = new ComponentAssembler(context, cacheManager);
		AppMethodBeat.o(32367);
	}

	/**
	 * submits the specific component first, then the other components of the primary repository.
	 */
	public void activate(String componentId, final Callback callback) {
		AppMethodBeat.i(32368);
		if(componentId != null) {
			// The cast requires the primary repository to hold PresetComponent objects; any other
			// type throws ClassCastException here or in the loop below.
			PresetComponent pc = (PresetComponent) pri.getComponent(componentId);
			// submit the requested component
			ComponentExecutor.getInstance().submitPreset(pc, callback, true);
		}

		// submit the remaining components
		List<Component> remoteList = pri.getAll();
		if (remoteList != null) {
			for (Component r : remoteList) {
				// With a null componentId, equals returns false, so every non-null component is
				// submitted with the flag false.
				if (r != null && !r.id.equals(componentId)) {
					ComponentExecutor.getInstance().submitPreset((PresetComponent) r,
							callback, false);
				}
			}
		}
		AppMethodBeat.o(32368);
	}
}
