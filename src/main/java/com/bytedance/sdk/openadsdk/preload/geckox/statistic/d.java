/*
 * Builds event-listener adapters that copy the progress of package update tasks into statistic
 * records. Each factory returns a new anonymous subclass of a_2 that overrides some callbacks.
 * Each override calls the super method first, then reads a Pair from the task chain by class key
 * (g.class or h.class), casts its first element to a Uri and its second to an UpdatePackage, and
 * looks up a record with b_2.a(taskRequest.c()).a(channel). It then writes a success flag, an
 * uptime stamp and, on failure, the Throwable's message into that record. Listeners that resolve
 * the same request and channel write into whatever object that lookup returns, so a later write to
 * a field replaces an earlier one.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.preload.geckox.d.g;
import com.bytedance.sdk.openadsdk.preload.geckox.d.h;
import com.bytedance.sdk.openadsdk.preload.geckox.model.UpdatePackage;
import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.StatisticModel;
import com.bytedance.sdk.openadsdk.preload.geckox.utils.i;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Holds no state of its own. Every factory call makes a fresh adapter, and the adapter only keeps
 * the Context or gecko context argument it captured, so adapters can be made per chain without
 * sharing anything here.
 */
class d {
    /**
     * Unlike the other factories, this adapter writes no fields. In each of its three callbacks it
     * passes the captured geckoContext and the object from b_2.a(taskRequest.c()) to e.a. It makes
     * the same call on success and on either failure overload, so e.a gets the object whatever the
     * outcome.
     */
    static com.bytedance.sdk.openadsdk.preload.b.b.a_2 a(final com.bytedance.sdk.openadsdk.preload.geckox.b_2 geckoContext) {
        AppMethodBeat.i(18463);
        com.bytedance.sdk.openadsdk.preload.b.b.a_2 eventListenerAdapter = new com.bytedance.sdk.openadsdk.preload.b.b.a_2() {
            @Override
            public final <T> void a(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest) {
                AppMethodBeat.i(16526);
                // Each override calls super before its own work, so the base adapter's handling
                // runs first and any exception it throws skips the statistic update.
                super.a(taskChain, taskRequest);
                e.a(geckoContext, b_2.a(taskRequest.c()));
                AppMethodBeat.o(16526);
            }

            @Override
            public final <T> void a(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest, Throwable th) {
                AppMethodBeat.i(16527);
                super.a(taskChain, taskRequest, th);
                e.a(geckoContext, b_2.a(taskRequest.c()));
                AppMethodBeat.o(16527);
            }

            @Override
            public final <T> void b(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest, Throwable th) {
                AppMethodBeat.i(16528);
                super.b(taskChain, taskRequest, th);
                e.a(geckoContext, b_2.a(taskRequest.c()));
                AppMethodBeat.o(16528);
            }
        };
        AppMethodBeat.o(18463);
        return eventListenerAdapter;
    }

