/*
 * Returns the shared reporter for a non-null Context, or null without creating one when the
 * Context is null.
 */
package com.alipay.b.a.a.e;

import android.content.Context;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class d
{
	public static com.alipay.b.a.a.e.b.a_2 a(Context context, String s)
	{
		AppMethodBeat.i(93);
		com.alipay.b.a.a.e.b.a_2 reporter = context == null ? null : com.alipay.b.a.a.e.b.b_2.a(context, s);
		AppMethodBeat.o(93);
		return reporter;
	}
}
