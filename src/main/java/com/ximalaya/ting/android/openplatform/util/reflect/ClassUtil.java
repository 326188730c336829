/*
 * Lists every interface a class implements, whether declared directly, inherited from superclasses
 * or reached through superinterfaces. The list keeps first-discovered order and has no duplicates.
 * getAllInterfaces seeds a LinkedHashSet, and collectInterfaces walks up the superclass chain,
 * recursing into each newly found interface.
 */
package com.ximalaya.ting.android.openplatform.util.reflect;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public final class ClassUtil {
    static final Object[] EMPTY_ARGS = new Object[0];
    static final Class<?>[] EMPTY_TYPES = new Class[0];

    public static List<Class<?>> getAllInterfaces(Class<?> cls) {
        AppMethodBeat.i(39629);
        if (cls == null) {
            AppMethodBeat.o(39629);
            return null;
        }
        LinkedHashSet<Class<?>> interfacesFound = new LinkedHashSet();
        collectInterfaces(cls, interfacesFound);
        ArrayList<Class<?>> arrayList = new ArrayList(interfacesFound);
        AppMethodBeat.o(39629);
        return arrayList;
    }

    private static void collectInterfaces(Class<?> cls, HashSet<Class<?>> interfacesFound) {
        AppMethodBeat.i(39630);
        while (cls != null) {
            for (Class<?> i : cls.getInterfaces()) {
                // add returns false for an interface already recorded, which stops repeated
                // recursion into superinterfaces shared by several paths.
                if (interfacesFound.add(i)) {
                    collectInterfaces(i, interfacesFound);
                }
            }
            cls = cls.getSuperclass();
        }
        AppMethodBeat.o(39630);
    }
}
