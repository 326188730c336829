/*
 * Holds seven strings and renders them as one comma-separated record that starts with the current
 * time in yyyyMMddHHmmssSSS form. Only toString reads the fields, and it shortens the last three
 * to 20 characters.
 */
package com.alipay.b.a.a.c;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class a_2
{
	private String a;
	private String b;
	private String c;
	private String d;
	private String e;
	private String f;
	private String g;

	public a_2(String processName, String threadName, String className, String methodName, String message, String extraOne, String extraTwo)
	{
		this.a = processName;
		this.b = threadName;
		this.c = className;
		this.d = methodName;
		this.e = message;
		this.f = extraOne;
		this.g = extraTwo;
	}

	@Override
	public final String toString()
	{
		AppMethodBeat.i(260);
		// The stamp is taken when toString runs, not when the object was built, so each call can
		// give a different prefix.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		StringBuffer buffer = new StringBuffer(format.format(Calendar.getInstance().getTime()));
		buffer.append("," + this.a).append("," + this.b).append("," + this.c).append("," + this.d);
		// the last three values are cut to at most 20 characters
		String value = this.e;
		// A blank value is left as it is; a 25-character message keeps its first 20 characters,
		// and one of exactly 20 is unchanged.
		if (!com.alipay.b.a.a.util.StringUtils.isBlank(value) && value.length() >= 20)
			value = value.substring(0, 20);
		buffer.append("," + value);
		value = this.f;
		if (!com.alipay.b.a.a.util.StringUtils.isBlank(value) && value.length() >= 20)
			value = value.substring(0, 20);
		buffer.append("," + value);
		value = this.g;
		if (!com.alipay.b.a.a.util.StringUtils.isBlank(value) && value.length() >= 20)
			value = value.substring(0, 20);
		String result = buffer.append("," + value).toString();
		AppMethodBeat.o(260);
		return result;
	}
}
