/*
 * Sets up the H5 container once per process and later builds the initializer class the host
 * supplies. init must run first. Its first call runs the private constructor, which stores the
 * Application in HybridEnv, installs a Registrar into ProviderRegistry and starts component cache
 * activation; every call stores the initializer class. initService then constructs that class by
 * reflection, and setDelegate installs the check that isEnabled and isLoggedIn report.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Application;

import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.cache.task.ActivateTask;
import com.ximalaya.ting.android.hybridview.jsapi.ProviderRegistry;
import com.ximalaya.ting.android.hybridview.jsapi.Registrar;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.reflect.InvocationTargetException;

/**
 * HybridEnvironment是H5容器框架入口类，负责框架初始化以及创建外部提供的Service对象。
 */
public final class HybridEnvironment {

	/**
	 * Null until the first init call, so getInstance returns null before that.
	 */
	private static HybridEnvironment instance;
	private Verifiable delegate;
	private Class<? extends HybridInitializer> serviceClass;
	/**
	 * Set only after the initializer has been constructed, so a failed attempt leaves it false and
	 * a later initService call tries again.
	 */
	private volatile boolean initialized = false;

	private HybridEnvironment(Application application) {
		AppMethodBeat.i(32289);
		HybridEnv.setApplication(application);

		Registrar registrar = new Registrar() {
		};
		// An existing registry is reused, and only its registrar is replaced.
		if (ProviderRegistry.instance == null) {
			ProviderRegistry.instance = new ProviderRegistry();
		}
		ProviderRegistry.instance.registrar = registrar;

		ComponentManager cachec = ComponentManager.SingletonHolder.getInstance();
		// activate the component cache only once
		if (!cachec.activated) {
			// The flag is set before the task starts, and the callbacks leave it untouched, so a
			// second constructor run in the same process skips activation whatever the first run's
			// outcome.
			cachec.activated = true;
			new ActivateTask(cachec.store, cachec.downloader, cachec.config, cachec)
					.execute(null, new ComponentManager.OnActivateCallback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
						}
					});
		}
		AppMethodBeat.o(32289);
	}

	/**
	 * 初始化 HybridEnvironment
	 *
	 * @param application 传入当前进程的Application实例
	 */
	public static void init(Application application, Class<? extends HybridInitializer> serviceClass) {
		AppMethodBeat.i(32290);
		// A second init with another Application keeps the first one; only serviceClass is
		// replaced.
		if (instance == null) {
			instance = new HybridEnvironment(application);
		}
		instance.serviceClass = serviceClass;
		AppMethodBeat.o(32290);
	}

	public static HybridEnvironment getInstance() {
		return instance;
	}

	public final void initService() {
		AppMethodBeat.i(32291);
		if (!initialized && serviceClass != null) {
			try {
				// the service class must offer a constructor taking an Application
				serviceClass.getConstructor(Application.class).newInstance(HybridEnv.getApplication());
				initialized = true;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		AppMethodBeat.o(32291);
	}

	public static void reset() {
	}

	/**
	 * Sets the host's login check that isEnabled and isLoggedIn answer with; init must have run.
	 */
	public static void setDelegate(Verifiable delegate) {
		instance.delegate = delegate;
	}

	/**
	 * @return delegate的判断结果，未初始化或未设置delegate时为false
	 */
	public static boolean isEnabled() {
		AppMethodBeat.i(32292);
		if (instance != null && instance.delegate != null) {
			boolean r = instance.delegate.isSatisfied();
			AppMethodBeat.o(32292);
			return r;
		}
		AppMethodBeat.o(32292);
		return false;
	}

	/**
	 * The host's login state, given by the delegate check; a component page that needs login is
	 * loaded only while it holds.
	 */
	public static boolean isLoggedIn() {
		return isEnabled();
	}

	public static String getRootPath() {
		AppMethodBeat.i(32293);
		String version = HybridEnv.getVersion();
		AppMethodBeat.o(32293);
		return version;
	}
}
