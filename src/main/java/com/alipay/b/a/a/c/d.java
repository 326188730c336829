/*
 * Static file logger: a(String, String, String) sets the directory, file name and tag, and each
 * message or stack trace then becomes one line "tag, text" added to that file. All methods
 * synchronize on the class, so lines from different threads are not interleaved.
 */
package com.alipay.b.a.a.c;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public final class d
{
	private static String a = "";
	private static String b = "";
	private static String c = "";

	public static synchronized void a(String message)
	{
		AppMethodBeat.i(257);
		List<String> list = new ArrayList<>();
		list.add(message);
		a(list);
		AppMethodBeat.o(257);
	}

	/**
	 * Until this sets a non-blank file name and tag, every write is dropped.
	 */
	public static synchronized void a(String logDir, String logFileName, String tag)
	{
		d.a = logDir;
		d.b = logFileName;
		d.c = tag;
	}

	public static synchronized void a(Throwable t)
	{
		AppMethodBeat.i(258);
		List<String> list = new ArrayList<>();
		String trace;
		if (t != null)
		{
			StringWriter writer = new StringWriter();
			t.printStackTrace(new PrintWriter(writer));
			trace = writer.toString();
		}
		else
		{
			// A null throwable is logged as an empty entry.
			trace = "";
		}
		list.add(trace);
		a(list);
		AppMethodBeat.o(258);
	}

	private static synchronized void a(List<String> list)
	{
		AppMethodBeat.i(259);
		if (com.alipay.b.a.a.util.StringUtils.isBlank(b) || com.alipay.b.a.a.util.StringUtils.isBlank(c))
		{
			AppMethodBeat.o(259);
			return;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(c);
		for (String s : list)
			buffer.append(", ".concat(String.valueOf(s)));
		buffer.append("\n");
		try
		{
			File dir = new File(a);
			// The directory and the file are created on the first write.
			if (!dir.exists())
				dir.mkdirs();
			File file = new File(a, b);
			if (!file.exists())
				file.createNewFile();
			long length = file.length();
			FileWriter writer;
			// the file is started over once it would grow past 50 KB
			if (buffer.length() + length <= 51200L)
				writer = new FileWriter(file, true);
			else
				writer = new FileWriter(file);
			writer.write(buffer.toString());
			writer.flush();
			writer.close();
		}
		catch (Exception e)
		{
			// write failures are ignored
		}
		AppMethodBeat.o(259);
	}
}
