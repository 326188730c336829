/*
 * Weak reference to a watched object whose equality and hash come from its string key, not from
 * the referent, so hash sets can find and dedupe references by key even after the referent is
 * cleared. It is registered with a reference queue, records its creation time and carries a
 * destroy time set by callers; toString renders these as JSON while the referent lives.
 */
package com.ximalaya.ting.android.mm.watcher;

import android.util.JsonWriter;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.StringWriter;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * An identity-keyed weak reference.
 */
public class IdentityKeyedWeakReference extends WeakReference<Object> {

    /**
     * Stays 0 until a caller sets it when the referent is destroyed.
     */
    public long destroyTime;
    public final long createTime;
    /**
     * WeakReference的唯一标识
     * 格式为        类的hashCode$实例的hashCode
     */
    public final String key;

    IdentityKeyedWeakReference(
            Object referent,
            String key,
            ReferenceQueue<Object> referenceQueue
    ) {
        super(referent, referenceQueue);
        AppMethodBeat.i(5256);
        this.key = key;
        this.createTime = System.currentTimeMillis();
        AppMethodBeat.o(5256);
    }

    @Override
    public boolean equals(Object o) {
        AppMethodBeat.i(5257);
        if (o == null) {
            AppMethodBeat.o(5257);
            return false;
        }
        if (!(o instanceof IdentityKeyedWeakReference)) {
            AppMethodBeat.o(5257);
            return false;
        }
        IdentityKeyedWeakReference that = (IdentityKeyedWeakReference) o;
        if (this == that) {
            AppMethodBeat.o(5257);
            return true;
        }
        // With both keys present, two distinct references whose keys match compare equal; if
        // either key is null, only the same instance is equal.
        if (key != null && that.key != null) {
            boolean sameKey = key.equals(that.key);
            AppMethodBeat.o(5257);
            return sameKey;
        } else {
            AppMethodBeat.o(5257);
            return false;
        }
    }

    @Override
    public int hashCode() {
        AppMethodBeat.i(5258);
        // Hashing the key keeps hashCode consistent with equals; a null key falls back to the
        // identity-based Object hash.
        if (key == null) {
            int hashCode = super.hashCode();
            AppMethodBeat.o(5258);
            return hashCode;
        } else {
            int hashCode = key.hashCode();
            AppMethodBeat.o(5258);
            return hashCode;
        }
    }

    @Override
    public String toString() {
        AppMethodBeat.i(5259);
        if (get() == null) {
            AppMethodBeat.o(5259);
            return "NULL";
        }
        Object leakedObject = get();
        StringWriter result = new StringWriter();
        try {
            // Produces one JSON object such as
            // {"className":"...","createTime":1000,"destroyTime":0} before destroy; if the writer
            // throws, the result holds only what was written so far.
            JsonWriter writer = new JsonWriter(result);
            writer.beginObject();
            writer.name("className").value(leakedObject.getClass().getName());
            writer.name("createTime").value(createTime);
            writer.name("destroyTime").value(destroyTime);
            writer.endObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String string = result.toString();
        AppMethodBeat.o(5259);
        return string;
    }
}
