/*
 * Looks up styleable attribute data by name at runtime, through reflection on the class
 * <package>.R$styleable, where the package is the context's package name, so callers need no
 * compile-time R reference. Any failure prints a stack trace and yields null from
 * getStyleableArray or -1 from getStyleableId.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.content.Context;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.reflect.Field;

public final class ResourceLookup {

    /**
     * 获取androidR的声明数组
     *
     * @param context 上下文
     * @param margin  styleable类型的标识
     * @return R的声明数组
     */
    public static final int[] getStyleableArray(final Context context, final String margin) {
        AppMethodBeat.i(32212);
        try {
            // R$styleable is the binary name of the nested styleable class.
            final Class<?> clazz = Class.forName(context.getPackageName() + ".R$styleable");
            final Field field = clazz.getField(margin);
            if (field != null) {
                final int[] result = (int[]) field.get(null);
                AppMethodBeat.o(32212);
                return result;
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(32212);
        return null;
    }

    /**
     * 获取androidR的声明值
     *
     * @param context 上下文
     * @param margin  styleable类型的标识
     * @return R的声明值
     */
    public static int getStyleableId(final Context context, final String margin) {
        AppMethodBeat.i(32213);
        final String className = context.getPackageName() + ".R$styleable";
        try {
            final Class<?> clazz = Class.forName(className);
            final Field field = clazz.getField(margin);
            if (field != null) {
                // The static int field comes back boxed from get(null) and is unboxed here.
                final int result = (Integer) field.get(null);
                AppMethodBeat.o(32213);
                return result;
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(32213);
        return -1;
    }

}
