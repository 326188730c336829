/*
 * Process-wide reporter built once from a Context and a string that configures two remote service
 * proxies. a(DataReportRequest) hands the request to a c on a new thread and polls the static
 * field e for its result. a(String) calls logCollect and reads a "success" flag from the JSON
 * reply.
 */
package com.alipay.b.a.a.e;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.aa;
import com.alipay.android.phone.mrpc.core.h;
import com.alipay.android.phone.mrpc.core.w;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONException;
import org.json.JSONObject;

public final class b_2
	implements a_2
{
	private static b_2 d;
	/**
	 * Volatile so that the polling loop sees the value the upload thread writes.
	 */
	static volatile DataReportResult e;
	private w a = null;
	private BugTrackMessageService b = null;
	DataReportService c = null;

	private b_2(Context context, String s)
	{
		AppMethodBeat.i(96);
		aa config = new aa();
		config.a(s);
		this.a = new h(context);
		this.b = this.a.a(BugTrackMessageService.class, config);
		this.c = this.a.a(DataReportService.class, config);
		AppMethodBeat.o(96);
	}

	/**
	 * Only the first call's arguments are used; later calls get the same instance.
	 */
	public static synchronized b_2 a(Context context, String s)
	{
		AppMethodBeat.i(95);
		if (d == null)
			d = new b_2(context, s);
		b_2 instance = d;
		AppMethodBeat.o(95);
		return instance;
	}

	@Override
	public final synchronized DataReportResult a(DataReportRequest request) throws InterruptedException
	{
		AppMethodBeat.i(98);
		if (this.c != null)
		{
			// Cleared first so that a result from an earlier call is not returned.
			e = null;
			new Thread(new c(this, request)).start();
			// waits up to five minutes for the upload thread to set the result
			for (int i = 300000; e == null && i >= 0; i -= 50)
				Thread.sleep(50L);
		}
		// If the thread never sets e, the loop ends after about 6,001 sleeps of 50 ms and null is
		// returned.
		DataReportResult result = e;
		AppMethodBeat.o(98);
		return result;
	}

	@Override
	public final boolean a(String s) throws JSONException
	{
		AppMethodBeat.i(97);
		boolean blank = com.alipay.b.a.a.a.a_2.a(s);
		boolean success = false;
		if (blank)
		{
			AppMethodBeat.o(97);
			return false;
		}
		BugTrackMessageService service = this.b;
		if (service != null)
		{
			String response = null;
			try
			{
				response = service.logCollect(com.alipay.b.a.a.a.a_2.f(s));
			}
			catch (Throwable t)
			{
				// a failed call is treated as no response
			}
			if (!com.alipay.b.a.a.a.a_2.a(response))
				success = (Boolean) new JSONObject(response).get("success");
		}
		AppMethodBeat.o(97);
		return success;
	}
}
