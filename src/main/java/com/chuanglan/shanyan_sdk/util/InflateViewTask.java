/*
 * AspectJ around-closure whose run unpacks a LayoutInflater, a layout id and a parent ViewGroup
 * from its captured state and returns the View that ResourceHelper.inflateView builds from them.
 */
package com.chuanglan.shanyan_sdk.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * 通过传递相应的布局文件，返回其相应的View视图
 * 
 */
public final class InflateViewTask extends AroundClosure {
	public InflateViewTask(Object inflater[]) {
		super(inflater);
	}

	@Override
	public final Object run(Object[] args) {
		AppMethodBeat.i(38719);
		Object[] state = this.state;
		// Slot 0 of state is not read; slot 2 holds a boxed value that Conversions.intValue turns
		// back into an int.
		View view = ResourceHelper.inflateView(((LayoutInflater)state[1]), (Conversions.intValue(state[2])), ((ViewGroup)state[3]));
		AppMethodBeat.o(38719);
		return view;
	}
}
