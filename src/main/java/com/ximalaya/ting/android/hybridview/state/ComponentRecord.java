/*
 * Holds statistics for one interaction: the bound component, its source, start and finish times,
 * and an active flag. The constructor and reset both stamp the start time with the wall clock and
 * mark the record active.
 */
package com.ximalaya.ting.android.hybridview.state;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * 记录一次交互里包含的统计信息
 */
public final class ComponentRecord {
	public Component component;
	public String source;

	/** 开始时间 */
	public long startTime;
	/** 结束时间 */
	public long finishTime;
	/** 是不是活跃Record */
	public boolean active;

	public ComponentRecord() {
        AppMethodBeat.i(32197);
        startTime = System.currentTimeMillis();
        active = true;
        AppMethodBeat.o(32197);
	}

	public void bind(Component component, String from) {
        AppMethodBeat.i(32198);
	    // The call is ignored only when both arguments are absent; otherwise both fields are
	    // overwritten, so a null component clears a previous one.
	    if (component == null && TextUtils.isEmpty(from)) {
	        AppMethodBeat.o(32198);
	        return;
        }
		this.component = component;
        this.source = from;
        AppMethodBeat.o(32198);
	}

	public void reset() {
        AppMethodBeat.i(32199);
        startTime = System.currentTimeMillis();
		// reset marks the finish time as -1, while a new record keeps the default 0.
		finishTime = -1;
        active = true;
        AppMethodBeat.o(32199);
    }
}
