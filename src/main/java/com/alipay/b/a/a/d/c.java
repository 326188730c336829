/*
 * Accepts files whose whole name is "cpu" followed by one or more digits, such as cpu0 or cpu12,
 * but not cpufreq.
 */
package com.alipay.b.a.a.d;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

final class c
	implements FileFilter
{
	final b_2 a;

	c(b_2 owner)
	{
		this.a = owner;
	}

	@Override
	public final boolean accept(File file)
	{
		AppMethodBeat.i(65);
		boolean matches = Pattern.matches("cpu[0-9]+", file.getName());
		AppMethodBeat.o(65);
		return matches;
	}
}
