/*
 * Performs the data report off the caller's thread and stores the outcome in b_2.e, which b_2's
 * a(DataReportRequest) polls.
 */
package com.alipay.b.a.a.e;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

final class c
	implements Runnable
{
	final b_2 b;
	final DataReportRequest a;

	c(b_2 reporter, DataReportRequest request)
	{
		this.b = reporter;
		this.a = request;
	}

	@Override
	public final void run()
	{
		AppMethodBeat.i(89);
		try
		{
			b_2.e = this.b.c.reportData(this.a);
			AppMethodBeat.o(89);
			return;
		}
		catch (Throwable t)
		{
			// A failure still stores a non-null result with success false, so the waiting caller
			// stops polling at once instead of running out its timeout.
			DataReportResult result = new DataReportResult();
			result.success = false;
			result.resultCode = "static data rpc upload error, " + com.alipay.b.a.a.a.a_2.a(t);
			b_2.e = result;
			new StringBuilder("rpc failed:").append(com.alipay.b.a.a.a.a_2.a(t));
			AppMethodBeat.o(89);
		}
	}
}
