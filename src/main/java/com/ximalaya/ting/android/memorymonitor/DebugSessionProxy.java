/*
 * Wraps an IDebugSession given at construction, but its get always returns null and its
 * sendCommand always returns 0.
 */
package com.ximalaya.ting.android.memorymonitor;

import com.ximalaya.ting.android.apmbase.debugger.IDebugSession;

public final class DebugSessionProxy implements IDebugSession {
	private IDebugSession delegate;

	public DebugSessionProxy(IDebugSession delegate) {
		this.delegate = delegate;
	}


	@Override
	public String get(String s) {
		return null;
	}

	@Override
	public int sendCommand(int i, Object... objects) {
		return 0;
	}
}
