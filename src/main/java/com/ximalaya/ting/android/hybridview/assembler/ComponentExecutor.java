/*
 * Runs component downloads and preset installs on a single worker thread and fans their progress
 * and completion out to every callback registered per component id. submitLoad and submitPreset
 * register the caller's callback, skip queuing when the same component is already running, and
 * otherwise queue a task whose callback is this executor. A running download for a different
 * component can be cancelled and put back in the queue. The tasks report through onProgress and
 * onComplete, which pass the callback loop to ThreadUtils.runOnMainThread together with a Handler
 * bound to the main Looper. The single instance comes from getInstance.
 */
package com.ximalaya.ting.android.hybridview.assembler;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.hybridview.cache.CacheListener;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;
import com.ximalaya.ting.android.hybridview.util.ThreadUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ComponentExecutor extends ThreadPoolExecutor implements CacheListener.Callback {

	/**
	 * Set in beforeExecute and cleared in afterExecute on the worker thread. Only DownloadTask
	 * work is wrapped in PriorityFuture, so this stays null while a PresetTask runs, and a
	 * PresetTask is never skipped or preempted through it.
	 */
	private PriorityFuture currentTask;
	/**
	 * Keyed by component id, with one list per id because several callers may wait on the same
	 * component. onComplete removes the whole entry.
	 */
	private HashMap<String, List<CacheListener.Callback>> listeners;
	private Handler mainHandler;

	private ComponentExecutor() {
		// One core and one maximum thread, so at most one task runs at a time. Waiting Runnables
		// sit in a PriorityBlockingQueue (initial capacity 11) ordered by PriorityComparator
		// rather than in arrival order.
		super(1, 1, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue(11,
                new PriorityComparator()));
		AppMethodBeat.i(32398);
		this.listeners = new HashMap();
		this.mainHandler = new Handler(Looper.getMainLooper());
		AppMethodBeat.o(32398);
	}

	public static ComponentExecutor getInstance() {
		AppMethodBeat.i(32397);
		ComponentExecutor executor = InstanceHolder.INSTANCE;AppMethodBeat.o(32397);return executor;
	}

	@Override
	protected final void beforeExecute(Thread t, Runnable r) {
		AppMethodBeat.i(32399);
		super.beforeExecute(t, r);
		if ((r instanceof PriorityFuture)) {
			this.currentTask = ((PriorityFuture) r);
			AppMethodBeat.o(32399);
			return;
		}
		this.currentTask = null;
		AppMethodBeat.o(32399);
	}

	@Override
	protected final void afterExecute(Runnable r, Throwable t) {
		AppMethodBeat.i(32400);
		this.currentTask = null;
		super.afterExecute(r, t);
		AppMethodBeat.o(32400);
	}

	@Override
	protected final <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
		AppMethodBeat.i(32401);
		RunnableFuture future = super.newTaskFor(callable);
		// Wrapping keeps the DownloadTask reachable from the Runnable, so beforeExecute can record
		// it and submitLoad can resubmit it. Other callables keep the plain future from super.
		if (DownloadTask.class.isInstance(callable)) {
			DownloadTask downloadTask = (DownloadTask)callable;
			future = new PriorityFuture(future, downloadTask);
		}
		AppMethodBeat.o(32401);
		return future;
	}

	public final void submitLoad(Component component, CacheListener.Callback listener) {
		AppMethodBeat.i(32402);
		if (component == null) {
			AppMethodBeat.o(32402);
			return;
		}
		// A null listener registers nothing, but the load is still queued.
		addListener(component, listener);

		// If this exact component is the one running now, its completion will reach the listener
		// just added, so nothing new is queued.
		PriorityFuture future = this.currentTask;
		if ((future != null) && (component.equals(future.task.getComponent()))) {
			AppMethodBeat.o(32402);
			return;
		}
		// Submitting a Callable goes through newTaskFor, which wraps this DownloadTask in a
		// PriorityFuture.
		submit(new DownloadTask(component, this));

		future = this.currentTask;
		// Preemption: if A is running and submitLoad(B) is called, B is queued, A is cancelled
		// with interruption, and A's Callable is submitted again with a fresh future. The queue's
		// comparator then decides whether B or A runs next.
		if ((future != null) && (!component.equals(future.task.getComponent()))) {
			future.cancel(true);
			submit(future.task);
		}
		AppMethodBeat.o(32402);
	}

	public final void submitPreset(PresetComponent component, CacheListener.Callback listener, boolean hasHigPriority) {
		AppMethodBeat.i(32403);
		if (component == null) {
			AppMethodBeat.o(32403);
			return;
		}
		addListener(component, listener);
		PriorityFuture future = this.currentTask;
		if ((future != null) && (component.equals(future.task.getComponent()))) {
			AppMethodBeat.o(32403);
			return;
		}
		// Priority 2 for a high-priority preset and 1 otherwise, while every DownloadTask carries
		// 2.
		submit(new PresetTask(component, this, hasHigPriority ? 2 : 1));

		future = this.currentTask;
		// Unlike submitLoad, a running download is preempted only for a high-priority preset.
		if ((hasHigPriority) && (future != null) && (!component.equals(future.task.getComponent()))) {
			future.cancel(true);
			submit(future.task);
		}
		AppMethodBeat.o(32403);
	}

	private void addListener(Component component, CacheListener.Callback listener) {
		AppMethodBeat.i(32404);
		if ((component == null) || (listener == null)) {
			AppMethodBeat.o(32404);return;
		}
		String id = component.id;
		List listeners = (List) this.listeners.get(id);
		if (listeners == null) {
			listeners = new ArrayList();
			this.listeners.put(id, listeners);
		}
		// The list is not checked for duplicates, so a callback added twice for one id is called
		// twice.
		listeners.add(listener);
		AppMethodBeat.o(32404);
	}

	@Override
	public final void onProgress(final String id, final int progress, final long current, final long total) {
		AppMethodBeat.i(32405);
		ThreadUtils.runOnMainThread(new Runnable() {
            private static final JoinPoint.StaticPart tracePoint;

            @Override
			public void run() {
				AppMethodBeat.i(32200);
				// Each run records its call site with CallLocationRecorder through this join
				// point. The finally block closes the method-beat pair even if a callback throws.
				JoinPoint joinPoint = Factory.makeJP(tracePoint, this, this);
				try {
					CallLocationRecorder.getInstance();
					CallLocationRecorder.recordCallSite(joinPoint);
					List pb = (List) ComponentExecutor.this.listeners.get(id);
					if ((pb != null) && (pb.size() > 0)) {
						for (CacheListener.Callback listener : (List<CacheListener.Callback>) pb) {
							listener.onProgress(id, progress, current, total);
						}
					}
				} finally {
					CallLocationRecorder.getInstance();
					AppMethodBeat.o(32200);
				}
			}

            static {
                AppMethodBeat.i(32201);
                // lookupClass() is this anonymous Runnable class
                Factory factory = new Factory("CompSyncExecutor.java", MethodHandles.lookup().lookupClass());
                // The static join-point description is built once, when this anonymous class
                // loads.
                tracePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.hybridview.compmanager.sync.CompSyncExecutor$1", "", "", "", "void"), 157);
                AppMethodBeat.o(32201);
            }
		}
        , this.mainHandler);
		AppMethodBeat.o(32405);
	}

	@Override
	public final void onComplete(final String id, final boolean success, final SyncStatus syncStatus) {
		AppMethodBeat.i(32406);
		ThreadUtils.runOnMainThread(new Runnable() {
            private static final JoinPoint.StaticPart tracePoint;

            @Override
			public void run() {
				AppMethodBeat.i(32348);
				JoinPoint joinPoint = Factory.makeJP(tracePoint, this, this);
				try {
					CallLocationRecorder.getInstance();
					CallLocationRecorder.recordCallSite(joinPoint);
					// remove means each callback hears completion at most once. A later submit for
					// the same id then starts a new list.
					List listeners = (List) ComponentExecutor.this.listeners.remove(id);
					if ((listeners != null) && (listeners.size() > 0)) {
						for (CacheListener.Callback callback : (List<CacheListener.Callback>) listeners) {
							callback.onComplete(id, success, syncStatus);
						}
					}
				} finally {
					CallLocationRecorder.getInstance();
					AppMethodBeat.o(32348);
				}
			}

            static {
                AppMethodBeat.i(32349);
                // lookupClass() is this anonymous Runnable class
                Factory factory = new Factory("CompSyncExecutor.java", MethodHandles.lookup().lookupClass());
                tracePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.hybridview.compmanager.sync.CompSyncExecutor$2", "", "", "", "void"), 172);
                AppMethodBeat.o(32349);
            }
        }
        , this.mainHandler);
		AppMethodBeat.o(32406);
	}

	/**
	 * The JVM initializes INSTANCE once, on the first getInstance call, with no explicit locking.
	 */
	static final class InstanceHolder {

		private static final ComponentExecutor INSTANCE;

		static {
			AppMethodBeat.i(32288);
			INSTANCE = new ComponentExecutor();
			AppMethodBeat.o(32288);
		}
	}
}
