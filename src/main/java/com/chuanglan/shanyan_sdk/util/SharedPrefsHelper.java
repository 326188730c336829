/*
 * Reads and writes typed values in the preferences held by PrefsHolder. Each accessor first calls
 * PrefsHolder.getInstance so the static preferences and editor exist. It then reads through
 * getPreferences, or writes through the one shared editor and hands that editor to EditorApplier
 * to persist. With a null context, writes do nothing and reads return the default. Any exception
 * is logged through LogUtil with the key and value and then swallowed, so callers never see a
 * failure.
 */
package com.chuanglan.shanyan_sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.reflect.Method;

/**
 * 对 SharedPreferences 操作的辅助类
 * 
 */
public final class SharedPrefsHelper {

	/**
	 * Persists an editor's pending changes, preferring apply found by reflection and falling back
	 * to commit.
	 */
	static final class EditorApplier {

		/**
		 * 异步提交
		 */
		private final static Method applyMethod;
		static {
			AppMethodBeat.i(38425);
			// Resolved once when the class loads; if the lookup fails it stays null, and every
			// later save goes to commit.
			applyMethod = loadApplyMethod();
			AppMethodBeat.o(38425);
		}

		/**
		 * 获取Apply（）方法
		 */
		private static Method loadApplyMethod() {
			AppMethodBeat.i(38423);
			Method applyMethod = null;
			try {
				applyMethod = SharedPreferences.Editor.class
						.getMethod("apply");
			} catch (Exception e) {
				e.printStackTrace();
				AppMethodBeat.o(38423);
				return null;
			}
			AppMethodBeat.o(38423);
			return applyMethod;
		}

		/*****
		 * 保存数据
		 */
		static void apply(SharedPreferences.Editor editor) {
			AppMethodBeat.i(38424);
			// If invoke throws, the catch falls through to editor.commit, so a failed apply is
			// followed by a synchronous commit.
			try {
				/*如果有方法就直接调用*/
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					AppMethodBeat.o(38424);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			editor.commit();
			AppMethodBeat.o(38424);
		}
	}

	public static void putString2(Context context, String key, String value) {
		AppMethodBeat.i(38126);
		if (context != null) {
			try {
				PrefsHolder.getInstance(context);
				// putString returns the same static editor used by every writer, so this apply
				// persists whatever is pending on it along with this key.
				EditorApplier.apply(PrefsHolder.getEditor().putString(key, value));
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.warn("ExceptionShanYanTask", "putString--Exception"+"__key="+key+"__value="+value+"__e=="+e.toString());
				AppMethodBeat.o(38126);
				return;
			}
		}
		AppMethodBeat.o(38126);
	}

	public static void putLong2(Context context, String key, long value) {
		AppMethodBeat.i(38127);
		if (context != null) {
			try {
				PrefsHolder.getInstance(context);
				// A failure here is only logged through LogUtil, without the printed stack trace
				// the other accessors produce.
				EditorApplier.apply(PrefsHolder.getEditor().putLong(key, value));
			} catch (Exception e) {
				LogUtil.warn("ExceptionShanYanTask", "putLong--Exception"+"__key="+key+"__value="+value+"__e=="+e.toString());
				AppMethodBeat.o(38127);
				return;
			}
		}
		AppMethodBeat.o(38127);
	}

	public static String getString2(Context context, String key, String defaultValue) {
		AppMethodBeat.i(38128);
		// Example: getString2(null, "k", "d") skips the preferences entirely and returns "d".
		String value = defaultValue;
		if (context != null) {
			try {
				PrefsHolder.getInstance(context);
				value = PrefsHolder.getPreferences().getString(key, defaultValue);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.warn("ExceptionShanYanTask", "getString--Exception"+"__key="+key+"__defaultValue="+defaultValue+"__e=="+e.toString());
				AppMethodBeat.o(38128);
				return defaultValue;
			}
			AppMethodBeat.o(38128);
			return value;
		}
		AppMethodBeat.o(38128);
		return defaultValue;
	}

	public static int getInt2(Context context, String key, int defaultValue) {
		AppMethodBeat.i(38129);
		if (context != null) {
			int result;
			try {
				PrefsHolder.getInstance(context);
				result = PrefsHolder.getPreferences().getInt(key, defaultValue);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.warn("ExceptionShanYanTask", "getInt--Exception"+"__key="+key+"__defaultValue="+defaultValue+"__e=="+e.toString());
				AppMethodBeat.o(38129);
				return defaultValue;
			}
			AppMethodBeat.o(38129);
			return result;
		}
		AppMethodBeat.o(38129);
		return defaultValue;
	}

	/**
	 * Takes no default: a missing key, a null context and an exception all give false.
	 */
	public static boolean getBoolean2(Context context, String key) {
		AppMethodBeat.i(38130);
		if (context != null) {
			boolean result;
			try {
				PrefsHolder.getInstance(context);
				boolean defaultValue = false;
				result = PrefsHolder.getPreferences().getBoolean(key, defaultValue);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.warn("ExceptionShanYanTask", "getBoolean--Exception"+"__key="+key+"__defaultValue=false__e=="+e.toString());
				AppMethodBeat.o(38130);
				return false;
			}
			AppMethodBeat.o(38130);
			return result;
		}
		AppMethodBeat.o(38130);
		return false;
	}

	public static long getLong2(Context context, String key, long defaultValue) {
		AppMethodBeat.i(38131);
		// Example: getLong2(ctx, "k", 7L) returns 7 when "k" was never stored, and also when the
		// read throws.
		if (context != null) {
			long result;
			try {
				PrefsHolder.getInstance(context);
				result = PrefsHolder.getPreferences().getLong(key, defaultValue);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.warn("ExceptionShanYanTask", "getLong--Exception"+"__key="+key+"__defaultValue="+defaultValue+"__e=="+e.toString());
				AppMethodBeat.o(38131);
				return defaultValue;
			}
			AppMethodBeat.o(38131);
			return result;
		}
		AppMethodBeat.o(38131);
		return defaultValue;
	}
}