    /**
     * Fills statistic fields from the pair stored under g.class. The two-argument c callback
     * stores the URI, the value of i.a(context), a start stamp and package identity. The
     * two-argument b callback marks success with B and stamps y. The three-argument a callback
     * marks failure, stamps y and appends a failure record.
     */
    static com.bytedance.sdk.openadsdk.preload.b.b.a_2 a(final Context context) {
        AppMethodBeat.i(18464);
        com.bytedance.sdk.openadsdk.preload.b.b.a_2 eventListenerAdapter = new com.bytedance.sdk.openadsdk.preload.b.b.a_2() {
            @Override
            public final <T> void c(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest) {
                AppMethodBeat.i(26354);
                super.c(taskChain, taskRequest);
                // Precondition: the chain must hold a Pair under g.class whose first element is a
                // Uri and whose second is an UpdatePackage. A null pair throws
                // NullPointerException, and other element types throw ClassCastException from the
                // casts below.
                Pair pair = taskChain.b(g.class);
                // The record is chosen by the request's c() value and the package channel, so two
                // packages with different channels in one request get separate records.
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.v = ((Uri) pair.first).toString();
                // The Context captured by the factory is passed to i.a, and the result is stored
                // in p. Any recomputation happens each time a c callback fires.
                statistic.p = i.a(context);
                // x, and y written in the callbacks below, both come from
                // SystemClock.uptimeMillis. Their difference is uptime in milliseconds between the
                // two callbacks: for example x = 120000 and y = 120450 give 450 ms. Deep sleep is
                // not counted in this clock.
                statistic.x = SystemClock.uptimeMillis();
                // getFullPackage() must be non-null here, or this line throws before c, a and b
                // are written.
                statistic.r = ((UpdatePackage) pair.second).getFullPackage().getId();
                statistic.c = ((UpdatePackage) pair.second).getChannel();
                // The access key and group name overwrite a and b only when non-empty
                // (TextUtils.isEmpty is true for both null and ""). A record that already holds a
                // value keeps it when the package carries none.
                if (!TextUtils.isEmpty(((UpdatePackage) pair.second).getAccessKey())) {
                    statistic.a = ((UpdatePackage) pair.second).getAccessKey();
                }
                if (!TextUtils.isEmpty(((UpdatePackage) pair.second).getGroupName())) {
                    statistic.b = ((UpdatePackage) pair.second).getGroupName();
                }
                AppMethodBeat.o(26354);
            }

            @Override
            public final <T> void b(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest) {
                AppMethodBeat.i(26355);
                super.b(taskChain, taskRequest);
                Pair pair = taskChain.b(g.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.B = true;
                statistic.y = SystemClock.uptimeMillis();
                AppMethodBeat.o(26355);
            }

            @Override
            public final <T> void a(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest, Throwable th) {
                AppMethodBeat.i(26356);
                super.a(taskChain, taskRequest, th);
                Pair pair = taskChain.b(g.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                String uri = ((Uri) pair.first).toString();
                statistic.B = false;
                statistic.y = SystemClock.uptimeMillis();
                // The failure is appended, not replaced. Each failed attempt on the same record
                // adds one DownloadFailRecords entry to w in call order. The message may be null
                // when the Throwable has none.
                statistic.w.add(new StatisticModel.PackageStatisticModel.DownloadFailRecords(uri, th.getMessage()));
                AppMethodBeat.o(26356);
            }
        };
        AppMethodBeat.o(18464);
        return eventListenerAdapter;
    }

    /**
     * Mirrors a(Context) but reads the pair stored under h.class and writes a different set of
     * fields: d, p and f on the c callback, h and g on completion, and appends to e on failure.
     * Unlike a(Context), it never touches the access key or group name fields.
     */
    static com.bytedance.sdk.openadsdk.preload.b.b.a_2 b(final Context context) {
        AppMethodBeat.i(18465);
        com.bytedance.sdk.openadsdk.preload.b.b.a_2 eventListenerAdapter = new com.bytedance.sdk.openadsdk.preload.b.b.a_2() {
            @Override
            public final <T> void c(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest) {
                AppMethodBeat.i(18371);
                super.c(taskChain, taskRequest);
                Pair pair = taskChain.b(h.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.d = ((Uri) pair.first).toString();
                statistic.p = i.a(context);
                statistic.f = SystemClock.uptimeMillis();
                // Both getPatch() and getFullPackage() are dereferenced, so an UpdatePackage
                // without a patch throws here. In that case q, r and c stay unwritten, while d, p
                // and f were already set on the lines above.
                statistic.q = ((UpdatePackage) pair.second).getPatch().getId();
                statistic.r = ((UpdatePackage) pair.second).getFullPackage().getId();
                statistic.c = ((UpdatePackage) pair.second).getChannel();
                AppMethodBeat.o(18371);
            }

            @Override
            public final <T> void b(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest) {
                AppMethodBeat.i(18372);
                super.b(taskChain, taskRequest);
                Pair pair = taskChain.b(h.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.h = true;
                // g shares its stamp clock with f, so g minus f gives elapsed uptime in
                // milliseconds, in the same way as x and y above.
                statistic.g = SystemClock.uptimeMillis();
                AppMethodBeat.o(18372);
            }

            @Override
            public final <T> void a(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest, Throwable th) {
                AppMethodBeat.i(18373);
                super.a(taskChain, taskRequest, th);
                Pair pair = taskChain.b(h.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                String uri = ((Uri) pair.first).toString();
                statistic.h = false;
                statistic.g = SystemClock.uptimeMillis();
                // As in a(Context), each failure adds one entry, here to e, holding the URI string
                // and the possibly null message.
                statistic.e.add(new StatisticModel.PackageStatisticModel.DownloadFailRecords(uri, th.getMessage()));
                AppMethodBeat.o(18373);
            }
        };
        AppMethodBeat.o(18465);
        return eventListenerAdapter;
    }

    /**
     * Records the outcome in i for the h.class pair. The success callback only sets i to true and
     * writes no timestamp. Only the failure callback stamps l and stores the message in s, so l
     * keeps its previous value after a success.
     */
    static com.bytedance.sdk.openadsdk.preload.b.b.a_2 a() {
        AppMethodBeat.i(18466);
        com.bytedance.sdk.openadsdk.preload.b.b.a_2 eventListenerAdapter = new com.bytedance.sdk.openadsdk.preload.b.b.a_2() {
            @Override
            public final <T> void b(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest) {
                AppMethodBeat.i(23365);
                super.b(taskChain, taskRequest);
                // Does the same lookup as the other callbacks in one expression, so a missing
                // h.class pair or a wrong element type fails here in the same way.
                b_2.a(taskRequest.c()).a(((UpdatePackage) taskChain.b(h.class).second).getChannel()).i = true;
                AppMethodBeat.o(23365);
            }

            @Override
            public final <T> void a(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest, Throwable th) {
                AppMethodBeat.i(23366);
                super.a(taskChain, taskRequest, th);
                Pair pair = taskChain.b(h.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.i = false;
                statistic.l = SystemClock.uptimeMillis();
                // s is overwritten, not appended: after several failures only the last message
                // remains.
                statistic.s = th.getMessage();
                AppMethodBeat.o(23366);
            }
        };
        AppMethodBeat.o(18466);
        return eventListenerAdapter;
    }

    /**
     * Writes the outcome to j with the stamp m and the failure message t.
     */
    static com.bytedance.sdk.openadsdk.preload.b.b.a_2 b() {
        AppMethodBeat.i(18467);
        com.bytedance.sdk.openadsdk.preload.b.b.a_2 eventListenerAdapter = new com.bytedance.sdk.openadsdk.preload.b.b.a_2() {
            @Override
            public final <T> void b(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest) {
                AppMethodBeat.i(19199);
                super.b(taskChain, taskRequest);
                Pair pair = taskChain.b(h.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.j = true;
                statistic.m = SystemClock.uptimeMillis();
                AppMethodBeat.o(19199);
            }

            @Override
            public final <T> void a(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest, Throwable th) {
                AppMethodBeat.i(19200);
                super.a(taskChain, taskRequest, th);
                Pair pair = taskChain.b(h.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.j = false;
                statistic.m = SystemClock.uptimeMillis();
                statistic.t = th.getMessage();
                AppMethodBeat.o(19200);
            }
        };
        AppMethodBeat.o(18467);
        return eventListenerAdapter;
    }

    /**
     * Writes the same j flag and t message as b(), but stamps n instead of m. When both adapters
     * work on one record, j and t show whichever callback ran last, while m and n keep separate
     * times.
     */
    static com.bytedance.sdk.openadsdk.preload.b.b.a_2 c() {
        AppMethodBeat.i(18468);
        com.bytedance.sdk.openadsdk.preload.b.b.a_2 eventListenerAdapter = new com.bytedance.sdk.openadsdk.preload.b.b.a_2() {
            @Override
            public final <T> void b(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest) {
                AppMethodBeat.i(26477);
                super.b(taskChain, taskRequest);
                Pair pair = taskChain.b(h.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.j = true;
                statistic.n = SystemClock.uptimeMillis();
                AppMethodBeat.o(26477);
            }

            @Override
            public final <T> void a(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest, Throwable th) {
                AppMethodBeat.i(26478);
                super.a(taskChain, taskRequest, th);
                Pair pair = taskChain.b(h.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.j = false;
                statistic.n = SystemClock.uptimeMillis();
                statistic.t = th.getMessage();
                AppMethodBeat.o(26478);
            }
        };
        AppMethodBeat.o(18468);
        return eventListenerAdapter;
    }

    /**
     * Reads the g.class pair and writes C, z and E. The success callback sets C to true and stamps
     * z. The failure callback sets C to false, stamps z and overwrites E with the message.
     */
    static com.bytedance.sdk.openadsdk.preload.b.b.a_2 d() {
        AppMethodBeat.i(18469);
        com.bytedance.sdk.openadsdk.preload.b.b.a_2 eventListenerAdapter = new com.bytedance.sdk.openadsdk.preload.b.b.a_2() {
            @Override
            public final <T> void b(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest) {
                AppMethodBeat.i(19961);
                super.b(taskChain, taskRequest);
                Pair pair = taskChain.b(g.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.C = true;
                statistic.z = SystemClock.uptimeMillis();
                AppMethodBeat.o(19961);
            }

            @Override
            public final <T> void a(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest, Throwable th) {
                AppMethodBeat.i(19962);
                super.a(taskChain, taskRequest, th);
                Pair pair = taskChain.b(g.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.C = false;
                statistic.z = SystemClock.uptimeMillis();
                statistic.E = th.getMessage();
                AppMethodBeat.o(19962);
            }
        };
        AppMethodBeat.o(18469);
        return eventListenerAdapter;
    }

    /**
     * Reads the g.class pair and writes D, A and F. These are the same fields that g() writes, so
     * records from e() and g() adapters cannot be told apart.
     */
    static com.bytedance.sdk.openadsdk.preload.b.b.a_2 e() {
        AppMethodBeat.i(18470);
        com.bytedance.sdk.openadsdk.preload.b.b.a_2 eventListenerAdapter = new com.bytedance.sdk.openadsdk.preload.b.b.a_2() {
            @Override
            public final <T> void b(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest) {
                AppMethodBeat.i(24880);
                super.b(taskChain, taskRequest);
                Pair pair = taskChain.b(g.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.D = true;
                statistic.A = SystemClock.uptimeMillis();
                AppMethodBeat.o(24880);
            }

            @Override
            public final <T> void a(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest, Throwable th) {
                AppMethodBeat.i(24881);
                super.a(taskChain, taskRequest, th);
                Pair pair = taskChain.b(g.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.D = false;
                statistic.A = SystemClock.uptimeMillis();
                statistic.F = th.getMessage();
                AppMethodBeat.o(24881);
            }
        };
        AppMethodBeat.o(18470);
        return eventListenerAdapter;
    }

    /**
     * Reads the h.class pair and writes k, o and u, the same fields as h(). Failure sets u before
     * stamping o. The order does not matter because the three writes are independent.
     */
    static com.bytedance.sdk.openadsdk.preload.b.b.a_2 f() {
        AppMethodBeat.i(18471);
        com.bytedance.sdk.openadsdk.preload.b.b.a_2 eventListenerAdapter = new com.bytedance.sdk.openadsdk.preload.b.b.a_2() {
            @Override
            public final <T> void b(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest) {
                AppMethodBeat.i(25750);
                super.b(taskChain, taskRequest);
                Pair pair = taskChain.b(h.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.k = true;
                statistic.o = SystemClock.uptimeMillis();
                AppMethodBeat.o(25750);
            }

            @Override
            public final <T> void a(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest, Throwable th) {
                AppMethodBeat.i(25751);
                super.a(taskChain, taskRequest, th);
                Pair pair = taskChain.b(h.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.k = false;
                statistic.u = th.getMessage();
                statistic.o = SystemClock.uptimeMillis();
                AppMethodBeat.o(25751);
            }
        };
        AppMethodBeat.o(18471);
        return eventListenerAdapter;
    }

    /**
     * Writes the same D, A and F fields as e() but reacts to different callbacks: both
     * three-argument overloads, a and b, count as failure, and the two-argument a counts as
     * success. The two-argument b is left to the base adapter.
     */
    static com.bytedance.sdk.openadsdk.preload.b.b.a_2 g() {
        AppMethodBeat.i(18472);
        com.bytedance.sdk.openadsdk.preload.b.b.a_2 eventListenerAdapter = new com.bytedance.sdk.openadsdk.preload.b.b.a_2() {
            @Override
            public final <T> void a(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest, Throwable th) {
                AppMethodBeat.i(27184);
                super.a(taskChain, taskRequest, th);
                Pair pair = taskChain.b(g.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.D = false;
                statistic.A = SystemClock.uptimeMillis();
                statistic.F = th.getMessage();
                AppMethodBeat.o(27184);
            }

            // Identical to the three-argument a override above, so either failure callback leaves
            // D false with a fresh A and the latest message in F.
            @Override
            public final <T> void b(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest, Throwable th) {
                AppMethodBeat.i(27185);
                super.b(taskChain, taskRequest, th);
                Pair pair = taskChain.b(g.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.D = false;
                statistic.A = SystemClock.uptimeMillis();
                statistic.F = th.getMessage();
                AppMethodBeat.o(27185);
            }

            @Override
            public final <T> void a(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest) {
                AppMethodBeat.i(27186);
                super.a(taskChain, taskRequest);
                Pair pair = taskChain.b(g.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.D = true;
                statistic.A = SystemClock.uptimeMillis();
                AppMethodBeat.o(27186);
            }
        };
        AppMethodBeat.o(18472);
        return eventListenerAdapter;
    }

    /**
     * Writes k, o and u like f(), but with g()'s set of callbacks: both three-argument overloads
     * are treated as failure and the two-argument a as success.
     */
    static com.bytedance.sdk.openadsdk.preload.b.b.a_2 h() {
        AppMethodBeat.i(18473);
        com.bytedance.sdk.openadsdk.preload.b.b.a_2 eventListenerAdapter = new com.bytedance.sdk.openadsdk.preload.b.b.a_2() {
            @Override
            public final <T> void b(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest) {
                AppMethodBeat.i(19040);
                super.b(taskChain, taskRequest);
                AppMethodBeat.o(19040);
            }

            @Override
            public final <T> void a(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest, Throwable th) {
                AppMethodBeat.i(19041);
                super.a(taskChain, taskRequest, th);
                Pair pair = taskChain.b(h.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.k = false;
                statistic.o = SystemClock.uptimeMillis();
                statistic.u = th.getMessage();
                AppMethodBeat.o(19041);
            }

            @Override
            public final <T> void b(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest, Throwable th) {
                AppMethodBeat.i(19042);
                super.b(taskChain, taskRequest, th);
                Pair pair = taskChain.b(h.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.k = false;
                statistic.o = SystemClock.uptimeMillis();
                statistic.u = th.getMessage();
                AppMethodBeat.o(19042);
            }

            @Override
            public final <T> void a(com.bytedance.sdk.openadsdk.preload.b.b_2<T> taskChain, com.bytedance.sdk.openadsdk.preload.b.d taskRequest) {
                AppMethodBeat.i(19043);
                super.a(taskChain, taskRequest);
                Pair pair = taskChain.b(h.class);
                com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.a_2 statistic = b_2.a(taskRequest.c()).a(((UpdatePackage) pair.second).getChannel());
                statistic.k = true;
                statistic.o = SystemClock.uptimeMillis();
                AppMethodBeat.o(19043);
            }
        };
        AppMethodBeat.o(18473);
        return eventListenerAdapter;
    }
}
