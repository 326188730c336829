/*
 * Eagerly built singleton with an accessor, plus a static helper that reads the app's version name
 * from the package manager and returns "0.0.0" if the lookup throws.
 */
package com.alipay.b.a.a.d;

import android.content.Context;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class a_2
{
	private static a_2 a;

	static
	{
		AppMethodBeat.i(16);
		a = new a_2();
		AppMethodBeat.o(16);
	}

	private a_2()
	{
	}

	public static a_2 a()
	{
		return a;
	}

	public static String a(Context context)
	{
		AppMethodBeat.i(15);
		String versionName;
		try
		{
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 16).versionName;
		}
		catch (Exception e)
		{
			AppMethodBeat.o(15);
			return "0.0.0";
		}
		AppMethodBeat.o(15);
		return versionName;
	}
}
