/*
 * Runs the cleaner's upload-and-delete pass on whatever thread executes it, and passes any
 * exception to d.a so its stack trace goes to the log file.
 */
package com.alipay.b.a.a.c;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class c
	implements Runnable
{
	final b_2 a;

	public c(b_2 cleaner)
	{
		this.a = cleaner;
	}

	@Override
	public final void run()
	{
		AppMethodBeat.i(253);
		try
		{
			this.a.a();
			AppMethodBeat.o(253);
			return;
		}
		catch (Exception e)
		{
			d.a(e);
			AppMethodBeat.o(253);
		}
	}
}
