/*
 * Provides a thread-safe Set by storing each element as a key of a ConcurrentHashMap, all keys
 * mapped to one shared marker object, so membership, add, remove and iteration go straight to the
 * map's key operations. Each method brackets its work with an AppMethodBeat.i/o pair using one id.
 */
package com.ximalaya.ting.httpclient;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentSet<E> extends AbstractSet<E> implements Set<E> {
    /**
     * Builds a separate set through the copy constructor, so later adds or removes on either set
     * do not show in the other.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        AppMethodBeat.i(6318);
        ConcurrentSet concurrentSet = new ConcurrentSet(this);
        AppMethodBeat.o(6318);
        return concurrentSet;
    }

    private static final Object PRESENT;

    static {
        AppMethodBeat.i(6319);
        PRESENT = new Object();
        AppMethodBeat.o(6319);
    }

    private ConcurrentHashMap<E, Object> map;

    public ConcurrentSet() {
        AppMethodBeat.i(6309);
        this.map = new ConcurrentHashMap();
        AppMethodBeat.o(6309);
    }

    private ConcurrentSet(Collection<? extends E> collection) {
        AppMethodBeat.i(6310);
        // Sizes the map to hold the collection without resizing at a 0.75 load factor, never below
        // 16: for 30 elements, 30 / 0.75 = 40, plus 1 gives 41; an empty collection gives 1, so 16
        // is used.
        this.map = new ConcurrentHashMap(Math.max((int) (((float) collection.size()) / 0.75f) + 1, 16));
        addAll(collection);
        AppMethodBeat.o(6310);
    }

    public final int size() {
        AppMethodBeat.i(6311);
        int size = this.map.size();
        AppMethodBeat.o(6311);
        return size;
    }

    public final boolean isEmpty() {
        AppMethodBeat.i(6312);
        boolean isEmpty = this.map.isEmpty();
        AppMethodBeat.o(6312);
        return isEmpty;
    }

    public final boolean contains(Object obj) {
        AppMethodBeat.i(6313);
        boolean contains = this.map.containsKey(obj);
        AppMethodBeat.o(6313);
        return contains;
    }

    public final Iterator<E> iterator() {
        AppMethodBeat.i(6314);
        // keySet() called through AbstractMap so the plain Map signature is used
        Iterator it = ((AbstractMap) this.map).keySet().iterator();
        AppMethodBeat.o(6314);
        return it;
    }

    public final boolean add(E e) {
        AppMethodBeat.i(6315);
        // put returns the previous mapping, null only when the element was absent, so adding a
        // duplicate returns false; ConcurrentHashMap rejects a null element.
        boolean z = this.map.put(e, PRESENT) == null;
        AppMethodBeat.o(6315);
        return z;
    }

    public final boolean remove(Object obj) {
        AppMethodBeat.i(6316);
        boolean z = this.map.remove(obj) != null;
        AppMethodBeat.o(6316);
        return z;
    }

    public final void clear() {
        AppMethodBeat.i(6317);
        this.map.clear();
        AppMethodBeat.o(6317);
    }
}
