/*
 * Holds one app dialog's ids, title, class and switches. Equality and hashing are keyed on
 * nativeId alone, so hash-based collections find a dialog by that id.
 */
package com.ximalaya.ting.android.firework.model;

/**
 * A dialog of the app itself that firework controls: matched by nativeId, switched on or off by
 * the server, optionally under frequency control.
 */
public class NativeDialog {
    public String dialogId;
    public String nativeId;
    public String title;
    public String dialogClass;
    public boolean inFrequency;
    /** Server switch; a dialog registered locally counts as on. */
    public boolean on = true;

    public NativeDialog() {
    }

    public NativeDialog(String nativeId) {
        this.nativeId = nativeId;
    }

    public boolean isOn() {
        return on;
    }

    public void setInFrequency(boolean inFrequency) {
        this.inFrequency = inFrequency;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any two dialogs with the same nativeId, or both with a null one, are equal whatever
        // their other fields. hashCode agrees by hashing the same field, with 0 for null.
        if (!(o instanceof NativeDialog)) return false;
        String other = ((NativeDialog) o).nativeId;
        return nativeId == null ? other == null : nativeId.equals(other);
    }

    @Override
    public int hashCode() {
        return nativeId == null ? 0 : nativeId.hashCode();
    }
}
