package com.alipay.secure.common.core.storage;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * This class encapsulate the operations for system properties.
 */
public final class SystemPropertyHelper {
	
	/**
	 * Clear a system property by name.
	 * 
	 * @param property System property name.
	 * @return always empty.
	 */
	public static String clearSystemProperty(String property) {
		AppMethodBeat.i(1);
		try {
			System.clearProperty(property);
		} catch (Throwable e) {
		}
		AppMethodBeat.o(1);
		return "";
	}
}
