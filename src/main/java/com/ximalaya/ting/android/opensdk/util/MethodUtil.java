/*
 * Calls a public method by name through reflection, either on an object or as a static method of a
 * given class. Both methods turn null argument and type arrays into empty ones with
 * BaseUtil.nullToEmpty. They then look the method up with Class.getMethod, invoke it, and pass
 * reflection exceptions to the caller.
 */
package com.ximalaya.ting.android.opensdk.util;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodUtil {
    /**
     * getMethod matches only public methods, inherited ones included, with exactly these parameter
     * types. An exception thrown by the called method arrives wrapped in
     * InvocationTargetException.
     */
    public static Object invokeMethod(Object target, String methodName, Object[] args, Class<?>[] parameterTypes) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        AppMethodBeat.i(41726);
        Class[] types = BaseUtil.nullToEmpty(parameterTypes);
        Object[] arguments = BaseUtil.nullToEmpty(args);
        Method method = target.getClass().getMethod(methodName, types);
        if (method != null) {
            Object invoke = method.invoke(target, arguments);
            AppMethodBeat.o(41726);
            return invoke;
        }
        NoSuchMethodException noSuchMethodException = new NoSuchMethodException("No such accessible method: " + methodName + "() on object: " + target.getClass().getName());
        AppMethodBeat.o(41726);
        throw noSuchMethodException;
    }

    /**
     * A null class returns null without any lookup, which looks the same as a static method
     * returning null or void.
     */
    public static Object invokeStaticMethod(Class cls, String methodName, Object[] args, Class<?>[] parameterTypes) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        AppMethodBeat.i(41727);
        if (cls == null) {
            AppMethodBeat.o(41727);
            return null;
        }
        Class[] types = BaseUtil.nullToEmpty(parameterTypes);
        Object[] arguments = BaseUtil.nullToEmpty(args);
        Method method = cls.getMethod(methodName, types);
        if (method != null) {
            // The null receiver makes this a static call; Method.invoke ignores the receiver for
            // static methods.
            Object invoke = method.invoke(null, arguments);
            AppMethodBeat.o(41727);
            return invoke;
        }
        NoSuchMethodException noSuchMethodException = new NoSuchMethodException("No such accessible method: " + methodName + "() on object: " + cls.getName());
        AppMethodBeat.o(41727);
        throw noSuchMethodException;
    }
}
