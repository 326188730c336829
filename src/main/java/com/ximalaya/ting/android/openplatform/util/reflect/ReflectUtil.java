/*
 * Provides reflection helpers. Static tables mapping primitive types to wrapper classes and back
 * are built once when the class loads. makeAccessible opens public members of classes with no
 * public, private or protected modifier. readField searches the class chain for a named field and
 * reads its value regardless of access.
 */
package com.ximalaya.ting.android.openplatform.util.reflect;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class ReflectUtil {
    private static final Class<?>[] PRIMITIVE_TYPES;
    private static final Map<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER;
    private static final Map<Class<?>, Class<?>> WRAPPER_TO_PRIMITIVE;

    static {
        AppMethodBeat.i(40502);
        // Lists seven primitive types and leaves out boolean and void.
        PRIMITIVE_TYPES = new Class[]{Byte.TYPE, Short.TYPE, Character.TYPE, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE};
        PRIMITIVE_TO_WRAPPER = new HashMap();
        PRIMITIVE_TO_WRAPPER.put(Boolean.TYPE, Boolean.class);
        PRIMITIVE_TO_WRAPPER.put(Byte.TYPE, Byte.class);
        PRIMITIVE_TO_WRAPPER.put(Character.TYPE, Character.class);
        PRIMITIVE_TO_WRAPPER.put(Short.TYPE, Short.class);
        PRIMITIVE_TO_WRAPPER.put(Integer.TYPE, Integer.class);
        PRIMITIVE_TO_WRAPPER.put(Long.TYPE, Long.class);
        PRIMITIVE_TO_WRAPPER.put(Double.TYPE, Double.class);
        PRIMITIVE_TO_WRAPPER.put(Float.TYPE, Float.class);
        // void maps to itself, and the loop below uses that to keep void out of
        // WRAPPER_TO_PRIMITIVE.
        PRIMITIVE_TO_WRAPPER.put(Void.TYPE, Void.TYPE);
        WRAPPER_TO_PRIMITIVE = new HashMap();
        for (Class<?> primitiveClass : PRIMITIVE_TO_WRAPPER.keySet()) {
            Class<?> wrapperClass = PRIMITIVE_TO_WRAPPER.get(primitiveClass);
            // The reverse map therefore gets eight entries, one for each wrapper from Boolean to
            // Float.
            if (!primitiveClass.equals(wrapperClass)) {
                WRAPPER_TO_PRIMITIVE.put(wrapperClass, primitiveClass);
            }
        }
        AppMethodBeat.o(40502);
    }

    /**
     * Returns true only when setAccessible(true) was actually called. A null member, an already
     * accessible one, a non-public member, a declaring class with an access modifier, and a
     * SecurityException all give false.
     */
    static boolean makeAccessible(AccessibleObject member) {
        boolean z = true;
        AppMethodBeat.i(40501);
        if (member == null || member.isAccessible()) {
            AppMethodBeat.o(40501);
            return false;
        }
        Member m = (Member) member;
        // only public members of package-private classes (no public/private/protected bit)
        if (member.isAccessible() || !Modifier.isPublic(m.getModifiers()) || (m.getDeclaringClass().getModifiers() & 7) != 0) {
            z = false;
        }
        if (!z) {
            AppMethodBeat.o(40501);
            return false;
        }
        try {
            member.setAccessible(true);
            AppMethodBeat.o(40501);
            return true;
        } catch (SecurityException e) {
            AppMethodBeat.o(40501);
            return false;
        }
    }

    /**
     * Reads the named field of target, declared in its class or a superclass, whatever its access.
     */
    public static Object readField(Object target, String fieldName) throws IllegalAccessException {
        // The search starts at the runtime class, so a field declared lower down shadows a
        // same-named field higher up; a null target throws NullPointerException here.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reaching the top of the chain with no match is reported as IllegalAccessException rather
        // than NoSuchFieldException, so callers only see this one checked exception type.
        throw new IllegalAccessException("no field " + fieldName + " in " + target.getClass().getName());
    }
}
