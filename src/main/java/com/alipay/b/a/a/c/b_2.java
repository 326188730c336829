/*
 * Uploads one file from a directory through the reporter and then deletes older files. a() sorts
 * the file names, takes the last in string order unless it is today's yyyyMMdd.log, wraps the
 * helper's result for that name in a JSON object and sends it. Files sorted before the chosen one
 * are deleted, the chosen one is deleted only after a successful upload, and today's file is kept
 * when it sorts last.
 */
package com.alipay.b.a.a.c;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class b_2
{
	private File a = null;
	private com.alipay.b.a.a.e.b.a_2 b = null;

	public b_2(String dirPath, com.alipay.b.a.a.e.b.a_2 reporter)
	{
		AppMethodBeat.i(254);
		this.a = new File(dirPath);
		this.b = reporter;
		AppMethodBeat.o(254);
	}

	/**
	 * Returns an empty string if building the JSON throws.
	 */
	private static String a(String content)
	{
		AppMethodBeat.i(256);
		JSONObject json = new JSONObject();
		try
		{
			json.put("type", "id");
			json.put("error", content);
		}
		catch (Exception e)
		{
			AppMethodBeat.o(256);
			return "";
		}
		String result = json.toString();
		AppMethodBeat.o(256);
		return result;
	}

	final synchronized void a() throws JSONException
	{
		AppMethodBeat.i(255);
		if (this.a == null)
		{
			AppMethodBeat.o(255);
			return;
		}
		if (this.a.exists() && this.a.isDirectory() && this.a.list().length != 0)
		{
			List list = new ArrayList();
			String[] names = this.a.list();
			for (String name : names)
				list.add(name);
			Collections.sort(list);
			String latest = (String) list.get(list.size() - 1);
			int count = list.size();
			Date now = Calendar.getInstance().getTime();
			// today's log is still being written, so the one before it is uploaded instead
			if (latest.equals(new SimpleDateFormat("yyyyMMdd").format(now) + ".log"))
			{
				// Only today's file exists, so nothing is uploaded or deleted.
				if (list.size() < 2)
				{
					AppMethodBeat.o(255);
					return;
				}
				latest = (String) list.get(list.size() - 2);
				count--;
			}
			String json = a(com.alipay.b.a.a.a.b_2.a(this.a.getAbsolutePath(), latest));
			// the uploaded file is kept when the upload failed
			if (!this.b.a(json))
				count--;
			// Example with five names whose last is today's: count is 4 and index 3 is uploaded;
			// on success indices 0 to 3 are deleted, on failure only 0 to 2.
			for (int i = 0; i < count; i++)
			{
				String name = (String) list.get(i);
				new File(this.a, name).delete();
			}
			AppMethodBeat.o(255);
			return;
		}
		AppMethodBeat.o(255);
	}
}
